/*
 * Keeps a watchlist in the private app file watchlist.tlc, read and written through
 * TravelContentRepository. The parsed items are cached in an unmodifiable list that getWatchlist
 * loads on first use. Add and remove copy the cached list and change the copy. updateWatchlist
 * then sorts it by cat, writes it, and clears the cache so the next read reloads the file. Two
 * items count as the same when their cat values match ignoring case. WatchOneRepository uses the
 * same file name, so both classes work on the same file.
 */
package com.wellatix.android.guide.ao.tlc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WatchlistRepository {   
    
	/**
	 * Orders items by cat case-sensitively, while matching elsewhere in this class ignores case.
	 * Every item needs a non-null cat.
	 */
	private static final Comparator<TravelItem> CAT_COMPARE = new Comparator<TravelItem>() {

        @Override
        public int compare(TravelItem pFirst, TravelItem pSecond) {
            return pFirst.getCat().compareTo(pSecond.getCat());
        }
    };
    
    final Context mContext;
    final String mFilename;
    /**
     * Null until the first load, and again after each successful write or clear.
     */
    List<TravelItem> mWatchlist;
    
    
    
    public WatchlistRepository(Context pContext){
        mContext = pContext;
        mFilename = "watchlist.tlc";
    }
    
    
    
    /**
     * Read errors are logged and replaced by an empty list. That list is cached, so the file is
     * not retried until a write or clearWatchlist resets the cache.
     */
    public List<TravelItem> getWatchlist(){
        if(mWatchlist == null){
            try{
                TravelContent aTravelContent = TravelContentRepository.readContent(mContext, mFilename);
                if(aTravelContent != null && aTravelContent.getTravelItems() != null){
                    mWatchlist = Collections.unmodifiableList(aTravelContent.getTravelItems());
                }
            } catch (Exception ex){
                Log.e(getClass().getName(), "failed to read watchlist", ex);
            }
            if(mWatchlist == null){
                mWatchlist = Collections.unmodifiableList(new ArrayList<TravelItem>());
            }
        }
        return mWatchlist;
    }
    
    
    
    public void clearWatchlist(){
        mContext.deleteFile(mFilename);
        mWatchlist = null;
    }
    
    
    
    /**
     * Linear scan over the cached list, and both items need a non-null cat.
     */
    public boolean contains(TravelItem pLookup){
        for(TravelItem aTravelItem: getWatchlist()){
            if(aTravelItem.getCat().equalsIgnoreCase(pLookup.getCat())){
                return true;
            } 
        }
        return false;
    }
    
    
    
    public boolean addWatchItem(TravelItem pToAdd){
        if(pToAdd == null || contains(pToAdd) ){
            return false;
        }
        
        // The cached list is unmodifiable, so a sized copy is extended instead. For example, two
        // saved items plus pToAdd gives three items, which are sorted by cat before writing.
        List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getWatchlist().size() + 1);
        
        // Alle in neue Liste kopieren
        aTravelItems.addAll(getWatchlist());
        
        aTravelItems.add(pToAdd); 
        
        return updateWatchlist(aTravelItems);
    }
    
    
    
    public boolean removeWatchItem(TravelItem pToRemove){
        if(pToRemove == null || getWatchlist().size() <= 0 ){
            return false;
        }
        
        List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getWatchlist().size() - 1);
        
        // Alle bis auf das zu entfernende in neue Liste kopieren
        for(TravelItem aTravelItem: getWatchlist()){
            // Drops every item with a matching cat, so all duplicates saved in the file are
            // removed together.
            if(!aTravelItem.getCat().equalsIgnoreCase(pToRemove.getCat())){
                aTravelItems.add(aTravelItem);
            }
        }        
        
        updateWatchlist(aTravelItems);
        
        return false;
    }
    
    
    
    /**
     * Sorts pTravelItems in place. The cache is cleared after writeContent returns, so the next
     * getWatchlist rereads the file. A failed write returns false.
     */
    private boolean updateWatchlist(List<TravelItem> pTravelItems){
        TravelContent aTravelContent = new TravelContent();
        
        if(pTravelItems.size() > 1){
            // Only lists of two or more items are sorted. The list is always a fresh copy, so
            // sorting it in place leaves the cached list untouched.
            Collections.sort(pTravelItems, CAT_COMPARE);
        }
        aTravelContent.setTravelItems(pTravelItems);
        
        boolean aSuccess = true;
        try{
            TravelContentRepository.writeContent(mContext, mFilename, aTravelContent);
            
            // Invalidate Watchlist
            mWatchlist = null;
        } catch (Exception ex){
            // On failure the cache is kept, so getWatchlist still returns the list from before the
            // change.
            Log.e(getClass().getName(), "failed to write watchlist", ex);
            aSuccess = false;
        }
       
        
        return aSuccess;
    }
    
}
