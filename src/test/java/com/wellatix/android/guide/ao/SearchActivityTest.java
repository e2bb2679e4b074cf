/*
 * Tests the search screen, the suggestion provider and the way both open hotel details. query
 * wraps text in an ACTION_SEARCH intent, search builds SearchActivity with it, and ended polls
 * while the title ends with "...", which the screen shows while a search runs. A finished search
 * leaves its result count at the end of the title or shows the not-found text. One test sends new
 * intents to a running activity to check that a later search shows only its own matches.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.provider.SearchSuggestionProvider;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static Intent query(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private SearchActivity search(String query) throws Exception {
        return ended(Robolectric.buildActivity(SearchActivity.class, query(query)).setup().get());
    }

    private static SearchActivity ended(SearchActivity activity) throws Exception {
        // At most 100 rounds of 20 ms, about two seconds; it returns the activity whether or not
        // the title has changed, so callers assert on whatever state it reached.
        for (int i = 0; i < 100 && activity.getTitle().toString().endsWith("..."); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void searchListsMatchesWithCountAndOpensHotelDetail() throws Exception {
        // The query is mixed case, and the test expects more than one match.
        SearchActivity activity = search("ThE");
        ListView list = activity.getListView();
        // The title ends with a space and the number of rows in the list.
        assertTrue(list.getCount() > 1 && activity.getTitle().toString().endsWith(" " + list.getCount()));
        // every result, as every suggestion, opens in the hotel detail
        for (int pos = 0; pos < list.getCount(); pos++) {
            // Each row is clicked in turn; the detail screen built from the started intent must
            // show that row's headline as its header.
            list.performItemClick(null, pos, pos);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(TravelDetailListActivity.class.getName(), next.getComponent().getClassName());
            TravelDetailListActivity detail = Robolectric.buildActivity(TravelDetailListActivity.class, next).setup().get();
            assertEquals(((TravelItem) list.getItemAtPosition(pos)).getHeadline(),
                    ((TextView) detail.findViewById(R.id.contentdetailheader)).getText().toString());
        }
    }

    @Test
    public void noResultShowsNotFoundTextThatStartsNewSearch() throws Exception {
        SearchActivity activity = search("qqxxzz");
        assertEquals(0, activity.getListView().getCount());
        TextView text = (TextView) activity.findViewById(R.id.progresstext);
        assertEquals(activity.getString(R.string.search_notfound), text.getText().toString());
        // performClick returns true only when a click listener ran, so this checks that the
        // not-found text reacts to taps.
        assertTrue(text.performClick());
    }

    @Test
    public void newSearchListsOnlyItsOwnMatches() throws Exception {
        SearchActivity activity = search("qqxxzz");
        // a search has ended, its matches still on their way to the screen, when the next one arrives
        activity.onNewIntent(query("ThE"));
        // Joins every live thread named "Searching", so the "ThE" search has fully finished before
        // the next query. Its matches must not show up in the results of the third search.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Searching".equals(thread.getName())) {
                thread.join();
            }
        }
        activity.onNewIntent(query("qqxxzz"));
        ended(activity);
        assertEquals(0, activity.getListView().getCount());
        assertEquals(activity.getString(R.string.search_notfound),
                ((TextView) activity.findViewById(R.id.progresstext)).getText().toString());
    }

    @Test
    public void suggestionIsFoundByPrefixAndOpensItsItem() throws Exception {
        // Suggestion URI: the provider authority, the search suggest path, then the typed text "ao
        // wie", which must match one item by its prefix.
        Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/ao wie");
        Cursor cursor = null;
        // The provider may have no data yet, so the query is retried up to 100 times, 20 ms apart,
        // until it returns a row; each empty cursor is closed before the next try.
        for (int i = 0; i < 100 && (cursor == null || cursor.getCount() == 0); i++) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
            Thread.sleep(20);
        }
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The intent-data column holds the item's headline, which becomes the data of the VIEW
        // intent below.
        String data = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        assertEquals("AO Wien Stadthalle", data);
        cursor.close();

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        // A VIEW intent makes the activity open the named item right away and finish, with no list
        // shown.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, view).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(data, ((TravelItem) next.getSerializableExtra("tlc.travelitem")).getHeadline());
        assertTrue(activity.isFinishing());
    }
}
