/*
 * Serves search suggestions as an in-memory cursor built afresh for each query from the
 * SearchItems singleton, whose headline index onCreate starts loading. query takes the typed text
 * from the URI path, asks for the headlines with that prefix and returns one row per match. The
 * three write methods all throw, so the provider can only be read.
 */
package com.wellatix.android.guide.ao.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;

/**
 * Search suggestions while typing: the headlines whose prefix matches the query
 * (SearchItems.getLeadingMatches). A suggestion's intent data is its headline, which
 * SearchActivity's ACTION_VIEW branch opens.
 */
public class SearchSuggestionProvider extends ContentProvider {

    public static final String AUTHORITY = "com.wellatix.android.guide.ao.provider.SearchSuggestionProvider";

    /**
     * The _ID column is what cursor adapters key rows on. TEXT_1 shows the headline, TEXT_2 the
     * category, and INTENT_DATA carries the headline into the intent that is launched.
     */
    private static final String[] COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA };

    @Override
    public boolean onCreate() {
        // starts loading the headline index once, when the provider is created
        SearchItems.getInstance().ensureLoaded(getContext().getResources());
        return true;
    }

    @Override
    public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pSelectionArgs, String pSortOrder) {
        // the system appends the typed text to .../search_suggest_query/
        List<String> aSegments = pUri.getPathSegments();
        // For .../search_suggest_query/Wien the segments are ["search_suggest_query", "Wien"],
        // giving "Wien". With nothing typed only the first segment exists, and the query is "".
        String aQuery = aSegments.size() > 1 ? aSegments.get(1) : "";

        MatrixCursor aCursor = new MatrixCursor(COLUMNS);
        // Counts up from 0 so each row gets its own _ID.
        int aId = 0;
        for (TravelItem aTravelItem : SearchItems.getInstance().getLeadingMatches(aQuery)) {
            aCursor.addRow(new Object[] { aId++, aTravelItem.getHeadline(), aTravelItem.getCat(), aTravelItem.getHeadline() });
        }
        return aCursor;
    }

    @Override
    public String getType(Uri pUri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri pUri, ContentValues pValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri pUri, String pSelection, String[] pSelectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pSelectionArgs) {
        throw new UnsupportedOperationException();
    }
}
