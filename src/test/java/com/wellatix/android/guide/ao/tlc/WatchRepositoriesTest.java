/*
 * Compares two watch stores built on the same context. WatchlistRepository keys items on cat
 * ignoring case and keeps several of them sorted by cat. WatchOneRepository keys on the first code
 * and holds at most the last item added. Checks made through a new repository on the same context
 * show that adds, removes and clears are stored and not only held in memory.
 */
package com.wellatix.android.guide.ao.tlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchRepositoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an item with one code, a headline, a cat and a fixed description, so the tests vary
     * only the fields the keys use.
     */
    static TravelItem hotel(String code, String headline, String cat) {
        TravelItem item = TravelItem.create(null);
        item.setCodes(new String[] {code});
        item.setHeadline(headline);
        item.setCat(cat);
        item.setDescription("Rooms:10");
        return item;
    }

    @Test
    public void watchlistKeysOnCatIgnoringCaseSortsRemovesAndClears() {
        WatchlistRepository repo = new WatchlistRepository(context);
        assertTrue(repo.getWatchlist().isEmpty());
        assertTrue(repo.addWatchItem(hotel("5", "AO Wien Stadthalle", "Wien")));
        assertTrue(repo.addWatchItem(hotel("1", "AO Berlin Hauptbahnhof", "Berlin")));
        // "BERLIN" has the same key as "Berlin" ignoring case, so this add is refused and returns
        // false.
        assertFalse(repo.addWatchItem(hotel("2", "AO Berlin Mitte", "BERLIN")));
        // Berlin sorts before Wien, although it was added later.
        assertEquals("Berlin", repo.getWatchlist().get(0).getCat());
        assertEquals(2, new WatchlistRepository(context).getWatchlist().size());

        // The remove matches on cat alone, ignoring case, so a different code and headline still
        // remove the Berlin entry.
        repo.removeWatchItem(hotel("9", "other", "berlin"));
        assertEquals("Wien", repo.getWatchlist().get(0).getCat());
        assertEquals(1, repo.getWatchlist().size());
        repo.clearWatchlist();
        assertTrue(repo.getWatchlist().isEmpty() && new WatchlistRepository(context).getWatchlist().isEmpty());
    }

    @Test
    public void watchOneKeysOnFirstCodeAndKeepsOnlyTheLastAdded() {
        WatchOneRepository repo = new WatchOneRepository(context);
        assertTrue(repo.getWatchlist().isEmpty());
        assertTrue(repo.addWatchItem(hotel("1", "AO Berlin Hauptbahnhof", "Berlin")));
        // contains compares only the first code, so a renamed item with code "1" counts as
        // present.
        assertTrue(repo.contains(hotel("1", "renamed", "Wien")));
        assertFalse(repo.contains(hotel("2", "AO Berlin Mitte", "Berlin")));
        assertFalse(repo.addWatchItem(hotel("1", "again", "Berlin")));

        // A new code replaces the stored item instead of adding a second one.
        assertTrue(repo.addWatchItem(hotel("4", "AO München Hackerbrücke", "München")));
        assertEquals(1, repo.getWatchlist().size());
        assertEquals("4", new WatchOneRepository(context).getWatchlist().get(0).getCodes()[0]);

        // A remove whose code differs from the stored "4" still empties the store.
        repo.removeWatchItem(hotel("7", "x", "münchen"));
        assertTrue(repo.getWatchlist().isEmpty());
        repo.addWatchItem(hotel("5", "AO Wien Stadthalle", "Wien"));
        assertTrue(repo.contains(hotel("5", "AO Wien Stadthalle", "Wien")));
        repo.clearWatchlist();
        // After a clear, contains is false and a new repository reads an empty list.
        assertFalse(repo.contains(hotel("5", "AO Wien Stadthalle", "Wien")));
        assertTrue(new WatchOneRepository(context).getWatchlist().isEmpty());
    }
}
