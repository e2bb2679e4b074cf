/*
 * An activity whose init, called from onCreate, constructs an android.graphics.Camera transform
 * object without keeping it.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.graphics.Camera;
import android.os.Bundle;

public class CameraActivity extends Activity{
	
	protected void onCreate(Bundle pIcicle){
		super.onCreate(pIcicle);
		init();
	}
	
	void init(){
		new Camera();
	}
}
