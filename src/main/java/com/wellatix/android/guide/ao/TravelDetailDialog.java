/*
 * Shows the TravelItem from the "tlc.travelitem" extra as a dialog screen with a headline and its
 * description; StartActivityTest.showTravelDialog opens it.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wellatix.android.guide.ao.tlc.TravelItem;

public class TravelDetailDialog extends Activity {
    
    private TravelItem mTravelItem;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate ( Bundle icicle ) {
        super.onCreate ( icicle );
        mTravelItem = ( TravelItem ) getIntent () . getExtras () . get ( "tlc.travelitem" );
        init();
    }//onCreate
    
    
    void init() {
        setContentView ( R.layout.main_dialog );
        TextView aHeaderTextView = ( TextView ) findViewById ( R.id.detaildialogheader );
        // The headline falls back to the category when it is null.
        aHeaderTextView . setText ( mTravelItem.getHeadline() != null ? mTravelItem.getHeadline() : mTravelItem.getCat() );
        TextView aTextView = ( TextView ) findViewById ( R.id.detaildialogtext );
        aTextView.setText ( mTravelItem.getDescription() );    
    }//init
    
}//TravelDetailDialog
