// Stand-in for ShareSDK's OnekeyShare: keeps what it is given and shows Android's own share
// chooser with the title, text and url.
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private final HashMap<String, String> mParams = new HashMap<String, String>();

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setComment(String comment) {
		mParams.put("comment", comment);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	/**
	 * Shows Android's own share chooser instead of ShareSDK's platform grid, and sends only the
	 * title, text and url; the other settings go unused.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mParams.get("title"));
		send.putExtra(Intent.EXTRA_TEXT, mParams.get("text") + " " + mParams.get("url"));
		context.startActivity(Intent.createChooser(send, "分享"));
	}
}
