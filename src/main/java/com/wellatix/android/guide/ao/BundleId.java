/*
 * Shared constants: intent-extra keys for passing a travel item, title or image resource between
 * activities, flag and context keys, the package name used to resolve drawables by name, and a
 * base URL for image content.
 */
package com.wellatix.android.guide.ao;

public class BundleId {

	public static final boolean LOG_ENABLED = true;
	public static final String IMP_POSITION = "imp.position";
	public static final String IMP_RESOURCEID = "imp.resourceid";
	public static final String TLC_CONTEXT = "tlc.displaycontext";
	public static final String TLC_TITLE = "tlc.title";
	public static final String TLC_ITEM = "tlc.travelitem";
	public final static String FLAG_FASTSCROLLENABLED = "fastscroll.enabled";
	public final static String FLAG_SEARCHENABLED = "search.enabled";
	public static final String FLAG_LOCATIONENABLED = "location.enabled";
	public static final String PACKAGE_NAME = "com.wellatix.android.guide.ao";
        public static final String IMAGE_URL = "http://install.guide-content.example/content/";
}
