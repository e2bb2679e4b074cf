/*
 * Pairs one source travel item with the travel content it leads to, so a screen can decide what to
 * show. The content stays unset until loadContent or setItems. loadContent picks the source from
 * the item's content key and screen type: a stored weather file, the watchlist, the item itself,
 * or a raw resource named by the content. The remaining methods then tell whether the loaded list
 * has one item or several and whether it has an intro item. They also derive screen types from the
 * source item or from the single loaded item.
 */
package com.wellatix.android.guide.ao.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.ao.ScreenType;
import com.wellatix.android.guide.ao.WatchlistOneActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

/**
 * Holds the info which is needed to access the travel content of one list.
 * 
 */
public class DisplayContext implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final TravelItem mSourceTravelItem;

    /**
     * Not final because loadContent and setItems replace it; while it is null every availability
     * check is false and every getter returns null.
     */
    private TravelContent mSourceTravelContent;

    public DisplayContext(TravelItem pTravelItem)
    {
        // A null item fails here with an assertion error, so the other methods can dereference the
        // source item without a check.
        Assert.assertNotNull("travelitem must be not null", pTravelItem);
        mSourceTravelItem = pTravelItem;
    }

    public boolean isContentAvailable()
    {
        // Blank content counts as missing: "  " trims to length 0 and sends loadContent into its
        // no-content branch.
        return mSourceTravelItem.getContent() != null && mSourceTravelItem.getContent().trim().length() > 0;
    }

    public void loadContent(Context pContext) throws Exception
    {
        // Without content only a weather item loads anything, from the file named by its first
        // code lowercased plus ".tlc"; any other item leaves the content unset.
        if (!isContentAvailable())
        {
            if (mSourceTravelItem.getScreentype() != null
                    && ScreenType.valueOf(mSourceTravelItem.getScreentype()) == ScreenType.menu_screen_wetter)
            {

                Log.d("Codes", " " + mSourceTravelItem.getCodes()[0]);
                if (mSourceTravelItem.getCodes()[0] != null)
                {

                    mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getCodes()[0]
                            .toLowerCase()
                            + ".tlc");
                }
            }
        }
        else
        {

            // Gives a hostel item without a screen type a name for the valueOf call below;
            // getScreenTypeOfTravelItem later returns null for it.
            if (mSourceTravelItem.getScreentype() == null && mSourceTravelItem.getContent() != null
                    && mSourceTravelItem.getContent().equals("my_hostel"))
            {
                mSourceTravelItem.setScreentype("detaillistscreen");
            }

            // A call item becomes its own one-item list, so isOnlyOneItemAvailable is true and
            // getOneItem returns the source item itself.
            if (ScreenType.valueOf(mSourceTravelItem.getScreentype()) == ScreenType.MENU_SCREEN_CALL)
            {
                List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
                aTravelItems.add(mSourceTravelItem);
                mSourceTravelContent = new TravelContent();
                mSourceTravelContent.setTravelItems(aTravelItems);

            }
            else
            {
                // Resource name comes from the first watchlist item's first code: code "abc" gives
                // "tlc_abc_my_hostel_menu". The intro item takes that watchlist item's image. An
                // empty watchlist makes get(0) throw, and the catch only logs it, so the content
                // keeps its earlier value.
                if (mSourceTravelItem.getContent().equals("favorit"))
                {

                    WatchOneRepository aWatchlistHandler;
                    try
                    {
                        aWatchlistHandler = new WatchOneRepository(pContext);
                        List<TravelItem> aTravelItems = aWatchlistHandler.getWatchlist();
                        if (aTravelItems == null)
                        {
                            aTravelItems = Collections.emptyList();
                        }
                        else
                        {
                            int aResourceId = pContext.getResources().getIdentifier(
                                    "tlc_" + aTravelItems.get(0).getCodes()[0] + "_my_hostel_menu",
                                    "raw", "com.wellatix.android.guide.ao");
                            mSourceTravelContent = TravelContentRepository.readContent(
                                    pContext.getResources(), aResourceId, mSourceTravelItem
                                            .getIcon());
                            mSourceTravelContent.setIntroItem(new TravelItem());
                            mSourceTravelContent.getIntroItem().setImage(
                                    aTravelItems.get(0).getImage());

                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e(WatchlistOneActivity.class.getName(),
                                "failed to init watchlist adapter", ex);
                    }

                }
                else
                {
                    // The watchlist items become the list directly; unlike the "favorit" branch,
                    // there is no catch here, so a failing watchlist read leaves loadContent with
                    // its exception.
                    if (mSourceTravelItem.getContent().equals("my_hostel"))
                    {

                        WatchOneRepository aWatchlistHandler = new WatchOneRepository(pContext);
                        List<TravelItem> aTravelItems = aWatchlistHandler.getWatchlist();
                        if (aTravelItems == null)
                        {
                            aTravelItems = Collections.emptyList();
                        }
                        else
                        {
                            mSourceTravelContent = new TravelContent();
                            mSourceTravelContent.setTravelItems(aTravelItems);
                        }
                    }
                    else
                    {
                        // A weather item that has content only logs its code here; its content is
                        // neither read nor replaced.
                        if (mSourceTravelItem.getScreentype() != null
                                && ScreenType.valueOf(mSourceTravelItem.getScreentype()) == ScreenType.menu_screen_wetter)
                        {
                            Log.d("Codes", " " + mSourceTravelItem.getCodes()[0]);
                        }
                        else
                        {
                            // Travel guide items read the raw resource named by their content and
                            // always end with an intro item whose image is the source item's
                            // image, whichever branch creates it.
                            if (mSourceTravelItem.getScreentype() != null
                                    && ScreenType
                                            .valueOf(mSourceTravelItem.getScreentype()) == ScreenType.MENU_SCREEN_TRAVEL_GUIDE)
                            {
                                int aResourceId = pContext.getResources().getIdentifier(
                                        mSourceTravelItem.getContent(), "raw",
                                        "com.wellatix.android.guide.ao");

                                mSourceTravelContent = TravelContentRepository.readContent(
                                        pContext.getResources(), aResourceId, mSourceTravelItem
                                                .getIcon());

                                if (mSourceTravelItem.getImage() == null)
                                {
                                    TravelItem introItem = new TravelItem();
                                    introItem.setImage(mSourceTravelItem.getImage());
                                    mSourceTravelContent.setIntroItem(introItem);
                                }
                                else
                                {
                                    mSourceTravelContent.setIntroItem(new TravelItem());
                                }
                                mSourceTravelContent.getIntroItem().setImage(
                                        mSourceTravelItem.getImage());
                                Log.d("Image", " " + mSourceTravelItem.getImage());
                            }
                            else
                            {

                                // Any other screen type reads the raw resource named by the
                                // content, with the source icon, and sets no intro item here.
                                int aResourceId = pContext.getResources().getIdentifier(
                                        mSourceTravelItem.getContent(), "raw",
                                        "com.wellatix.android.guide.ao");

                                Log.d("Content to load", " " + mSourceTravelItem.getContent());
                                mSourceTravelContent = TravelContentRepository.readContent(
                                        pContext.getResources(), aResourceId, mSourceTravelItem
                                                .getIcon());
                            }

                        }
                    }
                }

            }
        }

    }

    /**
     * Only an intro item set by loadContent or carried in content from setItems counts.
     */
    public boolean isIntroItemAvailable()
    {
        return mSourceTravelContent != null && mSourceTravelContent.getIntroItem() != null;
    }

    /**
     * Size 1 is the only case that yields true; an empty list is neither one nor more.
     */
    public boolean isOnlyOneItemAvailable()
    {
        if (mSourceTravelContent == null || mSourceTravelContent.getTravelItems() == null)
        {
            return false;
        }
        return mSourceTravelContent.getTravelItems().size() == 1;
    }

    /**
     * Exclusive with isOnlyOneItemAvailable, so a list of 2 or more is returned by getMoreItems
     * and never by getOneItem.
     */
    public boolean isMoreThanOneItemAvailable()
    {
        if (mSourceTravelContent == null || mSourceTravelContent.getTravelItems() == null)
        {
            return false;
        }

        return mSourceTravelContent.getTravelItems().size() > 1;
    }

    /**
     * Null unless the list has exactly one item, so callers can test the result instead of the
     * size.
     */
    public TravelItem getOneItem()
    {
        return isOnlyOneItemAvailable() ? mSourceTravelContent.getTravelItems().get(0) : null;
    }

    public List<TravelItem> getMoreItems()
    {
        return isMoreThanOneItemAvailable() ? mSourceTravelContent.getTravelItems() : null;
    }

    public TravelItem getIntroItem()
    {
        return isIntroItemAvailable() ? mSourceTravelContent.getIntroItem() : null;
    }

    /**
     * Falls back to menu_screen_1 when valueOf returns null, which also makes isLocationEnabled
     * false.
     */
    public ScreenType getScreenType()
    {
        ScreenType aScreenType = ScreenType.valueOf(mSourceTravelItem.getScreentype());
        if (aScreenType == null)
        {
            aScreenType = ScreenType.menu_screen_1;
        }
        return aScreenType;
    }

    /**
     * Null when the source has no screen type, when the source is a detaillistscreen, when the
     * loaded list does not hold exactly one item, or when that item has no screen type.
     */
    public ScreenType getScreenTypeOfTravelItem()
    {
        ScreenType aScreenType = null;

        if (mSourceTravelItem != null && mSourceTravelItem.getScreentype() != null)
        {
            if (ScreenType.valueOf(mSourceTravelItem.getScreentype()) != ScreenType.detaillistscreen)
            {
                // screen type of the single item of the loaded sub list
                if (getOneItem() != null && getOneItem().getScreentype() != null)
                {
                    aScreenType = ScreenType.valueOf(getOneItem().getScreentype());
                    if (aScreenType == null)
                    {
                        aScreenType = ScreenType.menu_screen_1;
                    }
                }

            }
            else
            {
                // a detaillistscreen source yields no screen type
                aScreenType = null;
            }
        }
        return aScreenType;
    }

    /**
     * True for every screen type except menu_screen_1, including the fallback case in
     * getScreenType.
     */
    public boolean isLocationEnabled()
    {
        return this.getScreenType() != ScreenType.menu_screen_1;
    }

    /**
     * Hands out the source item's own code array.
     */
    public String[] getCodesfromSource()
    {
        return mSourceTravelItem.getCodes();
    }

    /**
     * Lets a caller install content loaded elsewhere; all availability checks and getters then
     * answer from it.
     */
    public void setItems(TravelContent readContent)
    {
        mSourceTravelContent = readContent;

    }
}
