/*
 * Sets up the global Universal Image Loader instance with a downloader that reroutes network image
 * URLs through getServerUrl. It also hands out that instance and one shared display-options
 * object. initImageLoader has to run before the loader displays anything.
 */
package com.syroro.tiaowulan.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class ImageTools {

	private static DisplayImageOptions fadeOptions;

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new BaseImageDownloader(context) {
					// 网络图片也走 tiaowulan.server 设置
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// Only network loads reach this method; other URI schemes go through the
						// base downloader unchanged.
						return super.getStreamFromNetwork(AsyncHttpUtil.getServerUrl(imageUri), extra);
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	// 内存+磁盘缓存, 淡入显示
	public static DisplayImageOptions getFadeOptionsDefault() {
		// Built on first use and reused afterwards: memory and disk caching with a 300 ms fade-in.
		if (fadeOptions == null) {
			fadeOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}
		return fadeOptions;
	}
}
