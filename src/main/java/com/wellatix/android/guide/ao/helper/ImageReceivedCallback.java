/*
 * Receives a downloaded image wrapped for display, or the connection error.
 */
package com.wellatix.android.guide.ao.helper;

public interface ImageReceivedCallback {

  public void onImageReceived(ImageDisplayer imageDisplayer);
  public void onConnectionError(Exception exc);

}
