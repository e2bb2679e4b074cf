/*
 * Declares an Activity subclass with an empty body, inheriting all behaviour from Activity.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;

public class RecommendActivity extends Activity {
	


	
	
}
