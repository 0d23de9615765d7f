/*
 * Receives a broadcast whose extras describe a finished reading session, copies them into a
 * HaveReadDBBean and saves it through the application's shared DbUtils, replacing any earlier row
 * with the same book name.
 */
package com.telnorel.zhg.reader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.HaveReadDBBean;

public class EpubReadFinishBroadcast extends BroadcastReceiver {
    private DbUtils dbUtils;
    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent must carry extras, since getExtras returns null otherwise and the reads below
        // would throw; a missing string key gives null and a missing int or long key gives 0.
        Bundle bundle = intent.getExtras();
        String bookName = bundle.getString("bookName");
        String author = bundle.getString("author");
        String coverImgPath = bundle.getString("coverImgURL");
        String readPercent = bundle.getString("readpercent");
        int noteCount = bundle.getInt("noteCount");
        long lastReadTime = bundle.getLong("lastReadTime");
        HaveReadDBBean bookModel = new HaveReadDBBean();
        bookModel.setBookName(bookName);
        bookModel.setAuthor(author);
        bookModel.setCoverImgPath(coverImgPath);
        bookModel.setReadpress(readPercent);
        bookModel.setNoteCount(noteCount);
        bookModel.setLastReadTime(lastReadTime);
        dbUtils = MyApplication.getInstance().getDbUtils();
        try {
            // Deleting by bookName before saving leaves one row per book, so reading the same book
            // again replaces its old progress rather than adding a second row.
            dbUtils.delete(HaveReadDBBean.class,WhereBuilder.b("bookName", "=", bookName));
            dbUtils.saveBindingId(bookModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
