/*
 * Robolectric tests for the impression screens: the overview grid, the swipe gallery, the
 * single-image view and the grid adapter's fallback image. Each test builds its activity through
 * Robolectric and then drains the main looper, so that work the screens post there has run before
 * anything is asserted. The grid test instead runs one main-looper task at a time, because the
 * adapter grows in steps that arrive as posted tasks. The tap on a grid cell yields an intent, and
 * that intent is fed into the gallery, so the two screens are checked together.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.content.ImpressionAdapter;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImpressionsTest {

    /**
     * Runs every task now queued on the main looper; title and author line are set by posted work,
     * so asserting without this would see the old values.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overviewGridShowsShippedImagesInBatchesOfThreeAndTapOpensGalleryAtThatImage() throws Exception {
        ImpressionOverviewActivity a = Robolectric.buildActivity(ImpressionOverviewActivity.class)
                .setup().get();
        GridView grid = (GridView) a.findViewById(R.id.impressiongrid);
        // Bounded wait of at most 100 rounds, about two seconds of sleep. Each round runs a single
        // task so every intermediate count can be checked: seven images in batches of three give
        // 0, 3, 6 and then 7, and any other count fails.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < 7; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
            int n = grid.getAdapter().getCount();
            assertTrue("batch sizes 3,3,1 but saw " + n, n == 0 || n == 3 || n == 6 || n == 7);
        }
        assertEquals(7, grid.getAdapter().getCount());
        // Position 6 is the last of the seven, the only item of the third batch, so this checks
        // that the final batch also gets an image view.
        assertTrue(grid.getAdapter().getView(6, null, grid) instanceof ImageView);
        // Clicks position 5 with id 5 and no view; the intent this starts carries the chosen image
        // into the gallery built next.
        grid.performItemClick(null, 5, 5);
        Intent next = shadowOf(a).getNextStartedActivity();
        ImpressionGalleryActivity g = Robolectric.buildActivity(ImpressionGalleryActivity.class, next)
                .setup().get();
        idle();
        // The title is "Impressions / " plus the name of the selected image, so this shows the
        // gallery opened at the tapped image and not at its first one.
        assertEquals("Impressions / Stephansdom", g.getTitle().toString());
        assertEquals("Foto: Felix Gruber",
                ((TextView) g.findViewById(R.id.gallery_copyright)).getText().toString());
    }

    @Test
    public void gallerySelectionSetsNameInTitleAndAuthorLine() {
        // Without extras the gallery shows its default set, and the title names the first image.
        ImpressionGalleryActivity a = Robolectric.buildActivity(ImpressionGalleryActivity.class)
                .setup().get();
        idle();
        assertEquals("Impressions / Brandenburger Tor", a.getTitle().toString());
        ((Gallery) a.findViewById(R.id.impressiongallery)).setSelection(3);
        idle();
        assertEquals("Impressions / Marienplatz", a.getTitle().toString());
        assertEquals("Foto: Paul Huber",
                ((TextView) a.findViewById(R.id.gallery_copyright)).getText().toString());
    }

    @Test
    public void hotelSlideshowShowsItsOwnSetUnderTheHotelTitle() {
        // "slideshow" picks another image set and "title" replaces the "Impressions" prefix of the
        // window title; this set has three images and its own author line.
        Intent in = new Intent().putExtra("slideshow", "images_4")
                .putExtra("title", "AO München Hackerbrücke");
        ImpressionGalleryActivity a = Robolectric.buildActivity(ImpressionGalleryActivity.class, in)
                .setup().get();
        idle();
        Gallery g = (Gallery) a.findViewById(R.id.impressiongallery);
        assertEquals(3, g.getAdapter().getCount());
        assertEquals("AO München Hackerbrücke / Lobby", a.getTitle().toString());
        assertEquals("AO Hostels",
                ((TextView) a.findViewById(R.id.gallery_copyright)).getText().toString());
    }

    @Test
    public void singleImageShowsByNameAndClosesOnTap() {
        // Resource id 0 means no resource, so the activity has to find the image through the
        // "ImageName" extra instead.
        Intent in = new Intent().putExtra("imp.resourceid", 0).putExtra("ImageName", "imp_ao1_lobby");
        ImpressionViewActivity a = Robolectric.buildActivity(ImpressionViewActivity.class, in)
                .setup().get();
        ImageView v = (ImageView) a.findViewById(R.id.impressionview);
        assertTrue(v.getDrawable() != null);
        // A tap on the image finishes the screen.
        v.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void singleImageWithoutResourceOrNameClosesAtOnce() {
        // Neither a resource id nor a name is given, so the activity finishes during setup.
        ImpressionViewActivity a = Robolectric.buildActivity(ImpressionViewActivity.class)
                .setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void imageNeitherShippedNorSavedKeepsPlaceholderWhenMainContentCannotBeRead() {
        // Shares the application's assets, metrics and configuration, but every openRawResource
        // call throws NotFoundException, so no raw resource can be read.
        final Resources real = RuntimeEnvironment.getApplication().getResources();
        final Resources noRaw = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int pId) {
                throw new NotFoundException("raw " + pId);
            }
        };
        // Wraps the application so that the adapter sees only the failing resources through the
        // context it is given.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return noRaw;
            }
        };
        TravelItem item = new TravelItem();
        // A name with no shipped drawable, so the adapter has nothing to load by that name.
        item.setImage("imp_not_shipped");
        ImpressionAdapter adapter = new ImpressionAdapter(context,
                new ArrayList<TravelItem>(Collections.singletonList(item)), R.layout.impression_grid_item, 3, null);
        ImageView v = (ImageView) adapter.getView(0, null, new GridView(context));
        // getCreatedFromResId shows the drawable was made from loading_tmp, i.e. the placeholder
        // stayed in place once every way of loading the image had failed.
        assertEquals(R.drawable.loading_tmp, shadowOf(v.getDrawable()).getCreatedFromResId());
    }
}
