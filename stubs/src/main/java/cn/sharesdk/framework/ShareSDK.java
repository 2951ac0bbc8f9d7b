// Stand-in for ShareSDK's framework entry: there is no sharing service here; it only remembers
// the context it is given (OnekeyShare uses Android's own share chooser).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context;
	}
}
