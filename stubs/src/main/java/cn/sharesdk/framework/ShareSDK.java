// Stand-in for ShareSDK's framework entry: there is no sharing service to start here
// (OnekeyShare uses Android's own share chooser).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
