/*
 * Shows a message about a connection problem with a button that opens the start activity. That
 * button is the only view given a click listener, and the new intent uses FLAG_ACTIVITY_CLEAR_TOP,
 * so activities above an existing start activity are closed.
 */
package com.wellatix.android.guide.ao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellatix.android.guide.ao.helper.MenuHelper;

public class BookingDialogInternetProblem extends Dialog implements
View.OnClickListener
{

	Button buttonBack;
	public BookingDialogInternetProblem(Context context,String textForDialog)
	{
		super(context);
		setContentView(R.layout.booking_internet_problems_dialog);
		setTitle("Buchung");
		TextView text = (TextView) findViewById(R.id.internet_problem_text);
		text.setText(textForDialog);
		
		
		Button buttonMainMenue=(Button) findViewById(R.id.bookingdialog_main_menue);
		buttonMainMenue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==buttonBack)
		{
				
			     dismiss();
			
		}else{

			Intent aIntent = new Intent(getContext().getApplicationContext(),
							MenuHelper.getStartActivity());
			
					
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(aIntent);
		}
		
	}
}
