/*
 * Reads saved search keywords from the app-private file keywords.txt and shows each one as a
 * tappable grey tag in a flow layout. Keywords are loaded in onViewCreated before the views are
 * built, because showKeywords reads the keywords field. Taps on a tag and on the clear button go
 * to listeners the host sets through the two setters; both are optional and checked for null
 * before use.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.view.FlowLayout;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录界面
 */
public class SearchHistoryFragment extends Fragment {
    private Context context;

    /**
     * Null until a read of the history file succeeds; then holds the file text split on '#'.
     */
    private String[] keywords;
    private List<Object> historyItems;
    private FlowLayout flowLayout;

    private ImageView clearButton;

    private OnCleanHistoryListener cleanListener;

    private OnKeywordClickListener keywordClickListener;

    /**
     * 清除历史记录回调接口
     */
    public interface OnCleanHistoryListener {
        /**
         * Called after the history file is deleted; this fragment always passes an empty string.
         */
        void onCleanHistory(String newKeyword);
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keywords = loadKeywords();
        initViews(view);
    }

    private void initViews(View view) {
        flowLayout = (FlowLayout) view.findViewById(R.id.flowlayout_search_history);
        clearButton = (ImageView) view.findViewById(R.id.iv_del);
        // Deletes the file, tells the listener, then removes the tags on screen; the keywords
        // field still holds the old values afterwards.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                if (cleanListener != null){
                    cleanListener.onCleanHistory("");
                }
                flowLayout.removeAllViews();
                flowLayout.requestLayout();
            }
        });
        showKeywords();
    }

    /**
     * 显示搜索记录，单纯的给TextView设置关键词，然后加入到Flowlayout布局中去，每个TextView的LayoutParams是关键点
     */
    private void showKeywords() {
        historyItems = new ArrayList<>();
        // One LayoutParams object is shared by every tag; setMargins writes the same values on
        // each pass, so every tag gets 15-pixel margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null or empty keyword array leaves the flow layout empty.
        if (null != keywords && keywords.length>0) {
            for (int i = 0; i < keywords.length; i++) {
                TextView tv = new TextView(context);
                // Copied into a final local so each tag's listener reports its own keyword.
                final String keyword = keywords[i];
                params.setMargins(15, 15, 15, 15);
                tv.setLayoutParams(params);
                tv.setBackgroundColor(Color.rgb(230,230,230));
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(14);
                tv.setPadding(20, 20, 20, 20);
                tv.setText(keyword);
                flowLayout.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keywordClickListener != null){
                            keywordClickListener.onKeywordClick(keyword);
                        }
                    }
                });
            }
        }
    }


    /**
     * 读取搜索历史记录关键词
     */
    private String[] loadKeywords() {
        try {
            FileInputStream fis = context.openFileInput("keywords.txt");
            byte[] bys = new byte[fis.available()];
            fis.read(bys);
            String msg = new String(bys, "UTF-8");
            // For example, file text "java#android#" gives ["java", "android"] because split drops
            // trailing empty strings, while an empty file gives one empty keyword and so one blank
            // tag.
            keywords = msg.split("#");
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keywords;
    }


    /**
     * 清空搜索历史记录
     */
    public void clearHistory(){
        // Removes only the file in app-private storage; the tags on screen are cleared by the
        // caller.
        context.deleteFile("keywords.txt");
    }

    public void setOnCleanHistoryListener(OnCleanHistoryListener onCleanHistoryListener){
        this.cleanListener = onCleanHistoryListener;
    }

    public void setOnKeywordClickListener(OnKeywordClickListener onKeywordClickListener){
        this.keywordClickListener = onKeywordClickListener;
    }
}
