package com.wellatix.android.guide.ao.provider;

import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.ScreenType;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class manages the search trough the travelitems
 */
public class SearchItems
{
    /** statical instance */
    private static final SearchItems INSTANCE = new SearchItems();

    /**
     * Maps lower-case headline prefixes of 2 to 6 characters to every item whose headline starts
     * with them; only loadLeadingTravelItems fills it.
     */
    private final Map<String, List<TravelItem>> mTravelItemMap = new ConcurrentHashMap<String, List<TravelItem>>();

    /**
     * Becomes true only after a background load has read all searchable resources without an
     * exception.
     */
    boolean mLoaded = false;

    /**
     * get the staticalinstance from the class
     * 
     * @return SearchItems
     */
    public static SearchItems getInstance()
    {
        return INSTANCE;
    }

    /**
     * private constructor
     */
    private SearchItems()
    {
    };

    /**
     * loads the searchcontext in a background thread
     * 
     * @param pResources
     */
    public synchronized void ensureLoaded(final Resources pResources)
    {
        // Returns at once; the loading runs on a new thread, and mLoaded stays false until that
        // thread finishes.
        if (!mLoaded)
        {
            new Thread(new Runnable()
            {

                public void run()
                {
                    String[] aResourcesToSearch = SearchItems.this.checkSearchable(pResources);
                    if (aResourcesToSearch.length > 0)
                    {
                        SearchItems.this.loadLeadingTravelItems(pResources, aResourcesToSearch);
                    }

                }
            }).start();
        }
    }

    /**
     * searches the main menu for the item with the search screen type
     * 
     * @param pResources
     * @return array with all codes of the search item, empty if there is none
     */
    public synchronized String[] checkSearchable(Resources pResources)
    {
        try
        {
            TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.main_menu_travel, null);
            List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
            for (TravelItem aTravelItem : aTravelItems)
            {
                if (aTravelItem.getScreentype() != null)
                {

                    // valueOf throws on a name that is no ScreenType constant; the catch below
                    // then ends the scan, and the method returns an empty array.
                    ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
                    if (ScreenType.menu_screen_search == aScreenType)
                    {
                        Log.i(this.getClass().getName(), "searchable with: " + Arrays.asList(aTravelItem.getCodes()));
                        // Only the first search item of the main menu counts; its codes name the
                        // resources to index.
                        return aTravelItem.getCodes();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(this.getClass().getName(), "failed to load items for search", ex);

        }
        return new String[0];
    }

    /**
     * loads the travelitems from the all searchable cities
     * 
     * @param pResources
     * @param pSearchableResources
     */
    private synchronized void loadLeadingTravelItems(Resources pResources, String[] pSearchableResources)
    {
        // Runs on the loader thread while holding this object's monitor, so callers of
        // checkSearchable and ensureLoaded wait until it ends. A loader started while another one
        // ran finds the index loaded; a load after a failure starts from an empty index.
        if (mLoaded)
        {
            return;
        }
        mTravelItemMap.clear();
        try
        {
            for (String aResourceName : pSearchableResources)
            {
                Log.i(this.getClass().getName(), "load " + aResourceName);

                int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName);
                // An id of 0 means no raw resource has that name, and the resource is skipped.
                if (aResourceId != 0)
                {
                    TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, null);
                    List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
                    for (TravelItem aTravelItem : aTravelItems)
                    {
                        addSearchItem(aTravelItem);
                    }
                }
            }
            // Not reached on an exception, so a later ensureLoaded loads again; items added before
            // the failure stay in the map until then.
            mLoaded = true;
        }
        catch (Exception ex)
        {
            Log.e(this.getClass().getName(), "failed to load travelitems for search: " + pSearchableResources, ex);
        }

    }

