/*
 * Search screen that takes an optional starting keyword and book type from the launching intent
 * and swaps a history fragment for a result list fragment in one container. The search icon, the
 * Enter key and a tap on a history entry all run performSearch. performSearch appends new keywords
 * to a private "#"-separated file and passes the keyword and the spinner's type index to the list
 * fragment as arguments. Touching the input while results are shown brings the history back. The
 * keyword field holds the last searched term, and cleaning the history empties it.
 */
package com.telnorel.zhg.reader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.fragment.BookListFragment;
import com.telnorel.zhg.reader.fragment.SearchHistoryFragment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SearchActivity extends FragmentActivity {

    private Spinner spinner;
    /**
     * Last keyword sent to the result list. Null or empty means nothing has been searched since
     * start or since the history was cleaned, and performSearch then takes its first-search
     * branch.
     */
    private String keyword;
    private EditText inputEditText;
    private SearchHistoryFragment historyFragment;
    private BookListFragment bookListFragment;
    private Fragment currentFragment;
    /**
     * Index into the three spinner labels. It is read from the intent, updated on each spinner
     * selection and passed to the list fragment as "BOOK_TYPE".
     */
    private int bookType;
    private Context context;
    /**
     * True only for a search started from a history entry, so performSearch does not save that
     * keyword again. The icon and Enter paths set it back to false.
     */
    private boolean keywordSelected = false;
    private TextView cancelView;
    private ImageView searchIcon;
    private ImageView clearIcon;
    private String initialKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialKeyword = extras.getString("KEY_WORD");
            bookType = extras.getInt("BOOK_TYPE");
        }

        // Order matters: initViews wires the icon listener and fills the input, and initFragments
        // creates the fragments that switchFragment swaps. Both must be done before
        // triggerInitialSearch simulates a click.
        initViews();
        initFragments();
        triggerInitialSearch();
    }

    private void triggerInitialSearch() {
        if (!TextUtils.isEmpty(initialKeyword)) {
            // Simulates an icon tap, so the starting keyword, already placed in the input by
            // initViews, runs through the same path as a manual search.
            searchIcon.callOnClick();
        }
    }

    private void initViews() {
        spinner = (Spinner) findViewById(R.id.spinner_search_type);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        clearIcon = (ImageView) findViewById(R.id.iv_del);
        inputEditText = (EditText) findViewById(R.id.et_input);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // initialKeyword was read from the extras in onCreate before this runs.
        if (!TextUtils.isEmpty(initialKeyword)) {
            inputEditText.setText(initialKeyword);
        }
        initSpinner();

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordSelected = false;
                // 查询
                performSearch();
            }
        });

        // 软件盘回车键
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves the key for the EditText to handle as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keywordSelected = false;
                    // 查询
                    performSearch();
                }
                return false;
            }
        });

        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only while the result list is showing. Returning false still lets the
                // EditText take focus and place the cursor.
                if (currentFragment instanceof BookListFragment) {
                    switchFragment(historyFragment);
                }
                return false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragments() {
        historyFragment = new SearchHistoryFragment();
        bookListFragment = new BookListFragment();

        currentFragment = historyFragment;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, historyFragment).commit();

        historyFragment.setOnKeywordClickListener(new SearchHistoryFragment.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // The flag is set before the search so that a keyword picked from history is not
                // appended to the file a second time.
                keywordSelected = true;
                inputEditText.setText(keyword);
                performSearch();

            }
        });

        historyFragment.setOnCleanHistoryListener(new SearchHistoryFragment.OnCleanHistoryListener() {
            @Override
            public void onCleanHistory(String keyword) {
                // Emptying the remembered keyword makes the next performSearch treat its input as
                // a first search.
                SearchActivity.this.keyword = "";
            }
        });

    }

    private void initSpinner() {
        String[] data = {"图书", "期刊", "报纸"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // With no extras bookType is 0, so the first entry is selected.
        spinner.setSelection(bookType);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bookType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private int pageSize = 20;

    /**
     * Example: first search "java": keyword is empty, so "java" is stored, saved only if not
     * already in the file, and the list is shown. Later, from the history view, typing "kotlin"
     * takes the else branch. The keyword differs and was typed, so "kotlin" is appended and the
     * list is shown with it.
     */
    private void performSearch() {
        final String input = inputEditText.getText().toString().trim();
        // Blank or whitespace-only input does nothing.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            this.keyword = input;
            if (!hasKeyword(keyword)) {
                saveKeyword(keyword);
            }
            hideKeyboard();
            switchFragment(bookListFragment);
        } else {
            // A typed keyword that differs is appended here without the hasKeyword check used in
            // the first branch.
            if (!keyword.equals(input)) {
                if (!keywordSelected) {
                    keyword = input;
                    saveKeyword(keyword);
                }
            }
            // The list is shown only when coming from the history view. The keyword is refreshed
            // from the input first, so a selected history entry becomes the searched term.
            if (currentFragment instanceof SearchHistoryFragment) {
                this.keyword = input;
                hideKeyboard();
                switchFragment(bookListFragment);
            }
        }
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // A focused view is needed for its window token; with no focus the keyboard is left as is.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void switchFragment(Fragment fragment) {
        // Arguments are rebuilt on every switch to the list, so it always gets the current keyword
        // and type.
        if (fragment instanceof BookListFragment) {
            Bundle bundle = new Bundle();
            bundle.putInt("BOOK_TYPE", bookType);
            bundle.putString("KEYWORD", keyword);
            fragment.setArguments(bundle);
        }
        // Replacing only when the target differs avoids re-adding the fragment that is already
        // shown. currentFragment tracks the one on screen.
        if (currentFragment != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, fragment).commit();
            currentFragment = fragment;
        }
    }

    /**
     * Appends the keyword plus "#" to the app-private keywords.txt, creating it when missing, so
     * the file grows as "a#b#c#". Errors are printed and dropped.
     */
    private void saveKeyword(String keyword) {
        //1. 创建文件输出流(不能直接存到sdcard里，只能存到内存)
        try {
            FileOutputStream fos = context.openFileOutput("keywords.txt", MODE_PRIVATE | MODE_APPEND);
            //2.进行存储(包装)
            PrintStream ps = new PrintStream(fos);
            ps.append(keyword + "#");
            ps.flush();//刷新，把缓冲区的数据写到文件上去

            //3.关流
            fos.close();
            ps.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String[] loadKeywords() {
        // Starts empty, so a missing file or a read error yields no keywords.
        String[] keywords = new String[0];
        try {
            //1.用内存打开一个文件输入流
            FileInputStream fis = context.openFileInput("keywords.txt");
            //2.开始读取(流必须读完)
            byte[] data = new byte[fis.available()];
            fis.read(data);//全部读完，存入data[]中
            // Example: "a#b#" splits into ["a", "b"], because String.split drops trailing empty
            // parts.
            keywords = new String(data, "UTF-8").split("#");
            //3.关流
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return keywords;
    }

    /**
     * Exact, case-sensitive match against each stored keyword. The whole file is read again on
     * every call.
     */
    private boolean hasKeyword(String keyword) {
        String[] keywords = loadKeywords();
        if (keywords.length > 0) {
            for (int i = 0; i < keywords.length; i++) {
                if (keyword.equals(keywords[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
