/*
 * Sets up the shared universal-image-loader once per disk cache directory and then shows images
 * with one set of display options. init, or loadImage, which only forwards to it, must run before
 * displayImage, because displayImage passes the static options, and those stay null until init
 * builds them. A second init with the same directory keeps the loader as it is. A different
 * directory destroys the loader and sets it up again with a new unlimited disk cache in that
 * directory.
 */
package com.bratevel.com.afinal.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 图片加载：交给universal-image-loader，图片缓存到指定的磁盘目录，加载中和加载失败时显示占位图
 */
public class AFinalUtil {

	private static String cachePath;

	private static DisplayImageOptions options;

	/**
	 * 初始化图片加载器
	 * @param context
	 * @param diskCachePath 磁盘缓存目录
	 * @param loadingImageRes 占位图
	 */
	public static void init(Context context, String diskCachePath, int loadingImageRes) {
		// The options are built before the early return. A repeat call with the same directory
		// therefore still changes the placeholder that displayImage passes, while the loader's
		// default options stay as first configured.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageRes)
				.showImageForEmptyUri(loadingImageRes)
				.showImageOnFail(loadingImageRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			// diskCachePath must not be null, or equals throws.
			if (diskCachePath.equals(cachePath)) {
				return;
			}
			// 换了缓存目录，按新目录重新初始化
			imageLoader.destroy();
		}
		cachePath = diskCachePath;
		File cacheDir = new File(diskCachePath);
		cacheDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(options)
				.build();
		imageLoader.init(config);
	}

	/**
	 * 同init：设置缓存目录和占位图
	 */
	public static void loadImage(Context context, String diskCachePath, int loadingImageRes) {
		init(context, diskCachePath, loadingImageRes);
	}

	/**
	 * 异步把url的图片显示到imageView
	 */
	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
