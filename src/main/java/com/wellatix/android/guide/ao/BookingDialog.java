/*
 * Shows the booking result in a scrolling text view. The back button is shown only when requested,
 * and the back key does nothing. Either button clears the pending text in SaveData, so the booking
 * screen does not show the dialog again. The main-menu button then returns to the start activity.
 */
package com.wellatix.android.guide.ao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellatix.android.guide.ao.helper.MenuHelper;

public class BookingDialog extends Dialog implements
View.OnClickListener
{
	Button buttonBack;
	private SaveData saveData;
	boolean back=false;
	
	public BookingDialog(Context context,String textforDialog,boolean back,SaveData savedata) {
		super(context);
		saveData=savedata;
		this.back=back;
		setContentView(R.layout.booking_dialog);
	    setTitle("Buchung");
	    TextView text = (TextView) findViewById(R.id.booking_last_text);
	    text.setText(textforDialog);
	    text.setMovementMethod(new ScrollingMovementMethod());
	   
	
	    
		buttonBack=(Button) findViewById(R.id.bookingdialog_step_back);
		// When back is false the button is hidden, so the only way out is the main-menu button.
		if(back==true)
		  buttonBack.setOnClickListener(this);
		else
		{
		buttonBack.setVisibility(View.GONE);
		}
		
		Button buttonMainMenue=(Button) findViewById(R.id.bookingdialog_main_menue);
		buttonMainMenue.setOnClickListener(this);
		
	}
	
	// The back key is ignored; the dialog is left only through its buttons
	@Override
	public void onBackPressed()
	{
		
		;
	}

	@Override
	public void onClick(View v) {
		
		// Runs before either branch, so SaveData no longer holds the pending text when the booking
		// screen restarts.
		saveData.setTextforDialog(new String(""));
		
		if(v==buttonBack)
		{
				
			     dismiss();
			
		}else{
			dismiss();
			Intent aIntent = new Intent(getContext().getApplicationContext(),
		    		MenuHelper.getStartActivity());
		    		
		    
		    		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above the start activity if it
		    		// is already on the back stack.
		    		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		getContext().startActivity(aIntent);
		}
		
	}
}
