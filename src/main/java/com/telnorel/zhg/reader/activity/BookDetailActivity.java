/*
 * Shows one book's details, whether it is collected, and the first page of its comments, and lets
 * the user collect or uncollect the book and download it. onCreate gets the book in one of two
 * ways: as a whole object in the "book" extra, which fills the views at once, or as an "Id" extra,
 * which loadBookInfo must fetch first. Both paths then run bindBookInfo, loadCollectState and
 * loadComments in that order. The network callbacks update the shared fields book, bookId,
 * collectState and fileType, and the click handlers read them. The local download table decides
 * the download button's label.
 */
package com.telnorel.zhg.reader.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.telnorel.zhg.reader.models.Book;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.models.JsonResultBookComments;
import com.telnorel.zhg.reader.models.JsonResultBookInfo;
import com.telnorel.zhg.reader.models.JsonResultCollect;
import com.telnorel.zhg.reader.models.JsonResultIsCollect;
import com.telnorel.zhg.reader.runtimepermission.PermissionsResultListener;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;
import com.telnorel.zhg.reader.util.DownloadUtil;
import com.telnorel.zhg.reader.util.LoadDialog;
import com.telnorel.zhg.reader.util.RequestHelper;
import com.telnorel.zhg.reader.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the passed book, or else from the "Id" extra. It keys the server calls and also
     * the local download lookup at the end of onCreate.
     */
    String bookId = null;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.right_button)
    ImageView rightButton;
    @ViewInject(R.id.yylt_reply)
    LinearLayout replyContainer;
    @ViewInject(R.id.invest_back_)
    ImageView backButton;

    @ViewInject(R.id.iv_cover)
    ImageView coverImage;
    @ViewInject(R.id.tv_name)
    TextView nameText;
    @ViewInject(R.id.tv_type_name)
    TextView typeNameText;
    @ViewInject(R.id.tv_date)
    TextView dateText;
    @ViewInject(R.id.tv_description)
    TextView descriptionText;
    @ViewInject(R.id.tv_download)
    TextView downloadText;
    @ViewInject(R.id.tv_isCollect)
    TextView collectText;
    @ViewInject(R.id.tv_all_comment)
    TextView allCommentText;

    /**
     * Only loadCollectState and toggleCollect set this. Until the state response arrives it keeps
     * Java's default 0, so a collect tap before then is sent as a collect request (flag 0).
     */
    int collectState; //1:已收藏   0:未收藏
    Book book;
    /**
     * Filled once by loadComments, after onCreate has cleared it.
     */
    List<JsonResultBookComments.Data.CommentsBean> comments = new ArrayList<>();
    private String coverUrl;
    /**
     * Starts as the "FILETYPE" extra. bindBookInfo overwrites it when the book file ends in
     * ".epub" or ".pdf", and downloadBook passes on whatever value remains.
     */
    private String fileType;
    private String sourceTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        ViewUtils.inject(this);

        rightButton.setVisibility(View.GONE);
        Intent thisIntent = getIntent();
        Bundle intentBundle = thisIntent.getExtras();
        // If there are no extras, book stays null and the else branch below reads "Id". If that is
        // also null or empty, no request is made and the views keep their layout defaults.
        if (intentBundle != null) {
            book = (Book) thisIntent.getSerializableExtra("book");
            sourceTag = intentBundle.getString("SOURCE_TAG");
            fileType = intentBundle.getString("FILETYPE");
        }

        comments.clear();
        if (book != null) {
            bookId = book.getId();
            bindBookInfo();
            loadCollectState();
            loadComments();
        } else {
            // Only an id arrived, so the details must be fetched before anything can be bound. In
            // contrast, BookListByTypeActivity passes the whole Book.
            bookId = thisIntent.getStringExtra("Id");
            if (!TextUtils.isEmpty(bookId))
                loadBookInfo(bookId);
        }
        rightButton.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Looks up a locally recorded download by book id. If one exists, only the button label
        // changes; a tap still goes through the permission request and downloadBook. Any failure
        // of the query leaves the label as it is.
        BookDownload bookDown = null;
        try {
            bookDown = MyApplication.getInstance().getDbUtils()
                    .findFirst(Selector.from(BookDownload.class).where("bookid", "=", bookId));

        } catch (Exception ex) {
            // treated as not downloaded
        }
        if (bookDown != null) {
            downloadText.setText("点击阅读");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_isCollect:
                // Toggles the collect state on the server; see toggleCollect. Needs the book loaded.
                if (book != null) toggleCollect();
                break;
            case R.id.tv_download:
                // Downloading starts only after both storage permissions are granted. 100 is the
                // request code passed with them. Needs the book loaded.
                if (book != null) requestDownloadPermission();
                break;
            case R.id.invest_back_:
                finish();
                break;
        }
    }

    /**
     * requestPermissionsWithListener, from the base activity, is given a rationale string along
     * with the permissions. If they are denied, only a long toast appears and nothing is
     * downloaded.
     */
    private void requestDownloadPermission() {
        requestPermissionsWithListener("保存文件需要该权限",
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100, new PermissionsResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        downloadBook(book);
                    }

                    @Override
                    public void onPermissionDenied() {
                        Toast.makeText(BookDetailActivity.this, "拒绝申请权限", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 下载电子书
     */
    private void downloadBook(Book book) {
        // Builds the download URL from the id. It then hands DownloadUtil the name, author, cover,
        // the current fileType and the literal "book", so fileType must already come from the
        // intent or bindBookInfo.
        String id = book.getId() + "";
        String downloadUrl = RequestHelper.getInstance().getBookDownloadUrl(id);
        String fileName = book.getName();

        DownloadUtil.getInstance().downloadBook(this, downloadUrl, fileName, id, fileType, book.getAuthor(),
                book.getCover(), "book");
    }

    /**
     * 绑定电子书信息
     */
    private void bindBookInfo() {
        // Both onCreate and loadBookInfo's success callback call this, so it may rely only on the
        // book field.
        titleText.setText(book.getName());
        nameText.setText(book.getName());
        dateText.setText(book.getPublishDate());
        coverUrl = book.getCover();
        // The match is case-sensitive. "a.epub" gives "epub" and "a.pdf" gives "pdf", while
        // "a.EPUB" or "a.txt" leaves fileType as the intent set it.
        if (book.getFile().endsWith(".epub"))
            fileType = "epub";
        else if (book.getFile().endsWith(".pdf"))
            fileType = "pdf";
        // Shows the first category's name. A null or empty category list throws here, and the
        // catch blanks the label.
        try {
            typeNameText.setText(book.getCategories().get(0).getName());
        } catch (Exception ex) {
            typeNameText.setText("");
        }
        descriptionText.setText(book.getDescription());

        // BitmapLoadUtil loads coverUrl into the cover view.
        BitmapLoadUtil.displayImage(coverUrl, coverImage);
    }

    /**
     * 获取电子书信息
     *
     * @param id 电子书id
     */
    public void loadBookInfo(String id) {
        // Shows the progress dialog and fetches the book JSON for the id. On success it stores the
        // parsed data as the book, then chains the same three steps that onCreate runs for a
        // passed book. Every callback path dismisses the dialog. A failure message is toasted only
        // when it is non-empty.
        LoadDialog.show(BookDetailActivity.this, "正在获取内容");
        RequestHelper.getInstance().getBookInfo(BookDetailActivity.this, id, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                if (!TextUtils.isEmpty(msg))
                    ToastHelper.showToast(BookDetailActivity.this, msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LoadDialog.dismissDialog();
                LogUtils.i("GetBookInfoMsg : " + response.result);
                // An empty body is reported as a network failure and is not parsed.
                if (response == null || TextUtils.isEmpty(response.result)) {
                    ToastHelper.showToast(BookDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }

                try {
                    JsonResultBookInfo bookInfo = JSON.parseObject(response.result, JsonResultBookInfo.class);
                    // If the response carries no data, book stays null and nothing is bound or
                    // requested. The click handlers then ignore collect and download taps.
                    book = bookInfo.getData();
                    if (book != null) {
                        bindBookInfo();
                        loadCollectState();
                        loadComments();
                    }
                } catch (Exception ex) {
                    // Any parse or binding exception shows the data-format toast.
                    LoadDialog.dismissDialog();
                    ex.printStackTrace();
                    ToastHelper.showToast(BookDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Asks the server whether the current book is collected, then mirrors the answer in
     * collectState and in the collect label.
     */
    public void loadCollectState() {
        LoadDialog.show(BookDetailActivity.this, "正在获取内容");
        RequestHelper.getInstance().isCollectBook(BookDetailActivity.this, book.getId(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                if (!TextUtils.isEmpty(msg))
                    ToastHelper.showToast(BookDetailActivity.this, msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LoadDialog.dismissDialog();
                LogUtils.i("IsCollectBook : " + response.result);
                if (response == null || TextUtils.isEmpty(response.result)) {
                    ToastHelper.showToast(BookDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }

                try {
                    JsonResultIsCollect resultIsCollect = JSON.parseObject(response.result, JsonResultIsCollect.class);
                    String isCollectText = resultIsCollect.getData().getIsCollect();
                    // Only the exact string "1" counts as collected. "0", any other value or a
                    // null field gives the uncollected state. A missing data object throws and
                    // lands in the catch.
                    if ("1".equals(isCollectText)) {
                        collectText.setText("已收藏");
                        collectState = 1;
                    } else {
                        collectText.setText("收藏");
                        collectState = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.showToast(BookDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Sends flag 1 (cancel) when collectState is 1, and flag 0 (collect) otherwise. The local
     * state flips only after the server confirms.
     */
    public void toggleCollect() {
        int flag = 0;
        if (collectState == 1) {
            LoadDialog.show(BookDetailActivity.this, "正在取消收藏");
            flag = 1;
        } else {
            LoadDialog.show(BookDetailActivity.this, "正在收藏");
        }

        RequestHelper.getInstance().collectBook(BookDetailActivity.this, book.getId(), flag, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                if (!TextUtils.isEmpty(msg))
                    ToastHelper.showToast(BookDetailActivity.this, msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LoadDialog.dismissDialog();
                LogUtils.i("CollectBook : " + response.result);
                if (response == null || TextUtils.isEmpty(response.result)) {
                    ToastHelper.showToast(BookDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }

                try {
                    JsonResultCollect resultIsCollect = JSON.parseObject(response.result, JsonResultCollect.class);
                    String statusText = resultIsCollect.getStatus();

                    // Status "1" means the change succeeded, so state 1 becomes 0 with the plain
                    // label, and 0 becomes 1 with the collected label. Any other status shows the
                    // data-format toast and keeps the old state. A null status throws into the
                    // catch.
                    if (statusText.equals("1")) {
                        if (collectState == 1) {
                            collectState = 0;
                            collectText.setText("收藏");
                        } else {
                            collectState = 1;
                            collectText.setText("已收藏");
                        }
                    } else {
                        ToastHelper.showToast(BookDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.showToast(BookDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Requests comment page 1 only for the current book, appends the results to comments, then
     * renders them.
     */
    private void loadComments() {
        LoadDialog.show(BookDetailActivity.this, "正在获取评论内容");
        RequestHelper.getInstance().getBookComments(BookDetailActivity.this, book.getId(), 1, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                if (!TextUtils.isEmpty(msg))
                    ToastHelper.showToast(BookDetailActivity.this, msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LoadDialog.dismissDialog();
                LogUtils.i("GetBookComments : " + response.result);
                if (response == null || TextUtils.isEmpty(response.result)) {
                    ToastHelper.showToast(BookDetailActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    JsonResultBookComments commentResult = JSON.parseObject(response.result, JsonResultBookComments.class);
                    // Appends to the list instead of replacing it, relying on onCreate's clear.
                    // Missing data or a missing comments list throws, and the data-format toast
                    // appears.
                    comments.addAll(commentResult.getData().getComments());
                    showComments();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.showToast(BookDetailActivity.this, "数据格式出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * With no comments, the all-comments text shows a placeholder. Otherwise each comment inflates
     * one row and appends it to replyContainer, so calling this twice would add every row twice.
     */
    private void showComments() {
        if (comments.isEmpty()) {
            allCommentText.setText("暂无");
        }
        for (JsonResultBookComments.Data.CommentsBean comment : comments) {
            View view = View.inflate(this, R.layout.item_book_reply, null);
            ImageView userImage = (ImageView) view.findViewById(R.id.iv_image);
            TextView userName = (TextView) view.findViewById(R.id.tv_name);
            LinearLayout stars = (LinearLayout) view.findViewById(R.id.llyt_star);
            TextView commentContent = (TextView) view.findViewById(R.id.tv_comment);
            TextView commentTime = (TextView) view.findViewById(R.id.tv_date);
            TextView replyCount = (TextView) view.findViewById(R.id.tv_ReplyCount);
            TextView goodCount = (TextView) view.findViewById(R.id.tv_GoodCount);

            // Makes starNum star children visible. For example, 4 shows children 0 to 3, while 0
            // shows none.
            for (int i = 0; i < comment.getStarNum(); i++) {
                stars.getChildAt(i).setVisibility(View.VISIBLE);
            }
            commentContent.setText(comment.getComment());
            commentTime.setText(comment.getCreateTime());
            // The counts are numbers, so they are joined with "" to give setText a String. A bare
            // int would be read as a string resource id.
            replyCount.setText(comment.getReplyCount() + "");
            goodCount.setText(comment.getGoodCount() + "");
            replyContainer.addView(view);
        }
    }
}
