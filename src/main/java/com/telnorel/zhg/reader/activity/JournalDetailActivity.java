/*
 * Shows one magazine edition. The screen fetches the edition by id, fills the header views, then
 * sends three more requests: one for the recent-editions grid and one each for the collect and
 * follow states. The edition arrives either as a serialized Magazine in the "magazine" extra or as
 * a plain "Id" extra; either way loadEdition refetches it, and populateViews copies the result
 * into fields and views. The collected and followed flags mirror the server state and flip only
 * after a toggle request reports status "1". Tapping a grid cell calls loadEdition again, so the
 * same screen is reused for another edition.
 */
package com.telnorel.zhg.reader.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.models.JsonResultCollect;
import com.telnorel.zhg.reader.models.JsonResultGetMagazineHistory;
import com.telnorel.zhg.reader.models.JsonResultIsCollect;
import com.telnorel.zhg.reader.models.JsonResultIsFollow;
import com.telnorel.zhg.reader.models.JsonResultMaganizeEdition;
import com.telnorel.zhg.reader.models.Magazine;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.DownloadUtil;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.RequestHelper;
import com.telnorel.zhg.reader.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class JournalDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Null until populateViews runs, so the guards in onClick ignore collect, download and follow
	 * taps until an edition has loaded.
	 */
	private Magazine.TheMagazineBean theMagazine;
	private String title;
	private String name;
	private String date;
	private String edition;
	private String description;
	private String typeName;
	private String cover;
	private String magazineId;
	private String theMagazineId;
	@ViewInject(R.id.tv_title)
	TextView titleView;
	@ViewInject(R.id.right_button)
	ImageView rightButton;
	@ViewInject(R.id.gridView_all)
	GridView gridView;
	@ViewInject(R.id.iv_cover)
	ImageView coverView;
	@ViewInject(R.id.tv_name)
	TextView nameView;
	@ViewInject(R.id.tv_type_name)
	TextView typeNameView;
	@ViewInject(R.id.tv_date)
	TextView dateView;
	@ViewInject(R.id.tv_description)
	TextView descriptionView;
	@ViewInject(R.id.tv_isCollect)
	TextView collectView;
	@ViewInject(R.id.tv_isFollow)
	TextView followView;
	@ViewInject(R.id.invest_back_)
	ImageView backButton;
	@ViewInject(R.id.tv_download)
	TextView downloadView;
	@ViewInject(R.id.tv_no_data)
	TextView noDataView;
	/**
	 * 1 when the edition is collected, otherwise 0; it stays at the default 0 until
	 * loadCollectStatus answers, so a tap before then sends the save request.
	 */
	int collected;
	/**
	 * Same 0/1 scheme as collected, filled by loadFollowStatus and flipped by toggleFollow.
	 */
	int followed;
	private Context context;
	/**
	 * Starts as the copy passed in the intent and is replaced by each loadEdition response,
	 * including those started from grid taps.
	 */
	Magazine magazine;
	private String sourceTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_detail);
		ViewUtils.inject(this);
		context = this;
		rightButton.setVisibility(View.GONE);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Only getSerializableExtra is read from the intent, but the extras check keeps magazine
		// null when nothing was passed, which sends control to the "Id" fallback below.
		if (extras != null) {
			magazine = (Magazine) intent.getSerializableExtra("magazine");

			sourceTag = extras.getString("SOURCE_TAG");
		}
		// A passed Magazine with an empty id loads nothing and leaves journalId null.
		if (magazine != null) {
			if (!TextUtils.isEmpty(magazine.getId())) {
				journalId = magazine.getId();
				loadEdition(magazine.getId());
			}

		} else {
			journalId = intent.getStringExtra("Id");
			if (!TextUtils.isEmpty(journalId)) {
				loadEdition(journalId);
			}
		}

		rightButton.setOnClickListener(this);
		downloadView.setOnClickListener(this);
		collectView.setOnClickListener(this);
		followView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The adapter is attached while magazines is still empty; loadRecentEditions fills the
		// list later and notifies it.
		gridView.setAdapter(adapter);

		BookDownload downloadBook = null;
		// Looks for a local BookDownload row whose bookid matches journalId; any exception is
		// swallowed, leaving downloadBook null and the download label unchanged.
		try {
			downloadBook = MyApplication
					.getInstance()
					.getDbUtils()
					.findFirst(
							Selector.from(BookDownload.class).where("bookid",
									"=", journalId));
		} catch (Exception e) {
		}
		if (downloadBook != null) { // 图书已下载
			downloadView.setText("点击阅读");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These need the edition loaded (populateViews sets theMagazine).
		case R.id.tv_isCollect:
			if (theMagazine != null) toggleCollect();
			break;
		case R.id.tv_download:
			if (theMagazine != null) requestDownloadPermission();
			break;
		case R.id.tv_isFollow:
			if (theMagazine != null) toggleFollow();
			break;
		case R.id.invest_back_:
			finish();
			break;
		}
	}

	private void requestDownloadPermission() {
		// Asks for both storage permissions with a rationale text and request code 100; on grant
		// the current magazine is downloaded, on denial a long toast is shown.
		requestPermissionsWithListener("保存文件需要该权限", new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionsResultListener() {
			@Override
			public void onPermissionGranted() {
				startDownload(magazine);
			}

			@Override
			public void onPermissionDenied() {
				Toast.makeText(JournalDetailActivity.this, "拒绝申请权限", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Gathers the download arguments from the edition: a single-space content, type "pdf" and
	 * content label "period" are fixed values.
	 */
	private void startDownload(Magazine magazine){


		// Concatenating with "" turns the id into a String.
		String id = magazine.getId() + "";
		String url = RequestHelper.getInstance().getMagazineDownloadUrl(id);
		String content = " ";
		String type = "pdf";

		// The title comes from the parent magazine's name, not from the edition.
		String title = magazine.getTheMagazine().getName();
		// The edition id serves as bookid, the same key onCreate queries in BookDownload to decide
		// the download label.
		String bookid = id;
		String cover = magazine.getCover();
		String contentLabel = "period";




		DownloadUtil.getInstance().downloadBook(this, url, title, bookid, type, content, cover, contentLabel);

	}

	/**
	 * Set only in onCreate, so grid taps that load another edition do not change it or the
	 * download label.
	 */
	String journalId = null;

	/**
	 * Expects magazine to be non-null, with a non-null parent magazine and at least one type. It
	 * runs inside loadEdition's try block, so an exception here is reported by that toast.
	 */
	private void populateViews() {
		theMagazine = magazine.getTheMagazine();
		title = theMagazine.getName();
		name = theMagazine.getName();
		date = magazine.getDate();
		edition = magazine.getEdition();
		description = theMagazine.getDescription();
		// Only the first type's name is shown.
		typeName = theMagazine.getTypes().get(0).getTypeName();
		cover = magazine.getCover();
		// Must be assigned before loadRecentEditions runs, because that request reads this field.
		magazineId = magazine.getId();
		theMagazineId = theMagazine.getId();
		// Empty values get a placeholder so text left from a previously shown edition is
		// overwritten when a grid tap reloads the screen.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setText(" ");
		}

		if (!TextUtils.isEmpty(name)) {
			nameView.setText(name);
		} else {
			nameView.setText(" ");
		}

		if (!TextUtils.isEmpty(edition)) {
			// The date view shows the edition string, not the date field.
			dateView.setText(edition);
		} else {
			dateView.setText(" ");
		}

		if (!TextUtils.isEmpty(description)) {
			descriptionView.setText(description);
		} else {
			descriptionView.setText("暂无");
		}

		if (!TextUtils.isEmpty(typeName)) {
			typeNameView.setText(typeName);
		} else {
			typeNameView.setText("未知");
		}

		// With an empty cover the image view keeps whatever it showed before.
		if (!TextUtils.isEmpty(cover)) {
			BitmapLoadUtil.displayImage(magazine.getCover(), coverView);
		}

		// The three requests are independent and their callbacks may arrive in any order.
		loadRecentEditions();
		loadCollectStatus(); // 加载收藏状态
		loadFollowStatus(); // 加载关注状态
	}

	/**
	 * Backing list read by MyBaseAdapter; only loadRecentEditions changes it.
	 */
	List<Magazine> magazines = new ArrayList<>();
	MyBaseAdapter adapter = new MyBaseAdapter();

	/**
	 * Shows a loading dialog that both callbacks dismiss. On success the response is parsed into
	 * magazine and, if present, populateViews fills the screen; empty bodies, null data and parse
	 * errors each end in a toast.
	 */
	public void loadEdition(String magazineid) {
		LoadDialog.show(this, "正在获取期刊内容");
		RequestHelper.getInstance().getMagazineEditionMsg(this, magazineid,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.showToast(JournalDetailActivity.this,
								getResources().getString(
										R.string.network_failure), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadDialog.dismissDialog();
						LogUtils.i("maganizeEdition : " + responseInfo.result);
						if (responseInfo != null) {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								try {
									JsonResultMaganizeEdition jsonResult = JSON
											.parseObject(
													responseInfo.result,
													JsonResultMaganizeEdition.class);
									magazine = jsonResult.getData();
									if (magazine != null) {
										populateViews();
									} else {
										ToastHelper.showToast(
												JournalDetailActivity.this,
												"数据为空",
												Toast.LENGTH_SHORT);
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastHelper.showToast(
											JournalDetailActivity.this, "数据格式出错",
											Toast.LENGTH_SHORT);
								}
							} else {
								ToastHelper.showToast(
										JournalDetailActivity.this, getResources()
												.getString(R.string.network_failure),
										Toast.LENGTH_SHORT);
							}

						}
					}
				});
	}

	// 加载最近阅读
	public void loadRecentEditions() {

		// Fetches the edition history for magazineId. A non-empty list replaces the grid contents,
		// while an empty one hides the grid and shows noDataView.
		RequestHelper.getInstance().getMagazineHistoryMsg(this, magazineId,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.showToast(JournalDetailActivity.this,
								getResources().getString(
										R.string.network_failure), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.i("GetMagazineHistory : "
								+ responseInfo.result);
						if (responseInfo != null) {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								try {
									JsonResultGetMagazineHistory jsonResult = JSON
											.parseObject(
													responseInfo.result,
													JsonResultGetMagazineHistory.class);
									List<Magazine> result = jsonResult
											.getData().getResult();
									if (result != null && result.size() > 0) {
										gridView.setVisibility(View.VISIBLE);
										// Clearing before addAll keeps only the latest response in
										// the grid.
										magazines.clear();
										magazines.addAll(result);
										adapter.notifyDataSetChanged();
									} else {
										gridView.setVisibility(View.GONE);
										noDataView.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastHelper.showToast(
											JournalDetailActivity.this, "数据格式出错",
											Toast.LENGTH_SHORT);
								}
							} else {
								ToastHelper.showToast(
										JournalDetailActivity.this, getResources()
												.getString(R.string.network_failure),
										Toast.LENGTH_SHORT);
							}
						}
					}
				});

	}

	/**
	 * Collect state is keyed by the edition id, while follow state uses the parent magazine's id.
	 */
	public void loadCollectStatus() {
		// 是否收藏期刊
		RequestHelper.getInstance().isCollectMagazine(this, magazine.getId(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.showToast(JournalDetailActivity.this,
								getResources().getString(
										R.string.network_failure), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.i("IsCollectMagazine : "
								+ responseInfo.result);
						if (responseInfo != null) {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								try {
									JsonResultIsCollect jsonResult = JSON
											.parseObject(
													responseInfo.result,
													JsonResultIsCollect.class);
									// Comparing with "1".equals avoids a null check on the flag;
									// any other value, null included, counts as not collected.
									if ("1".equals(jsonResult.getData().getIsCollect())) {
										collectView.setText("已收藏");
										collected = 1;
									} else {
										collectView.setText("收藏");
										collected = 0;
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastHelper.showToast(
											JournalDetailActivity.this, "数据格式出错",
											Toast.LENGTH_SHORT);
								}
							} else {
								ToastHelper.showToast(
										JournalDetailActivity.this, getResources()
												.getString(R.string.network_failure),
										Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}

	// 点击收藏
	public void toggleCollect() {
		// saveCancel is 1 when the edition is currently collected and 0 otherwise. For example,
		// with collected 0 it sends 0, and a status "1" reply sets collected to 1 and switches the
		// label.
		String msg = "";
		int saveCancel = 1;
		if (collected == 1) {
			// 取消收藏
			msg = "正在取消收藏";
			saveCancel = 1;
			LoadDialog.show(this, msg);
		} else {
			// 收藏
			msg = "正在收藏";
			saveCancel = 0;
			LoadDialog.show(this, msg);
		}
		RequestHelper.getInstance().collectMagazine(this, magazine.getId(),
				saveCancel, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.showToast(JournalDetailActivity.this,
								getResources().getString(
										R.string.network_failure), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadDialog.dismissDialog();
						LogUtils.i("CollectMagazine : " + responseInfo.result);
						if (responseInfo != null) {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								try {
									JsonResultCollect jsonResult = JSON
											.parseObject(responseInfo.result,
													JsonResultCollect.class);
									String status = jsonResult.getStatus();
									// Local state flips only on status "1"; any other status shows
									// a toast and leaves collected and the label unchanged.
									if ("1".equals(status)) {
										if (collected == 1) {
											collected = 0;
											collectView.setText("收藏");
										} else {
											collected = 1;
											collectView.setText("已收藏");
										}
									} else {
										ToastHelper.showToast(
												JournalDetailActivity.this,
												"数据格式出错",
												Toast.LENGTH_SHORT);
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastHelper.showToast(
											JournalDetailActivity.this, "数据格式出错",
											Toast.LENGTH_SHORT);
								}
							} else {
								ToastHelper.showToast(
										JournalDetailActivity.this, getResources()
												.getString(R.string.network_failure),
										Toast.LENGTH_SHORT);
							}

						}
					}
				});

	}

	// 加载关注状态
	public void loadFollowStatus() {
		// Queries by the parent magazine's id, so the follow state applies to the magazine as a
		// whole rather than to this edition.
		RequestHelper.getInstance().isFollowMagazine(this,
				magazine.getTheMagazine().getId(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.showToast(JournalDetailActivity.this,
								getResources().getString(
										R.string.network_failure), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.i("IsFollowMagazine : "
								+ responseInfo.result);
						if (responseInfo != null) {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								try {
									JsonResultIsFollow jsonResult = JSON
											.parseObject(responseInfo.result,
													JsonResultIsFollow.class);
									// As with collect, only the exact string "1" marks the
									// magazine as followed.
									if ("1".equals(jsonResult.getData().getIsFollow())) {
										followView.setText("已关注");
										followed = 1;
									} else {
										followView.setText("关注");
										followed = 0;
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastHelper.showToast(
											JournalDetailActivity.this, "数据格式出错",
											Toast.LENGTH_SHORT);
								}
							} else {
								ToastHelper.showToast(
										JournalDetailActivity.this, getResources()
												.getString(R.string.network_failure),
										Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}

	// 点击关注
	public void toggleFollow() {
		// Same scheme as toggleCollect: it sends 1 to cancel when followed is 1 and 0 otherwise.
		String msg = "";
		int saveCancel = 1;
		if (followed == 1) {
			msg = "正在取消关注";
			saveCancel = 1;
			LoadDialog.show(this, msg);
		} else {
			msg = "正在关注";
			saveCancel = 0;
			LoadDialog.show(this, msg);
		}
		RequestHelper.getInstance().followMagazine(this,
				magazine.getTheMagazine().getId(), saveCancel,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.showToast(JournalDetailActivity.this,
								getResources().getString(
										R.string.network_failure), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadDialog.dismissDialog();
						LogUtils.i("FollowMagazine : " + responseInfo.result);
						if (responseInfo != null) {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								try {
									// The reply is parsed with JsonResultCollect because only its
									// status is read.
									JsonResultCollect jsonResult = JSON
											.parseObject(responseInfo.result,
													JsonResultCollect.class);
									String status = jsonResult.getStatus();
									// followed and its label change only on status "1".
									if ("1".equals(status)) {
										if (followed == 1) {
											followed = 0;
											followView.setText("关注");
										} else {
											followed = 1;
											followView.setText("已关注");
										}
									} else {
										ToastHelper.showToast(
												JournalDetailActivity.this,
												"数据格式出错",
												Toast.LENGTH_SHORT);
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastHelper.showToast(
											JournalDetailActivity.this, "数据格式出错",
											Toast.LENGTH_SHORT);
								}
							} else {
								ToastHelper.showToast(
										JournalDetailActivity.this, getResources()
												.getString(R.string.network_failure),
										Toast.LENGTH_SHORT);
							}

						}
					}
				});
	}

	/**
	 * Binds the outer magazines list to the grid, one cell per edition showing its cover and
	 * edition string.
	 */
	class MyBaseAdapter extends BaseAdapter {

		/**
		 * A single holder shared by all rows and reassigned on every getView call; it is read only
		 * within that call.
		 */
		public ViewHolder holder = null;

		@Override
		public int getCount() {
			return magazines.size();
		}

		@Override
		public Object getItem(int position) {
			return getMagazineAt(position);
		}

		public Magazine getMagazineAt(int position) {
			return magazines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(JournalDetailActivity.this,
						R.layout.item_journ_detail, null);
				holder.coverView = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				// The date view is made visible once, when the row is inflated; recycled rows keep
				// that state.
				convertView.findViewById(R.id.tv_date).setVisibility(
						View.VISIBLE);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listener below can capture it.
			final Magazine magazine = getMagazineAt(position);
			MyApplication.getInstance().loadImage(magazine.getCover(),
					holder.coverView);
			holder.dateView.setText(magazine.getEdition());
			// The listener is set again on every bind, so a recycled row opens the edition at its
			// current position and not the one it was first inflated for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadEdition(magazine.getId());
				}
			});
			return convertView;
		}

		/**
		 * Caches the two child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView coverView;
			TextView dateView;
		}
	}
}
