/*
 * Downloads a book once, then opens it in a PDF or EPUB reader on every later request.
 * downloadBook first looks for a saved BookDownload row by bookid and opens it directly if one
 * exists. Otherwise it builds a record, and queueDownload places it in the download directory and
 * hands it to DownloadManager with one shared callback. That callback drives a notification and a
 * progress dialog, then posts success or failure to handler. On success the handler fixes the file
 * extension, opens the reader and saves the row. All per-book state lives in fields of the
 * singleton, so it assumes one download at a time.
 */
package com.telnorel.zhg.reader.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bratevel.common.epub.test.EpubReadActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.MainActivity;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.bean.BookDownloadBean;
import com.telnorel.zhg.reader.download.DownloadManager;
import com.telnorel.zhg.reader.download.DownloadService;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.pdf.activity.CurlActivity;

import java.io.File;

/**
 * The book BookDownload Tools Class
 */
public class DownloadUtil {
	private static DownloadUtil instance = null;
	private DownloadManager downloadManager;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	private static String packageName = "";
	/**
	 * Created on the first queued download and reused for all later ones, so each event reads
	 * whatever bookDownload, context and bookName hold at that moment.
	 */
	private RequestCallBack<File> callBack;
	/**
	 * Static, and reset for each queued book; it becomes the notification title.
	 */
	private static String bookName = "";
	private Context context;
	private BookDownload bookDownload;
	/**
	 * author and coverUrl are copied into every reader intent; bookType gates the second save in
	 * handler.
	 */
	String author ;
	String coverUrl ;
	String bookType;
	ProgressDialog progressDialog;

	private BookDownloadBean bookDownloadBean;

	/**
	 * Only the first call creates the instance and caches the package name.
	 */
	public static DownloadUtil getInstance() {
		if (instance == null) {
			instance = new DownloadUtil();
			packageName = MyApplication.getInstance().getPackageName();
		}
		return instance;
	}

	/**
	 * fileType picks the reader and becomes the file type; bookType is stored as the book type
	 * and kept in this.bookType. An existing row for bookid opens the book at once. Otherwise a
	 * download starts only when nothing is LOADING.
	 */
	public void downloadBook(Context context, String bookurl, String filename, String bookid,
			String fileType, String author, String coverUrl, String bookType) {
		// These fields are overwritten on every call, so callbacks still pending from an earlier
		// call will see this call's values.
		this.context = context;
		this.author = author;
		this.coverUrl = coverUrl;
		this.bookType = bookType;

		BookDownload bookDownload = null;

		try {
			// Any lookup exception is swallowed and treated as no saved row, so the download path
			// runs.
			bookDownload = MyApplication.getInstance().getDbUtils().findFirst(Selector.from(BookDownload.class).where("bookid", "=", bookid));
		} catch (Exception e) {
		}

		if (bookDownload != null) {
			// The reader is chosen by the fileType argument; the file path comes from the saved
			// row.
			openBook(fileType, bookDownload);
		} else {
			// This is false before the first download, because downloadManager is still null.
			if (!getInstance().isDownloading()) {
				LogUtils.i("下载url=" + bookurl);
				BookDownload newDownload = new BookDownload();
				newDownload.setBookid(bookid);
				newDownload.setUrl(bookurl);
				newDownload.setName(filename);
				newDownload.setFileType(fileType);
				newDownload.setBookType(bookType);
				newDownload.setAuthor(author);
				newDownload.setCoverImgURL(coverUrl);
				// Stored as epoch milliseconds.
				newDownload.setDownloadTime(System.currentTimeMillis());
				Log.i("10086", "url="+bookurl);
				enqueueDownload(context, newDownload);
			} else {
				ToastHelper.showToast(context, "正在下载书籍,请稍后再试", Toast.LENGTH_SHORT);
			}
		}
	}

	private void enqueueDownload(final Context context, final BookDownload bookDownload) {
		queueDownload(context, bookDownload);

	}

