// Stand-in for the JPush SDK's CustomPushNotificationBuilder: there is no push service here, so the
// notification layout and its view ids are not used; it holds the settings the caller sets.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

	public int layoutIconDrawable;
	public String developerArg0;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		super(context);
	}
}
