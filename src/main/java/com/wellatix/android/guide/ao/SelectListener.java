/*
 * Reacts to any selection in the attached widget by calling changeType(1) on the given
 * BookingActivity, whatever position was picked; clearing the selection shows a toast instead.
 */
package com.wellatix.android.guide.ao;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class SelectListener implements AdapterView.OnItemSelectedListener {

	BookingActivity activity;

	public SelectListener(BookingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		activity.changeType(1);

	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		Toast.makeText(parent.getContext(), "Test", Toast.LENGTH_LONG).show();
	}

}
