/*
 * Sets up process-wide state when the app starts: it caches itself and the application context,
 * reads the saved token, sets up the image cache, derives the sign-out flag from the auto-login
 * flag, turns on logging, seeds three default books into the local database on first launch, and
 * registers a broadcast receiver. Login state lives in the "logininfo" preferences file, which
 * getToken, isSignOut, initLoginState, checkFirstTimeOpen and getDbUtils each open on their own.
 * getDbUtils builds one DbUtils per process, naming the file after the logged-in user's id.
 * insertDefaultBooks reaches that database through getInstance, so onCreate must set instance and
 * context before seeding.
 */
package com.telnorel.zhg.reader.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.broadcast.EpubReadFinishBroadcast;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.ConfigUtils;
import com.telnorel.zhg.reader.util.SPUtils;
import com.telnorel.zhg.reader.util.SpHelper;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Captured in onCreate and read by every preferences helper and by the first getDbUtils call,
	 * so it is null until onCreate has run.
	 */
	private Context context;
	private static MyApplication instance;
	/**
	 * Refreshed from preferences by getToken, even in the case where getToken itself returns an
	 * empty string.
	 */
	public static String token = "";
	/**
	 * Created on the first getDbUtils call and reused by every later call.
	 */
	private DbUtils dbUtils = null;

	@Override
	public void onCreate() {
		LogUtils.d("[ExampleApplication] onCreate");
		super.onCreate();
		// Must come before checkFirstTimeOpen: insertDefaultBooks goes through
		// getInstance().getDbUtils(), which reads context and passes instance to DbUtils.create.
		instance = this;
		context = getApplicationContext();
		// Called only to load the static token; the return value is dropped, and the IS_SIGNOUT it
		// checks is the value saved before initLoginState rewrites it below.
		getToken();
		initImageCache();
		initLoginState();
		
		// Turns on all five xUtils log levels for the rest of the process.
		LogUtils.allowD = true;
		LogUtils.allowE = true;
		LogUtils.allowI = true;
		LogUtils.allowV = true;
		LogUtils.allowW = true;

		checkFirstTimeOpen();

		// 注册广播
		registerReadFinishReceiver();
	}

	/**
	 * Returns the application object that onCreate stored.
	 */
	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * Shows the image as the view's background, not its foreground bitmap. While loading and after
	 * a failure, the background is the small loading drawable. On success, the bitmap is wrapped
	 * in a BitmapDrawable and set as the background. The foreground bitmap is cleared in each of
	 * these cases so it cannot cover the background. Cancellation leaves the view unchanged.
	 */
	public void loadImage(String url, final ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageView.setImageBitmap(null);
						imageView
								.setBackgroundResource(R.drawable.image_small_loding);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageView.setImageBitmap(null);
						imageView
								.setBackgroundResource(R.drawable.image_small_loding);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						BitmapDrawable drawable = new BitmapDrawable(loadedImage);
						imageView.setBackgroundDrawable(drawable);
						imageView.setImageBitmap(null);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * get a DB instance
	 */
	public DbUtils getDbUtils() {
		// The file is named after the logged-in user's id: id 42 gives "42.db", and "0.db" is used
		// when nobody is logged in. The id is read on every call but only matters on the first
		// one. After that, the cached dbUtils is returned even if a different user has logged in
		// since.
		SPUtils spUtils = new SPUtils(context, "logininfo");
		String currentUserId = "0";
		if (spUtils.isLoggedIn()) {
			currentUserId = spUtils.getDefaultValue();
		}
		if (dbUtils == null) {
			dbUtils = DbUtils.create(instance, currentUserId + ".db", 1,
					null);
			dbUtils.configAllowTransaction(true);
			dbUtils.configDebug(false);
		}
		return dbUtils;
	}

	/**
	 * 初始化图片缓存命名路径
	 */
	private void initImageCache() {
		String cachefileLoc = context.getCacheDir().getPath();
		BitmapLoadUtil.loadImage(context, cachefileLoc,
				R.drawable.image_small_loding);
	}

	/**
	 * 初始化登录状态
	 */
	private void initLoginState() {
		SpHelper sp = new SpHelper(context, "logininfo");
		// Copies IS_AUTOLOGIN into IS_SIGNOUT on every start, so isSignOut, and with it getToken's
		// result, is true only when auto-login was saved; a missing key counts as false.
		boolean autoLogin = sp.getBoolean("IS_AUTOLOGIN", false);
		sp.putBoolean("IS_SIGNOUT", autoLogin);
	}

	/**
	 * Always reloads the static token from preferences, empty when none is saved, but returns it
	 * only while IS_SIGNOUT is true; otherwise it returns an empty string.
	 */
	public String getToken() {
		SpHelper sp = new SpHelper(context, "logininfo");
		token = sp.getString("TOKEN", "");
		if (isSignOut()) {
			return token;
		} else {
			return "";
		}
	}

	public boolean isSignOut() {
		SpHelper sp = new SpHelper(context, "logininfo");
		return sp.getBoolean("IS_SIGNOUT", false);
	}

	// 检查是否为第一次打开，如果是则插入数据库默认书籍
	private void checkFirstTimeOpen() {
		SpHelper sp = new SpHelper(context, "logininfo");
		// A missing key counts as a first launch, so a fresh install seeds the books.
		boolean isFirstTimeOpen = sp.getBoolean("IS_FIRST_TIME_OPEN", true);
		if (isFirstTimeOpen) {
			// 设置为非第一次打开
			sp.putBoolean("IS_FIRST_TIME_OPEN", false);
			Toast.makeText(context, "正在初始化", Toast.LENGTH_SHORT).show();
			insertDefaultBooks();
		}
	}

	/**
	 * 插入默认的几本书籍到数据库
	 */
	private void insertDefaultBooks() {
		List<BookDownload> bookList = new ArrayList<BookDownload>();
		BookDownload book1 = new BookDownload();
		BookDownload book2 = new BookDownload();
		BookDownload book3 = new BookDownload();

		book1.setBookid("2017000012");
		book1.setUrl("");
		book1.setName("成功交际心理学");
		book1.setBookType("book");
		book1.setAuthor("郑一群");
		// getServerHost is given a fallback host, and the cover path ends in the same id passed to
		// setBookid.
		book1.setCoverImgURL(ConfigUtils.getServerHost("http://203.0.113.10/") + "UserServerV3/files/cover/2017000012.png");
		book1.setDownloadTime(System.currentTimeMillis());
		
		book2.setBookid("2017000009");
		book2.setUrl("");
		book2.setName("交锋");
		book2.setBookType("book");
		book2.setAuthor("朱小强");
		book2.setCoverImgURL(ConfigUtils.getServerHost("http://203.0.113.10/") + "UserServerV3/files/cover/2017000009.png");
		book2.setDownloadTime(System.currentTimeMillis());
		
		book3.setBookid("2017000078");
		book3.setUrl("");
		book3.setName("世间只得一个你");
		book3.setBookType("book");
		book3.setAuthor("蓝白色");
		book3.setCoverImgURL(ConfigUtils.getServerHost("http://203.0.113.10/") + "UserServerV3/files/cover/2017000078.png");
		book3.setDownloadTime(System.currentTimeMillis());
		
		bookList.add(book1);
		bookList.add(book2);
		bookList.add(book3);
		for (int i = 0; i < bookList.size(); i++) {
			// Each save has its own try, so an exception on one book is ignored and the remaining
			// books are still saved.
			try {
				MyApplication.getInstance().getDbUtils().save(bookList.get(i));
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Registers the receiver on the application itself, so it is tied to the process rather than
	 * to any activity.
	 */
	private void registerReadFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("reader.broadcast.boradcastFilter");
		registerReceiver(new EpubReadFinishBroadcast(), intentFilter);
	}

}