    /**
     * gets the travelitem whose headline equals the search string
     * 
     * @param pSelection, with search string
     * 
     * @return the matching travelitem or null
     */
    public TravelItem getSelection(String pSelection)
    {
        // the map is keyed by prefixes of at most 6 characters
        String aLook = pSelection;
        // Keys are at most 6 characters long, so a longer query is cut to its first 6 for the
        // lookup. The headline match below still compares the whole query, case-sensitively.
        if (pSelection.length() > 6)
        {
            aLook = pSelection.substring(0, 6);
        }
        List<TravelItem> aPrefixItems = mTravelItemMap.get(aLook.toLowerCase());
        if (aPrefixItems == null)
        {
            return null;
        }

        TravelItem aTravelItem = null;
        for (Iterator<TravelItem> iterator = aPrefixItems.iterator(); iterator.hasNext();)
        {
            aTravelItem = iterator.next();
            // The first item in load order with exactly this headline wins.
            if (aTravelItem.getHeadline().equals(pSelection))
            {
                return aTravelItem;
            }
        }
        return null;
    }

    /**
     * get the leading matches from the searchstring
     * 
     * @param query
     * @return the matching travelitems, empty if there are none
     */
    public List<TravelItem> getLeadingMatches(String query)
    {
        final List<TravelItem> res;
        // A one-character query finds nothing, since no key is shorter than 2 characters.
        String aLook = query.length() > 6 ? query.substring(0, 6) : query;
        List<TravelItem> aPrefixItems = mTravelItemMap.get(aLook.toLowerCase());

        if (aPrefixItems == null)
        {
            res = Collections.emptyList();
        }
        else
        {
            // The stored list itself is returned, not a copy, so changes made by the caller change
            // the index.
            res = aPrefixItems;
        }
        return res;

    }

    /**
     * adds the travelitem under the prefixes of its headline
     * 
     * @param pTravelItem, to search for
     */
    private void addSearchItem(TravelItem pTravelItem)
    {
        String aHeadline = pTravelItem.getHeadline();
        if (aHeadline != null && aHeadline.length() > 0)
        {
            int len = aHeadline.length();
            // Prefix lengths run from 2 up to 6 and up to the headline length: "Berlin Zoo"
            // gives be, ber, berl, berli, berlin; "Rom" gives ro and rom.
            for (int i = 2; i <= len && (i < 7); i++)
            {
                String substring = aHeadline.substring(0, i);
                this.addMatch(substring.toLowerCase(), pTravelItem);
            }
        }
    }

    private void addMatch(String pPrefix, TravelItem pTravelItem)
    {

        List<TravelItem> aPrefixItems = mTravelItemMap.get(pPrefix.toLowerCase());
        if (aPrefixItems == null)
        {
            // searches read the list while the loader adds to it
            aPrefixItems = new CopyOnWriteArrayList<TravelItem>();
            // The caller lower-cases the key before it is stored, matching the lower-cased
            // lookups.
            mTravelItemMap.put(pPrefix, aPrefixItems);

        }

        aPrefixItems.add(pTravelItem);
    }

    /**
     * gets the resourceid by name
     * 
     * @param pResources
     * @param pResourceName
     */
    public static int getResourceIdentifier(Resources pResources, String pResourceName)
    {
        int aResourceId = 0;

        if (pResourceName != null)
        {
            String aFilteredId = pResourceName;
            // Cuts from the last ".tlc" on, so "berlin.tlc" becomes "berlin". getIdentifier
            // returns 0 when no raw resource has that name.
            if (pResourceName.lastIndexOf(".tlc") != -1)
            {
                aFilteredId = pResourceName.substring(0, pResourceName.lastIndexOf(".tlc"));
            }

            aResourceId = pResources.getIdentifier(aFilteredId, "raw", "com.wellatix.android.guide.ao");
        }
        return aResourceId;
    }

    /**
     * Same as above, but looks the resource up in the given package.
     */
    public static int getResourceIdentifier(Resources pResources, String pResourceName, String packageName)
    {
        int aResourceId = 0;

        if (pResourceName != null)
        {
            String aFilteredId = pResourceName;
            if (pResourceName.lastIndexOf(".tlc") != -1)
            {
                aFilteredId = pResourceName.substring(0, pResourceName.lastIndexOf(".tlc"));
            }
            Log.d("PackageNameSearch", packageName);
            aResourceId = pResources.getIdentifier(aFilteredId, "raw", packageName);
        }
        return aResourceId;
    }
}
