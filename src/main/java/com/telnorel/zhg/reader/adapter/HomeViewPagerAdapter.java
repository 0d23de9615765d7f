/*
 * A PagerAdapter that shows carousel banners as full-size ImageViews and opens a screen chosen by
 * each carousel's type and by pageType when a banner is tapped. The pages are bare ImageViews.
 * destroyItem puts them into a pool that instantiateItem reuses before it creates new ones. When
 * looping is on and there are at least two carousels, the pager reports a large page count and
 * maps each position back to a carousel with a modulo. setCarousels does not notify the pager, so
 * callers refresh it themselves.
 */
package com.telnorel.zhg.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnorel.zhg.reader.activity.BookDetailActivity;
import com.telnorel.zhg.reader.activity.BookListByTypeActivity;
import com.telnorel.zhg.reader.activity.JournalDetailActivity;
import com.telnorel.zhg.reader.activity.PeriodicalListByTypeActivity;
import com.telnorel.zhg.reader.activity.SearchActivity;
import com.telnorel.zhg.reader.bean.BookHomePageRespone;
import com.telnorel.zhg.reader.util.BitmapLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {

    /**
     * A pool of detached page views; instantiateItem takes from the front and destroyItem adds to
     * the end.
     */
    List<ImageView> recycledViews = new ArrayList<>();

    /**
     * A null list counts as zero carousels.
     */
    List<BookHomePageRespone.BookCarousel> carousels;

    private Context context;
    private boolean loop;
    /**
     * pageType 0 opens the book activities and 1 opens the journal ones; the search screen
     * receives it as BOOK_TYPE.
     */
    private int pageType;

    public HomeViewPagerAdapter(Context context, boolean loop, int pageType) {
        this.context = context;
        this.loop = loop;
        this.pageType = pageType;
    }

    public int getCarouselCount() {
        return carousels == null ? 0 : carousels.size();
    }

    public void setCarousels(List<BookHomePageRespone.BookCarousel> carousels) {
        this.carousels = carousels;
    }

    @Override
    public int getCount() {
        // A single carousel is never looped, so it cannot be swiped. With looping, 10000 pages
        // cycle through the list, e.g. three carousels repeat every three pages.
        if (getCarouselCount() == 0) {
            return 0;
        } else if (getCarouselCount() == 1) {
            return 1;
        } else {
            return loop ? 10000 : getCarouselCount();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
        // The removed view is kept for reuse instead of being discarded.
        recycledViews.add(imageView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView;
        if (recycledViews.isEmpty()) {
            imageView = new ImageView(context);
            // New views fill the page, and FIT_XY stretches the picture to the full bounds.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = recycledViews.remove(0);
        }

        // The position wraps onto the real list, e.g. with three carousels position 7 shows
        // carousel 7 % 3 = 1.
        final BookHomePageRespone.BookCarousel carousel = carousels.get(position % getCarouselCount());
        BitmapLoadUtil.displayImage(carousel.getPicUrl(), imageView);

        // The listener is set again on every instantiation, so a reused view opens the carousel it
        // now shows.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String type = carousel.getType();
                Intent intent = null;
                if ("1".equals(type)) { // 进入详情页
                    String id = carousel.getContent();
                    if (pageType == 0) {
                        intent = new Intent(context, BookDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", id);
                        intent.putExtras(bundle);
                    } else if (pageType == 1) {
                        intent = new Intent(context, JournalDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", id);
                        intent.putExtras(bundle);
                    }
                } else if ("2".equals(type)) { // 进入分类页
                    String content = carousel.getContent();
                    // The content is expected to read as the type id, then '#', then the type
                    // name; without a '#', split[1] throws ArrayIndexOutOfBoundsException. The
                    // book list receives only the name, and the journal list receives both parts.
                    String[] split = content.split("#");
                    String typeId = split[0];
                    String typeName = split[1];
                    if (pageType == 0) {
                        intent = new Intent(context, BookListByTypeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TYPE_NAME", typeName);
                        intent.putExtras(bundle);
                    } else if (pageType == 1) {
                        intent = new Intent(context, PeriodicalListByTypeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("TYPE_ID", typeId);
                        bundle.putString("HEAD_TITILE", typeName);
                        intent.putExtras(bundle);
                    }
                } else if ("3".equals(type)) { // 进入搜索页
                    // The content is passed as the search keyword together with pageType.
                    String content = carousel.getContent();
                    intent = new Intent(context, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("BOOK_TYPE", pageType);
                    bundle.putString("KEY_WORD", content);
                    intent.putExtras(bundle);
                }
                // Other types and page types open nothing.
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

}
