/*
 * A LinearLayout that fills BookHolderView rows from a list of BookBean items. It also calls the
 * onTouchDown hook on each ACTION_DOWN before the normal touch handling runs.
 */
package com.bratevel.common.epub.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.com.afinal.init.AFinalUtil;

import java.util.List;

public class EpubEndView extends LinearLayout {

	private List<BookHolderView> holders;

	/**
	 * An empty hook for subclasses, run on every ACTION_DOWN.
	 */
	protected void onTouchDown() {
	}

	class BookHolderView {
		View root;
		ImageView cover;
		TextView title;
		TextView author;
		String bookId;
	}

	class BookBean {
		public String id;
		public String coverUrl;
		public String title;
		public String author;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			onTouchDown();
		}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Every holder is shown first; holders past the book count are then hidden, and the first
	 * min(books, holders) are filled. With 4 holders and 2 books, holders 3 and 2 become INVISIBLE
	 * but keep their space, while holders 0 and 1 show the books.
	 */
	private void setDatas(List<BookBean> books) {
		// 默认全部显示出来
		for (BookHolderView holder : holders) {
			holder.root.setVisibility(View.VISIBLE);
		}
		int bookSize = books.size();
		int holderSize = holders.size();
		if (holderSize > bookSize) {
			for (int i = holderSize - 1; i > bookSize - 1; i--) {
				holders.get(i).root.setVisibility(View.INVISIBLE);
			}
		}
		int count = Math.min(bookSize, holderSize);
		for (int i = 0; i < count; i++) {
			BookBean book = books.get(i);
			BookHolderView holder = holders.get(i);
			// The book id is stored both as the row's tag and in the holder.
			holder.root.setTag(book.id);
			AFinalUtil.displayImage(book.coverUrl, holder.cover);
			holder.title.setText(book.title);
			holder.author.setText(book.author);
			holder.bookId = book.id;
		}
	}

	protected EpubEndView() {
		super(null);
	}
}