	private void queueDownload(final Context context, BookDownload bookDownload) {
		this.context = context;
		this.bookDownload = bookDownload;
		bookName = bookDownload.getName();
		String fileUrl = bookDownload.getName();
		// The check is a substring test on the name, not a suffix test. For example, name "book"
		// with fileType "EPUB" becomes "book.epub", while "book.pdf" is kept unchanged.
		if (!fileUrl.toLowerCase().contains(".pdf") && !fileUrl.toLowerCase().contains(".txt")
				&& !fileUrl.toLowerCase().contains(".epub")) {
			fileUrl = fileUrl + "." + bookDownload.getFileType().toLowerCase();
		}

		// The full path is stored on the record, and handler later reads it back to open the file.
		String fileName = FileUtil.getDownloadDir() + "/" + fileUrl;
		bookDownload.setFilePath(fileName);

		downloadManager = DownloadService.getDownloadManager(MyApplication.getInstance());
		// If any entry is already LOADING, nothing is added and nothing is reported. The fields
		// set above are not rolled back.
		if (!hasActiveDownload(downloadManager)) {
			if (callBack == null) {
				callBack = createCallBack();
			}
			try {
				// A DbException is only logged, so the user gets no dialog or notification for it.
				downloadManager.addNewDownload(bookDownload.getUrl(), fileUrl, bookDownload.getFilePath(), false,
						false, callBack);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private RequestCallBack<File> createCallBack() {
		return new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				LogUtils.e("getRequestCallBack onStart");
				// These must run before the first progress or result event, because those events
				// use notificationManager, notificationBuilder and progressDialog.
				showStartNotification();
				showProgressDialog();

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("getRequestCallBack onLoading");
				if (isUploading) {
					LogUtils.e("upload: " + current + "/" + total);
				} else {
					// Multiplying before dividing keeps precision: 300 of 1200 bytes gives 30000 /
					// 1200 = 25.
					LogUtils.e("reply: " + 100 * current / total);
				}
				updateProgressDialog(current, total);
				updateNotificationProgress(total, current);
			}

			@Override
			public void onSuccess(final ResponseInfo<File> responseInfo) {
				LogUtils.e(responseInfo.result.toString());
				// what 0 means completed and what 1 means failed. handler does the UI work in both
				// cases.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + msg);
				Log.i("999", "error = " + error.getExceptionCode() + " ;message = " + msg);
				// 416 is HTTP Range Not Satisfiable, so it goes down the same path as onSuccess.
				if (416 == error.getExceptionCode()) {
					// 表示已经下载完成状态,表示已经下载完成了
					Message message = handler.obtainMessage();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		};
	}

	public boolean isDownloading() {
		if (null == downloadManager)
			return false;
		else
			return hasActiveDownload(downloadManager);
	}

	private boolean hasActiveDownload(DownloadManager downloadManager) {
		// Entries are checked by index, and null entries are skipped. The first LOADING entry
		// gives true.
		if (downloadManager.getDownloadInfoListCount() > 0) {
			for (int i = 0; i < downloadManager.getDownloadInfoListCount(); i++) {
				if (downloadManager.getDownloadInfo(i) != null) {
					if (downloadManager.getDownloadInfo(i).getState() == HttpHandler.State.LOADING) {
						LogUtils.e("isAlreadyDownloading true");
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	private void showStartNotification() {

		// Every notify in this class uses id 0, so each new state replaces the one before it
		// rather than stacking.
		notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);

		intent = new Intent(MyApplication.getInstance(), MainActivity.class);
		pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder = new NotificationCompat.Builder(MyApplication.getInstance())
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle("开始下载:" + bookName)
				.setContentIntent(pendingIntent);
		notification = notificationBuilder.build();
		notificationManager.notify(0, notificationBuilder.build());
	}

	private void updateNotificationProgress(long total, long current) {
		
		int percent = (int) (100 * current / total);
		LogUtils.e("percent =" + percent + "," + current + "/" + total);
		intent = new Intent(MyApplication.getInstance(), MainActivity.class);
		pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Shows a determinate bar on a 0 to 100 scale, with the title switched from starting to
		// downloading.
		notificationBuilder.setContentTitle("正在下载: " + bookName).setProgress(100, percent, false)
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent);
		notificationManager.notify(0, notificationBuilder.build());
	}

	// 弹出下载窗口
	private void showProgressDialog() {
		// context comes from the latest downloadBook call. Showing a dialog needs an Activity
		// context.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("下载中...");
		progressDialog.show();
	}

	// 更新下载窗口的进度
	private void updateProgressDialog(long current, long total) {
		// Max and progress are raw byte counts. The number text replaces the default count with
		// megabytes, so 1572864 of 3145728 bytes shows "1.50 MB/3.00 MB".
		progressDialog.setMax((int) total);
		progressDialog.setProgress((int) current);
		float float_all = (float) ((double) total / 1024 / 1024);
		float float_per = (float) ((double) current / 1024 / 1024);
		LogUtils.i("float_all="+float_all);
		LogUtils.i("float_per="+float_per);
		progressDialog.setProgressNumberFormat(String.format("%.2f MB/%.2f MB", float_per, float_all));
	}

	// 下载完成，消失窗口
	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * This Handler uses the looper of the thread that first builds the singleton.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtils.e("下载完成,点击安装。");
				dismissProgressDialog();
				// Must run before openBook and the intent extras, because it may rename the file
				// and update the path, name and type.
				ensureFileExtension(bookDownload.getFilePath());
				// The reader opens right away. The notification built below lets the user reopen
				// it later.
				openBook(bookDownload.getFileType(), bookDownload);
				// For any type other than epub or pdf, intent stays as the MainActivity intent
				// from the last progress update, and the extras go onto that.
				if ("epub".equals(bookDownload.getFileType())) {
					intent = new Intent(context, EpubReadActivity.class);
				} else if ("pdf".equals(bookDownload.getFileType())) {
					intent = new Intent(context, CurlActivity.class);
				}
				
				intent.putExtra("FILE_PATH", bookDownload.getFilePath());
				intent.putExtra("TYPE", bookDownload.getFileType());
				intent.putExtra("BOOKID", bookDownload.getBookid());
				intent.putExtra("NAME", bookDownload.getName());
				intent.putExtra("AUTHOR", author);
				intent.putExtra("IMG_URL", coverUrl);
				// FLAG_UPDATE_CURRENT replaces the extras on the existing request-code-0
				// PendingIntent.
				pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND;
				notificationBuilder.setContentTitle(bookName).setContentText("下载完成,点击阅读")
						.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent);
				notificationManager.notify(0, notificationBuilder.build());

				try {
					// Saving this row is what lets a later downloadBook for the same bookid open
					// the file without downloading. Save errors are ignored.
					MyApplication.getInstance().getDbUtils()
							.save(bookDownload);
				} catch (Exception e) {
				}

				// bookType here is the bookType argument from downloadBook.
				if(!TextUtils.isEmpty(bookType)){
					// 保存到本地数据库
					try {
						MyApplication.getInstance().getDbUtils().save(bookDownloadBean);
					} catch (Exception e) {
					}
				}
				break;
			case 1:
				LogUtils.e("下载失败");
				// No row is saved here, so asking for the same bookid again starts a fresh
				// download.
				dismissProgressDialog();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationBuilder.setContentTitle(bookName).setContentText("下载失败，请重新下载")
						.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent);
				notificationManager.notify(0, notificationBuilder.setAutoCancel(true).build());
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The extension is the text after the last dot. It is empty only when the path ends in a dot.
	 * With no dot at all, lastIndexOf gives -1 and ext becomes the whole path, so nothing is
	 * renamed. Example: "/d/book." has an empty ext; if its signature matches pdf, the file is
	 * renamed to "/d/book.pdf". Returns the appended extension, or null when nothing changed.
	 */
	private String ensureFileExtension(String filepath)
	{
		String ext = filepath.substring(filepath.lastIndexOf(".")+1, filepath.length());
		
		if(ext == null || TextUtils.isEmpty(ext))
		{
			ext = FileTypeUtils.getFileType(filepath);
			if(ext == null || ext.isEmpty())
			{
				// Falls back to epub only when the signature matches no known key. A zip or rar
				// signature yields that name instead.
				ext = "epub";
			}
			
			File file = new File(filepath);
			file.renameTo(new File(filepath+ext));
			bookDownload.setFilePath(filepath+ext);
			// The name gets a dot added because, unlike the path, it does not end in one.
			bookDownload.setName(bookDownload.getName()+"."+ext);
			bookDownload.setFileType(ext);
		}
		else
		{
			ext = null;
		}
		
		return ext;
	}
	
	/**
	 * The first parameter picks the reader, and any type other than pdf or epub does nothing. The
	 * pdf check calls equals on bookType, so a null type throws there. The PDF intent starts at
	 * PAGE 0 and has no TYPE extra.
	 */
	private void openBook(String bookType,BookDownload bookDownload)
	{
		if (bookType.equals("pdf")) {
			Intent intent = new Intent(context, CurlActivity.class);
			intent.putExtra("FILE_PATH", bookDownload.getFilePath());
			intent.putExtra("BOOKID", bookDownload.getBookid());
			intent.putExtra("NAME", bookDownload.getName());
			intent.putExtra("AUTHOR", author);
			intent.putExtra("IMG_URL", coverUrl);
			intent.putExtra("PAGE", 0);
			context.startActivity(intent);
		} else if ("epub".equals(bookType)) {
			Intent intent = new Intent(context, EpubReadActivity.class);
			intent.putExtra("FILE_PATH", bookDownload.getFilePath());
			intent.putExtra("TYPE", bookDownload.getFileType());
			intent.putExtra("BOOKID", bookDownload.getBookid());
			intent.putExtra("NAME", bookDownload.getName());
			intent.putExtra("AUTHOR", author);
			intent.putExtra("IMG_URL", coverUrl);
			context.startActivity(intent);
		}
		
	}

}
