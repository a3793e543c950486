/*
 * Keeps an Activity in a static field. getActivity returns null until setActivity has been called.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class SdkUtils {
	private static Activity mActivity = null;

	public static void setActivity(Activity a) {
		mActivity = a;
	}

	public static Activity getActivity() {
		return mActivity;
	}
}
