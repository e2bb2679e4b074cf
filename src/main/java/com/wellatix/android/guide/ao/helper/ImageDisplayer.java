/*
 * Saves a downloaded bitmap as a JPEG in the app's private storage, then shows it in an image
 * view. The download thread builds it with the bitmap and a file name. Its run method touches the
 * view, so it must be executed on the thread that owns that view.
 */
package com.wellatix.android.guide.ao.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDisplayer implements Runnable {

  public ImageView view;
  public Bitmap bmp;
  String filename;
  Context context;

  public ImageDisplayer(ImageView view, Bitmap bmp, Context context, String filename) {
    this.filename = filename;
    this.view = view;
    this.context = context;
    this.bmp = bmp;
  }
  
  
  public void run() {

    if ( bmp == null ) {
      Log.d("Bitmap is null", filename );
    } else {
      
      Log.d("Filename", filename);
      Log.d("FreeMemory", String.valueOf(Runtime.getRuntime().freeMemory()) );
      Log.d("MaxMemory", String.valueOf(Runtime.getRuntime().maxMemory()) );
      FileOutputStream aFileOutputStream;
      try {
        // MODE_PRIVATE replaces any existing file of that name. A failed write is only logged, and
        // the bitmap is still shown below.
        aFileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, aFileOutputStream);
        aFileOutputStream.close();
      } catch (IOException e) {
        Log.e("Error I/O", "Could not write " + filename);
      }
      view.setImageBitmap(bmp);
    }
  }
}
