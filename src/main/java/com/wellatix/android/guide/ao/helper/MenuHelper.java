package com.wellatix.android.guide.ao.helper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wellatix.android.guide.ao.StartActivity;
import com.wellatix.android.guide.ao.StartActivityTest;

/**
 * MenuHelper returns the refering menu for different Displays 
 *
 */
public class MenuHelper {

  /**
   * Last chosen start activity. It keeps the big-screen default until getStartActivity(Activity)
   * has run.
   */
  public static Class MainMenu = StartActivityTest.class;

  /**
   * Returns the Startactivity for a Display
   *  
   * @param pActivity
   * @return Class<?>
   */
  public static Class getStartActivity(Activity pActivity) {
    // Set Layout depending on Displaysize and Density

    DisplayMetrics aMetrics = new DisplayMetrics();
    pActivity.getWindowManager().getDefaultDisplay().getMetrics(aMetrics);

    Log.d("MenuHelper", "AO MenuHelper density, heightPixels " +
        aMetrics.densityDpi + ", " + aMetrics.heightPixels );

    // Only displays of at most 160 dpi and under 400 pixels high get the small start screen; both
    // conditions must hold.
    if (aMetrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM  &&  aMetrics.heightPixels < 400)
    {
      // Small Start Screen
      MainMenu = StartActivity.class;
      Log.d("MenuHelper", "AO MenuHelper small StartScreen");
    } else {
      // Big Start Screen
      MainMenu = StartActivityTest.class;
      Log.d("MenuHelper", "AO MenuHelper normal StartScreen");
    }

    return MainMenu;
  }

  /**
   * Returns the last determined Startactivity
   *
   * @return Class<?>
   */
  public static Class getStartActivity() {
    // Does not measure the display; it returns whatever was last chosen, or the default.
    return MainMenu; 
  }
}
