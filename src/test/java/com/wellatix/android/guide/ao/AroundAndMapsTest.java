/*
 * Drives AroundActivity, PoiMapActivity and NearMeMapActivity under Robolectric. Each test builds
 * an entry TravelItem whose content names resources joined by "#", each optionally written
 * "resource%icon.png", and sets or withholds a GPS fix through ShadowLocationManager. It then
 * starts the screen and idles the main looper until the list or the map overlays appear. Finally
 * it checks order, counts, pins, map centre, toasts and the intents that open the next screen. The
 * expected counts and headlines follow from what the named resources load.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.ao.map.PoiItemizedOverlay;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AroundAndMapsTest {
    /**
     * Two resources, each with its own pin: all_place with pinn_place.png and all_dining with
     * pinn_dining.png.
     */
    private static final String NEARME = "all_place%pinn_place.png#all_dining%pinn_dining.png";

    private ShadowLocationManager locations() {
        // Enabling the GPS provider means the screens find it switched on. The shadow is returned
        // so a test can set a last known fix or simulate a new one.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return shadow;
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Stamps the fix with the current time, so it is a fresh reading rather than one dated at
        // the epoch.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static TravelItem entry(String content, String... types) {
        TravelItem item = new TravelItem();
        item.setHeadline("Entry");
        item.setContent(content);
        // contents mirrors content split at "#". With no types passed, types stays null rather
        // than an empty array.
        item.setContents(content.split("#"));
        item.setTypes(types.length > 0 ? types : null);
        return item;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass makes the intent explicit for cls, and setup runs the activity through create,
        // start and resume so that its loading begins.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static Intent with(TravelItem item) {
        return new Intent().putExtra("tlc.travelitem", item);
    }

    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls at most 200 times with 10 ms sleeps, about 2 s, idling the main looper each round
        // so that results posted by background loading are delivered. A timeout does not fail
        // here; the assertions that follow do. The final idle runs work posted after the condition
        // turned true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView awaitList(AroundActivity a) throws Exception {
        await(() -> a.getListView().getAdapter() != null);
        return a.getListView();
    }

    private static List<Overlay> awaitOverlays(Activity a, int n) throws Exception {
        MapView map = (MapView) a.findViewById(R.id.mapview);
        // n counts every overlay on the map. The POI overlays start at index 1, so NEARME's two
        // resources mean waiting for 3.
        await(() -> map.getOverlays().size() >= n);
        return map.getOverlays();
    }

    private static Drawable.ConstantState marker(Overlay o) throws Exception {
        // Reads ItemizedOverlay's private defaultMarker by reflection. Comparing ConstantState
        // instead of the Drawable lets two loads of the same drawable resource compare equal.
        Field f = ItemizedOverlay.class.getDeclaredField("defaultMarker");
        f.setAccessible(true);
        return ((Drawable) f.get(o)).getConstantState();
    }

    private static Drawable.ConstantState drawable(String name) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // Looks the drawable up by name: an unknown name makes getIdentifier return 0, and
        // getDrawable then throws.
        return res.getDrawable(res.getIdentifier(name, "drawable", "com.wellatix.android.guide.ao")).getConstantState();
    }

    private static GeoPoint center(Activity a) {
        return ((MapView) a.findViewById(R.id.mapview)).getMapCenter();
    }

    private static TravelItem at(ListView list, int i) {
        return (TravelItem) list.getItemAtPosition(i);
    }

    /** Near me nearest first, trimmed; tap opens the detail; map button hands over the list. */
    @Test
    public void aroundListsNearestFirstAndHandsTheListToTheNearMeMap() throws Exception {
        // The fix is set before the screen starts, so a position is known when loading runs.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.5290, 13.3680));
        AroundActivity around = start(AroundActivity.class, with(entry(NEARME)));
        ListView list = awaitList(around);

        // Both resources together give five rows after trimming, and the loop checks that
        // distances never decrease down the list.
        assertEquals(5, list.getCount());
        assertEquals("Café am Hauptbahnhof", at(list, 0).getHeadline());
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(at(list, i - 1).getDistanceInMetre() <= at(list, i).getDistanceInMetre());
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // Position 1 with a null view stands for a tap on the second row. assertSame then demands
        // that very TravelItem in the extra, not an equal copy.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(around).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertSame(at(list, 1), detail.getSerializableExtra("tlc.travelitem"));

        around.findViewById(R.id.button_maps).performClick();
        Intent mapIntent = shadowOf(around).getNextStartedActivity();
        assertEquals(NearMeMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        NearMeMapActivity map = start(NearMeMapActivity.class, mapIntent);
        // Three overlays: the one at index 0 plus one per NEARME resource.
        List<Overlay> overlays = awaitOverlays(map, 3);
        assertEquals(3, overlays.size());
        PoiItemizedOverlay places = (PoiItemizedOverlay) overlays.get(1);
        PoiItemizedOverlay dining = (PoiItemizedOverlay) overlays.get(2);
        // 3 places and 2 dining add up to the 5 rows handed over from the list, and each group
        // carries the pin named in its entry.
        assertEquals(3, places.size());
        assertEquals(2, dining.size());
        assertEquals(drawable("pinn_place"), marker(places));
        assertEquals(drawable("pinn_dining"), marker(dining));
        // The map centres on the first item of the last overlay, here dining.
        assertEquals(dining.getItem(0).getPoint(), center(map));
    }

    /** The "resource%icon.ext" entries: unknown resources are skipped, the icon names the pin, a malformed entry ends loading. */
    @Test
    public void aroundEntriesNameResourceAndIcon() throws Exception {
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.2030, 16.3350));
        // "nothing" is an unknown resource and is skipped, and all_place loads. "broken" has no
        // "%", so loading ends there and all_dining is never read.
        AroundActivity around = start(AroundActivity.class, with(entry("nothing%pinn_x.png#all_place%pinn_place.png#broken#all_dining%pinn_dining.png")));
        ListView list = awaitList(around);

        // All five rows therefore come from all_place, each with that pin and source resource.
        assertEquals(5, list.getCount());
        assertEquals("Schloss Schönbrunn", at(list, 0).getHeadline());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("pinn_place", at(list, i).getIcon());
            assertEquals("all_place", at(list, i).getFromForPinn());
        }
    }

    /** Target mode lists every item of the one resource; without a fix a toast says so. */
    @Test
    public void targetModeListsTheWholeResourceAndWarnsWithoutFix() throws Exception {
        // No last known fix is set, so the final assertion expects the error toast.
        locations();
        AroundActivity around = start(AroundActivity.class, with(entry("all_dining")).putExtra("target", true));
        ListView list = awaitList(around);

        // The title is the entry's headline, and all five dining items are listed even though no
        // position is known.
        assertEquals("Entry", around.getTitle().toString());
        assertEquals(5, list.getCount());
        assertEquals("Food truck tour", at(list, 2).getHeadline());
        assertEquals(around.getString(R.string.error_location_occurred), ShadowToast.getTextOfLatestToast());
    }

    /** One overlay per resource with its pin, centred on the first POI; menu centres on me; balloon opens detail. */
    @Test
    public void poiMapShowsOverlayPerResourceAndBalloonOpensDetail() throws Exception {
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.1420, 11.5500));
        PoiMapActivity map = start(PoiMapActivity.class, with(entry("all_place#all_dining")));
        List<Overlay> overlays = awaitOverlays(map, 3);
        assertEquals(3, overlays.size());
        PoiItemizedOverlay places = (PoiItemizedOverlay) overlays.get(1);
        PoiItemizedOverlay dining = (PoiItemizedOverlay) overlays.get(2);
        assertEquals(5, places.size());
        assertEquals(4, dining.size());
        assertEquals(drawable("pinn_place"), marker(places));
        assertEquals(drawable("pinn_dining"), marker(dining));
        assertEquals(dining.getItem(0).getPoint(), center(map));

        // Menu.FIRST is the my-location item. GeoPoint uses microdegrees, so 48.1420 and 11.5500
        // become 48142000 and 11550000.
        shadowOf(map).clickMenuItem(android.view.Menu.FIRST); // my location
        assertEquals(new GeoPoint(48142000, 11550000), center(map));

        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // Taps the fifth place at its own point. onTap reports the hit, and the balloon is added
        // as the map's last child.
        assertTrue(places.onTap(places.getItem(4).getPoint(), mapView));
        View balloon = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Schloss Schönbrunn", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
        assertEquals("Wien", ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
        // A click on the balloon reaches onBalloonTap, which is expected to start
        // TravelDetailActivity with the tapped item.
        balloon.performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Schloss Schönbrunn", ((TravelItem) detail.getSerializableExtra("tlc.travelitem")).getHeadline());
    }

    /** A "single" map entry keeps one filter category per resource and shows only the first. */
    @Test
    public void singleSelectMapShowsOnlyTheFirstCategory() throws Exception {
        locations();
        PoiMapActivity map = start(PoiMapActivity.class, with(entry("all_place#all_dining", "single")));
        // With "single", only the first category is selected, so a single POI overlay joins
        // overlay 0.
        List<Overlay> overlays = awaitOverlays(map, 2);

        assertEquals(2, map._selections.length);
        assertTrue(map._selections[0] && !map._selections[1]);
        assertEquals(2, overlays.size());
        assertEquals(5, ((PoiItemizedOverlay) overlays.get(1)).size());

        // A resource without intro item ("city") has its own category too, and it is the first.
        PoiMapActivity mixed = start(PoiMapActivity.class, with(entry("city#all_place", "single")));
        // city comes first here, so its 3 items form the only POI overlay.
        overlays = awaitOverlays(mixed, 2);
        assertEquals(2, overlays.size());
        assertEquals(3, ((PoiItemizedOverlay) overlays.get(1)).size());
    }

    /** The filter dialog lists one row per category, also when there is only one. */
    @Test
    public void filterDialogListsOneRowPerCategory() throws Exception {
        locations();
        PoiMapActivity map = start(PoiMapActivity.class, with(entry("all_place")));
        awaitOverlays(map, 2);

        // onClick with a null view opens the filter dialog, whose list must hold one row for the
        // single resource.
        map.onClick((View) null);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    /** Maps with nothing to place, or whose last resource has nothing located, still open. */
    @Test
    public void mapsOpenWithoutLocatedPois() throws Exception {
        locations();
        // tlc_43_1969_leisure has no located item, so the centre falls back to the first item of
        // overlay 1.
        PoiMapActivity map = start(PoiMapActivity.class, with(entry("all_place#tlc_43_1969_leisure")));
        List<Overlay> overlays = awaitOverlays(map, 3);
        assertEquals(((PoiItemizedOverlay) overlays.get(1)).getItem(0).getPoint(), center(map));

        TravelItem plain = new TravelItem();
        plain.setHeadline("Plain");
        // An item with neither content nor coordinates still gets an empty POI overlay.
        PoiMapActivity empty = start(PoiMapActivity.class, with(plain));
        assertEquals(0, ((PoiItemizedOverlay) awaitOverlays(empty, 2).get(1)).size());

        NearMeMapActivity near = start(NearMeMapActivity.class, with(plain).putExtra("all", true));
        // initPois is called directly; with "all" and no list handed over, the map keeps only its
        // first overlay.
        near.initPois();
        assertEquals(1, ((MapView) near.findViewById(R.id.mapview)).getOverlays().size());
    }

    /** Both maps stop listening for fixes while paused and catch up when resumed. */
    @Test
    public void mapsListenForFixesOnlyWhileShown() throws Exception {
        ShadowLocationManager lm = locations();
        ActivityController<PoiMapActivity> poi = Robolectric.buildActivity(PoiMapActivity.class,
                with(entry("all_place")).setClass(RuntimeEnvironment.getApplication(), PoiMapActivity.class)).setup();
        ActivityController<NearMeMapActivity> near = Robolectric.buildActivity(NearMeMapActivity.class,
                with(entry(NEARME)).putExtra("all", true).setClass(RuntimeEnvironment.getApplication(), NearMeMapActivity.class)).setup();
        // Both screens are paused before the fix arrives, so a screen still listening would report
        // a location below.
        poi.pause();
        near.pause();

        lm.simulateLocation(fix(48.1420, 11.5500));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(poi.get().isMyLocationAvailable());
        assertFalse(near.get().isMyLocationAvailable());

        // After resume both catch up with the fix given while paused: the POI map has a location,
        // and the near-me map centres on it.
        poi.resume();
        near.resume();
        assertTrue(poi.get().isMyLocationAvailable());
        assertEquals(new GeoPoint(48142000, 11550000), center(near.get()));
    }

    /** A located item without resources (detail map button) is the single POI, with the plain marker. */
    @Test
    public void poiMapOfOneItemUsesPlainMarkerAndCentresOnIt() throws Exception {
        locations();
        TravelItem hotel = new TravelItem();
        hotel.setHeadline("AO Wien Stadthalle");
        hotel.setLatitude(48.2030);
        hotel.setLongitude(16.3350);
        // With no content and only coordinates, the item itself is the one POI, shown with the
        // plain marker drawable.
        PoiMapActivity map = start(PoiMapActivity.class, with(hotel));
        List<Overlay> overlays = awaitOverlays(map, 2);

        assertEquals(2, overlays.size());
        assertEquals(1, ((PoiItemizedOverlay) overlays.get(1)).size());
        assertEquals(drawable("marker"), marker(overlays.get(1)));
        // 48.2030 and 16.3350 in microdegrees are 48203000 and 16335000.
        assertEquals(new GeoPoint(48203000, 16335000), center(map));
    }

    /** Near-me map fallbacks: a group without its own pin gets pinn_default; the first fix re-centres the map. */
    @Test
    public void nearMeMapFallsBackToDefaultPinAndCentresOnFirstFix() throws Exception {
        ShadowLocationManager lm = locations();
        TravelItem poi = new TravelItem();
        poi.setHeadline("Somewhere");
        poi.setLatitude(52.5);
        poi.setLongitude(13.4);
        poi.setFromForPinn("all_place");
        // Hands over a one-item list as "Anzahl" 1 and "List0". The item has fromForPinn set but
        // no icon, and the test expects pinn_default.
        NearMeMapActivity map = start(NearMeMapActivity.class, with(entry(NEARME)).putExtra("Anzahl", 1).putExtra("List0", poi));
        List<Overlay> overlays = awaitOverlays(map, 2);

        assertEquals(2, overlays.size());
        assertEquals(drawable("pinn_default"), marker(overlays.get(1)));
        // Before any fix, the map centres on the handed POI, 52.5 and 13.4 in microdegrees.
        assertEquals(new GeoPoint(52500000, 13400000), center(map));

        // The first simulated fix moves the centre to the user's position.
        lm.simulateLocation(fix(48.1420, 11.5500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new GeoPoint(48142000, 11550000), center(map));
    }
}
