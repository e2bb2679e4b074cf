/*
 * Multi-choice dialog listener whose onClick ignores every item toggle.
 */
package com.wellatix.android.guide.ao;

import android.content.DialogInterface;

public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener {


	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

}
