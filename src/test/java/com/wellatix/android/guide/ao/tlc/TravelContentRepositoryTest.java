/*
 * Writes given text to a private file and reads it back through TravelContentRepository to check
 * its line format. Each line is key=value, and NEXT=NEXT ends a record. The first test checks
 * parsing rules and which records are kept, including the intro record. The second writes items
 * with writeContent and checks that they read back the same, and that a missing file gives no item
 * list.
 */
package com.wellatix.android.guide.ao.tlc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TravelContentRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TravelContent read(String text) throws Exception {
        // MODE_PRIVATE replaces any earlier "t.tlc", so each call reads only its own text.
        FileOutputStream out = context.openFileOutput("t.tlc", Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return TravelContentRepository.readContent(context, "t.tlc");
    }

    @Test
    public void readsItemsIntroListsLineBreaksAndDropsRecommendAndComments() throws Exception {
        // Expected results: the leading NEXT=NEXT closes an empty record; the line starting with
        // ";" is skipped; "A=B" keeps everything after the first '='; codes split on '#'; "#LB#"
        // turns into a line break; the image keeps only the part before its first dot; "oops"
        // gives a null longitude; "1##2" drops the empty part. The recommend record and the last
        // record, which has no closing NEXT=NEXT, are both dropped, leaving one item.
        TravelContent content = read("NEXT=NEXT\n"
                + "cat=city intro\nheadline=Intro\nNEXT=NEXT\n"
                + "; a comment=ignored\n"
                + "headline=A=B\ncode=X1#X2\nbeschreibung=one#LB#two\nimage=pic.small.png\n"
                + "latitude=52.5\nlongitude=oops\ntelblock=1##2\nNEXT=NEXT\n"
                + "headline=Tip\nscreentype=recommend\nNEXT=NEXT\n"
                + "headline=unfinished\n");
        assertEquals("Intro", content.getIntroItem().getHeadline());
        assertEquals(1, content.getTravelItems().size());
        TravelItem item = content.getTravelItems().get(0);
        assertEquals("A=B", item.getHeadline());
        assertArrayEquals(new String[] {"X1", "X2"}, item.getCodes());
        assertEquals("one\ntwo", item.getDescription());
        assertEquals("pic", item.getImage());
        assertEquals(52.5, item.getLatitude(), 0);
        assertNull(item.getLongitude());
        assertArrayEquals(new String[] {"1", "2"}, item.getTelblock());
    }

    @Test
    public void writtenContentReadsBack() throws Exception {
        TravelItem item = TravelItem.create(null);
        item.setHeadline("Hotel");
        item.setCat("Berlin");
        item.setDescription("a\nb");
        item.setCodes(new String[] {"B1"});
        item.setLatitude(52.5);
        item.setLongitude(13.4);
        // The business hours hold a line break, which must survive the write and read.
        item.setBusinessHours("Mo-Fr 8-18\nSa 9-12");
        // an item read from a file with an empty cat and description
        TravelItem bare = TravelItem.create(null);
        bare.setHeadline("Hostel");
        TravelContent content = new TravelContent();
        content.setTravelItems(Arrays.asList(item, bare));
        TravelContentRepository.writeContent(context, "w.tlc", content);

        List<TravelItem> items = TravelContentRepository.readContent(context, "w.tlc").getTravelItems();
        assertEquals(2, items.size());
        assertEquals("Hostel", items.get(1).getHeadline());
        // A cat that was never set reads back as null.
        assertNull(items.get(1).getCat());
        TravelItem back = items.get(0);
        assertEquals("Hotel", back.getHeadline());
        assertEquals("a\nb", back.getDescription());
        assertArrayEquals(new String[] {"B1"}, back.getCodes());
        // The latitude and longitude written above are read back as a location.
        assertTrue(back.hasLocation());
        assertEquals("Mo-Fr 8-18\nSa 9-12", back.getBusinessHours());
        // Reading a file that does not exist throws nothing and gives content whose item list is
        // null rather than empty.
        assertTrue(TravelContentRepository.readContent(context, "missing.tlc").getTravelItems() == null);
    }
}
