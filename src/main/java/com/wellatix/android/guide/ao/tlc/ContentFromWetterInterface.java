/*
 * Downloads weather content for a code from a fixed service URL and stores it as a private file
 * named after the lowercased code plus ".tlc". DisplayContext later reads that file for weather
 * items that carry no inline content. The request adds the device language, the response lines are
 * joined, and a newline is put before each known key so every field starts its own line. Both
 * methods follow this path and differ only when the download fails: one opens the start activity
 * with an "Internet" extra, the other returns false.
 */
package com.wellatix.android.guide.ao.tlc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.ao.helper.MenuHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ContentFromWetterInterface
{
	
	 public static final String URL = "http://weather.example:8099/GuideService/service";
	 
	 /**
	  * Used for both the connect and each read, in milliseconds, so a stalled server fails after
	  * about 8 seconds per step and lands in the download catch.
	  */
	 private static final int TIMEOUT = 8000;
	 
		public static void getTravelItemAndSafe(Context pContext, String code)
		{

			// Example: code "ABC" on a German device gives
			// "...?request_id=wetter&code=ABC&lang=de"; the code is sent as given, and only the
			// file name is lowercased.
			String url_address = URL + "?request_id=wetter&code=" + code;
			String locale = Locale.getDefault().getLanguage();
			url_address = url_address + "&lang=" + locale;
			String linegesamt = "";
			String line;
			try
			{
				URL url = new URL(url_address);
				URLConnection conn = url.openConnection();
				conn.setReadTimeout(TIMEOUT);
				conn.setConnectTimeout(TIMEOUT);
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// readLine drops line breaks, so the joined text has none until the replacements
				// below add them back before each key.
				while ((line = rd.readLine()) != null)
				{
					linegesamt = linegesamt + line;
				}
				rd.close();
				Log.d("Response: ", linegesamt);
			}
			catch (Exception e)
			{
				Log.d("Error", "Internet Connection" +e.getClass().toString()+ e.getMessage());

				
				// The new-task flag lets this start from a context that is not an activity.
				// Returning here keeps the stored file.
				Intent aIntent = new Intent(pContext, MenuHelper.getStartActivity());
				aIntent.putExtra("Internet", "Internet Problem");
				aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pContext.startActivity(aIntent);
				return;
				
			}

			try
			{
				// MODE_PRIVATE replaces any earlier file for this code, so the stored weather is
				// always the last successful download.
				FileOutputStream pOutputStream = pContext.openFileOutput(code.toLowerCase()
						+ ".tlc", pContext.MODE_PRIVATE);

				OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream,
						"UTF-8");
				BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
				// Example: "headline=Xcat=Y" becomes "\nheadline=X\ncat=Y", so text that starts
				// with a key also starts with a newline.
				linegesamt = linegesamt.replace("headline=", "\nheadline=");
				linegesamt = linegesamt.replace("cat=", "\ncat=");
				linegesamt = linegesamt.replace("beschreibung=", "\nbeschreibung=");
				linegesamt = linegesamt.replace("type=", "\ntype=");
				linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");

				Log.d("linetowrite", " " + linegesamt);
				aBufferedWriter.write(linegesamt);
				if (aBufferedWriter != null)
				{
					aBufferedWriter.close();
				}
				if (pOutputStream != null)
				{
					pOutputStream.close();
				}
			}
			catch (IOException e)
			{
				Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + code
						+ ".tlc", e);

			}
		}
		
		/**
		 * Returns false only when the download fails. A failed write is only logged and still
		 * returns true, so true means the data was fetched, not that the file exists.
		 */
		public static boolean getTravelItemAndSafe(Context pContext, String code, boolean noActivityChange)
		{

			String url_address = URL + "?request_id=wetter&code=" + code;
			String locale = Locale.getDefault().getLanguage();
			url_address = url_address + "&lang=" + locale;
			String linegesamt = "";
			String line;
			try
			{
				URL url = new URL(url_address);
				URLConnection conn = url.openConnection();
				conn.setReadTimeout(TIMEOUT);
				conn.setConnectTimeout(TIMEOUT);
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				while ((line = rd.readLine()) != null)
				{
					linegesamt = linegesamt + line;
				}
				rd.close();
				Log.d("Response: ", linegesamt);
			}
			catch (Exception e)
			{
				Log.d("Error", "Internet Connection" +e.getClass().toString()+ e.getMessage());

				
				return false;			}

			try
			{
				FileOutputStream pOutputStream = pContext.openFileOutput(code.toLowerCase()
						+ ".tlc", pContext.MODE_PRIVATE);

				OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream,
						"UTF-8");
				BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
				linegesamt = linegesamt.replace("headline=", "\nheadline=")
				.replace("cat=", "\ncat=")
				.replace("beschreibung=", "\nbeschreibung=")
				.replace("type=", "\ntype=")
				.replace("NEXT=NEXT", "\nNEXT=NEXT");

				Log.d("linetowrite", " " + linegesamt);
				aBufferedWriter.write(linegesamt);
				if (aBufferedWriter != null)
				{
					aBufferedWriter.close();
				}
				if (pOutputStream != null)
				{
					pOutputStream.close();
				}
			}
			catch (IOException e)
			{
				Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + code
						+ ".tlc", e);

			}
			
			return true;
		}
}
