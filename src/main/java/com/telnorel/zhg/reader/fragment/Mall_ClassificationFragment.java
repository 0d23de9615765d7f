/*
 * Shows one of three child category lists (books, periodicals or newspapers) inside fl_content,
 * switched by a radio group. Each time the view is created, it makes fresh child fragments,
 * removes any children the child manager still holds and adds the book list as the default.
 * Switching hides the current child and adds or shows the target, so a child that has been added
 * keeps its view and state while hidden. currentFragment tracks which child is showing.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telnorel.zhg.reader.R;

/**
 * 商城 -- 分类 Fragment
 */
public class Mall_ClassificationFragment extends Fragment {

    private Activity activity;
    private Fragment currentFragment;
    BookSortFragment bookSortFragment;
    PeriodicalSortFragment periodicalSortFragment;
    NewspaperSortFragment newspaperSortFragment;
    private RadioButton booksRadio, periodicalRadio, newspaperRadio;
    private RadioGroup sortRadioGroup;
    private long lastClickTime = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_classification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initFragments();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        booksRadio = (RadioButton) view.findViewById(R.id.rb_books);
        periodicalRadio = (RadioButton) view.findViewById(R.id.rb_periodical);
        newspaperRadio = (RadioButton) view.findViewById(R.id.rb_newspaper);
        sortRadioGroup = (RadioGroup) view.findViewById(R.id.rg_sort);
    }

    /**
     * Must run after initViews, since it registers the listener on the sortRadioGroup found there.
     */
    private void initFragments() {
        bookSortFragment = new BookSortFragment();
        periodicalSortFragment = new PeriodicalSortFragment();
        newspaperSortFragment = new NewspaperSortFragment();

        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.rb_books:
                        // Each case sets all three radio states explicitly before switching, so
                        // exactly one of them stays checked.
                        booksRadio.setChecked(true);
                        periodicalRadio.setChecked(false);
                        newspaperRadio.setChecked(false);
                        switchFragment(bookSortFragment);
                        break;
                    case R.id.rb_periodical:
                        booksRadio.setChecked(false);
                        periodicalRadio.setChecked(true);
                        newspaperRadio.setChecked(false);
                        switchFragment(periodicalSortFragment);
                        break;
                    case R.id.rb_newspaper:
                        booksRadio.setChecked(false);
                        periodicalRadio.setChecked(false);
                        newspaperRadio.setChecked(true);
                        switchFragment(newspaperSortFragment);
                        break;
                }
            }
        };
        sortRadioGroup.setOnCheckedChangeListener(listener);
        // Children that an earlier view of this fragment left in the child manager go first.
        for (Fragment old : getChildFragmentManager().getFragments()) {
            // Each old child is removed in its own transaction, committed before the default child
            // is added, so fl_content ends up holding only the new book fragment.
            getChildFragmentManager().beginTransaction().remove(old).commit();
        }
        // 默认选择 books 分类
        getChildFragmentManager().beginTransaction().add(R.id.fl_content, bookSortFragment).commit();
        // Recorded so the first switch knows which child to hide.
        currentFragment = bookSortFragment;
    }

    private void switchFragment(Fragment targetFg) {
        // Choosing the child already shown does nothing.
        if (currentFragment != targetFg) {
            // A child is added only on its first selection; after that it is shown again, so its
            // view is not rebuilt.
            if (!targetFg.isAdded()) {
                getChildFragmentManager().beginTransaction().hide(currentFragment).add(R.id.fl_content, targetFg).commit();
            } else {
                getChildFragmentManager().beginTransaction().hide(currentFragment).show(targetFg).commit();
            }
            currentFragment = targetFg;
        }
    }
}
