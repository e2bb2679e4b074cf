/*
 * Downloads an image on its own thread and hands it to a callback, wrapped in an ImageDisplayer.
 * The constructor starts the thread itself, so callers must not call start again. If the first
 * request throws an I/O error, the same file name is requested from a fixed fallback server. Only
 * if that also fails is onConnectionError called.
 */
package com.wellatix.android.guide.ao.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageReceiver extends Thread {
  String url;
  ImageReceivedCallback callback;
  ImageView view;
  Context context;

  /**
   * Constructor
   * @param url - URL want to load
   * @param callback - ImageReceivedCallback
   * @param view - ImageView
   * @param context - Context
   */
  public ImageReceiver(String url, ImageReceivedCallback callback, ImageView view, Context context) {
    this.url = url;
    this.callback = callback;
    this.view = view;
    this.context = context;
    start();
  }


  public void run() {    
    try {
      // Load Image
      Log.d("Url wird aufgerufen", url);
      URL aurl = new URL(this.url);
      HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();
      conn.connect();        
      // The file name is the text after the last slash, e.g. ".../img/pic.jpg" gives "pic.jpg". An
      // undecodable stream yields a null bitmap, which ImageDisplayer logs instead of saving.
      callback.onImageReceived(new ImageDisplayer(view, BitmapFactory.decodeStream(conn.getInputStream()),context,this.url.substring(this.url.lastIndexOf('/')+1)));
      conn.disconnect();
    } 
    catch (IOException e) {
      try {
        // Retry with the fallback content server
        url = "http://install.travelguide.example/content/GuideDestination" + url.substring(url.lastIndexOf("/"));
        Log.d("Url wird aufgerufen", url);
        URL aurl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();
        conn.connect();        
        callback.onImageReceived(new ImageDisplayer(view, BitmapFactory.decodeStream(conn.getInputStream()),context,url.substring(url.lastIndexOf('/')+1) ));
        conn.disconnect();
      } catch (Exception ex) {
        callback.onConnectionError(ex );
        e.printStackTrace();
        ex.printStackTrace();
      }
    }
  }
}
