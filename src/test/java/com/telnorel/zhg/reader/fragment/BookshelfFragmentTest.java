/*
 * Tests the bookshelf fragment inside MainActivity under Robolectric, with rows written straight
 * into the app's database through MyApplication's DbUtils. The checks cover the per-tab grids
 * filled by bookType, a pull-down gesture that reloads the grids and the recently-read banner, and
 * a selection mode entered by long press or the title's right button and left by delete or the
 * back key. Other tests cover clicks that start the reader matching a row's fileType, the storage
 * permission request and default books copied from the app's assets. The books grid starts with
 * three entries already stored as BookDownload rows, which the selection and opening tests rely
 * on.
 */
package com.telnorel.zhg.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratevel.common.epub.test.EpubReadActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.activity.MainActivity;
import com.telnorel.zhg.reader.application.MyApplication;
import com.telnorel.zhg.reader.models.BookDownload;
import com.telnorel.zhg.reader.models.HaveReadDBBean;
import com.telnorel.zhg.reader.pdf.activity.CurlActivity;
import com.telnorel.zhg.reader.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The bookshelf tab: its three lists, refresh, the recently-read banner, selection mode, opening books (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {

    /**
     * Writes one download row whose name, author, file path and cover address all derive from id:
     * for example, id "8001" with fileType "pdf" gives the path
     * /sdcard/telnorel/download/8001.pdf. bookType chooses the tab, fileType chooses the reader,
     * and time orders the grid, newest first.
     */
    private static void save(String id, String bookType, String fileType, long time) throws Exception {
        BookDownload row = new BookDownload();
        row.setBookid(id);
        row.setName("书" + id);
        row.setAuthor("作者" + id);
        row.setBookType(bookType);
        row.setFileType(fileType);
        row.setFilePath("/sdcard/telnorel/download/" + id + "." + fileType);
        row.setCoverImgURL("http://127.0.0.1:8082/UserServerV3/files/cover/" + id + ".png");
        row.setDownloadTime(time);
        MyApplication.getInstance().getDbUtils().save(row);
    }

    private static void idle() {
        // 100 ms of main-looper time lets the posted layout, adapter and click work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView grid(MainActivity main, int id) {
        return (RecyclerView) main.findViewById(id);
    }

    private static View item(MainActivity main, int position) {
        // Idles first so the RecyclerView lays out its holders; findViewHolderForAdapterPosition
        // returns null for a position not laid out, and this line would then throw.
        idle();
        return grid(main, R.id.gridView_Book).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(MainActivity main, int position) {
        return ((CheckBox) item(main, position).findViewById(R.id.cb)).isChecked();
    }

    /** Pulls the shelf down past its header and lets go. */
    private static void pullDown(MainActivity main) {
        // All four events share down time t, with event times 10 ms apart; the finger moves from y
        // 10 to 900, well past the header, before it lifts.
        View v = main.findViewById(R.id.pull_refresh_scrollview);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 900, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 900, 0));
        idle();
    }

    @Test
    public void tabsListTheirDownloadsAndPullDownReloads() throws Exception {
        // A "period" row shows in the magazine tab and a "newspaper" row in the newspaper tab; the
        // books grid keeps its three entries.
        save("8001", "period", "pdf", 1);
        save("9001", "newspaper", "pdf", 1);
        MainActivity main = TestSupport.startMain().get();
        assertEquals(3, grid(main, R.id.gridView_Book).getAdapter().getItemCount());
        main.findViewById(R.id.tab2).performClick();
        assertEquals(View.VISIBLE, grid(main, R.id.gridView_Magazine).getVisibility());
        assertEquals(View.GONE, grid(main, R.id.gridView_Book).getVisibility());
        assertEquals(1, grid(main, R.id.gridView_Magazine).getAdapter().getItemCount());
        main.findViewById(R.id.tab3).performClick();
        assertEquals(1, grid(main, R.id.gridView_Newspaper).getAdapter().getItemCount());
        // Saved after the fragment loaded, so it appears only once the pull-down reloads the list
        // from the database.
        save("9002", "newspaper", "pdf", 2);
        pullDown(main);
        assertEquals(2, grid(main, R.id.gridView_Newspaper).getAdapter().getItemCount());
    }

    @Test
    public void bannerShowsSampleBooksUntilABookIsRead() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.startMain();
        MainActivity main = controller.get();
        View banner = main.findViewById(R.id.view_banner);
        // With no read record the banner shows sample titles with one indicator per sample, three
        // here.
        assertEquals("成功交际心理学", ((TextView) banner.findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals(3, ((ViewGroup) banner.findViewById(R.id.cycle_indicator)).getChildCount());
        HaveReadDBBean read = new HaveReadDBBean();
        read.setId(2017001001L);
        read.setBookName("小店经营之道");
        read.setAuthor("王五");
        // readpress is shown with a percent sign: "42" becomes "42%".
        read.setReadpress("42");
        read.setLastReadTime(System.currentTimeMillis());
        MyApplication.getInstance().getDbUtils().save(read);
        pullDown(main);
        assertEquals("小店经营之道", ((TextView) banner.findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals("42%", ((TextView) banner.findViewById(R.id.tv_last_percent)).getText().toString());
        assertEquals(1, ((ViewGroup) banner.findViewById(R.id.cycle_indicator)).getChildCount());

        // the banner's turning task goes with the screen
        controller.pause().stop().destroy();
        // Reads the banner's private handler and autoScrollTask fields; after destroy no turn of
        // the banner may still be queued on that handler.
        Handler turns = ReflectionHelpers.getField(banner, "handler");
        assertFalse(turns.hasCallbacks((Runnable) ReflectionHelpers.getField(banner, "autoScrollTask")));
    }

    @Test
    public void selectionModeSelectsAllOrNoneDeletesAndBackLeavesIt() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        View menu = main.findViewById(R.id.delete_menu);
        Button selectAll = (Button) main.findViewById(R.id.btn_select_all);
        // A long press enters selection mode, shows the delete menu and checks the pressed item.
        item(main, 0).performLongClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(checked(main, 0));
        // The button toggles: the first press checks all three and relabels the button, and the
        // second unchecks all three and restores its label.
        selectAll.performClick();
        assertEquals("全不选", selectAll.getText().toString());
        assertTrue(checked(main, 0) && checked(main, 1) && checked(main, 2));
        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());
        assertFalse(checked(main, 0) || checked(main, 1) || checked(main, 2));
        // In selection mode a click checks only item 1, so delete removes one row from the
        // database and the grid, leaving two, and then closes the menu.
        item(main, 1).performClick();
        main.findViewById(R.id.btn_detele).performClick();
        idle();
        assertEquals(2, MyApplication.getInstance().getDbUtils().findAll(Selector.from(BookDownload.class)).size());
        assertEquals(2, grid(main, R.id.gridView_Book).getAdapter().getItemCount());
        assertEquals(View.GONE, menu.getVisibility());

        // The title's right button also enters selection mode, showing every item's checkbox; the
        // back key then leaves selection mode without finishing the activity.
        main.findViewById(R.id.right_button).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, item(main, 0).findViewById(R.id.cb).getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void downloadedBooksOpenInTheirReaders() throws Exception {
        long now = System.currentTimeMillis();
        // Download times put the epub row first, the pdf second and the row with an empty fileType
        // third.
        save("2017001001", "book", "epub", now + 2000);
        save("2017001002", "book", "pdf", now + 1000);
        save("2017001003", "book", "", now);
        MainActivity main = TestSupport.startMain().get();
        item(main, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // start made after it.
        Intent epub = shadowOf(main).getNextStartedActivity();
        assertEquals(EpubReadActivity.class.getName(), epub.getComponent().getClassName());
        assertEquals("/sdcard/telnorel/download/2017001001.epub", epub.getStringExtra("FILE_PATH"));
        assertEquals("2017001001", epub.getStringExtra("BOOKID"));
        assertEquals("书2017001001", epub.getStringExtra("NAME"));
        assertEquals("作者2017001001", epub.getStringExtra("AUTHOR"));
        assertEquals("http://127.0.0.1:8082/UserServerV3/files/cover/2017001001.png", epub.getStringExtra("IMG_URL"));
        item(main, 1).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(CurlActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("/sdcard/telnorel/download/2017001002.pdf", pdf.getStringExtra("FILE_PATH"));
        // The default of -1 makes the assertion fail when PAGE is missing, as well as when it
        // holds another value.
        assertEquals(0, pdf.getIntExtra("PAGE", -1));
        assertEquals("2017001002", pdf.getStringExtra("BOOKID"));
        // a file of another type (stored as "") has no reader: nothing opens
        item(main, 2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anInterruptedPermissionRequestOpensNothing() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        // Neither storage permission is granted here, so the click starts the system's permission
        // request instead of a reader.
        item(main, 0).performClick(); // asks for storage, as nothing is granted
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        BookshelfFragment shelf = (BookshelfFragment) main.getSupportFragmentManager().getFragments().get(0);
        // An empty results array is what an interrupted request delivers; the reader must not open
        // for it.
        shelf.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        // The wait and settle give any background work time to start an activity before the
        // assertion that none was started.
        Thread.sleep(1000);
        TestSupport.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void defaultBookIsCopiedFromTheAssetsAndOpens() throws Exception {
        // Granting both permissions lets the click go on to copy the default book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = TestSupport.startMain().get();
        item(main, 0).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EpubReadActivity.class.getName(), intent.getComponent().getClassName());
        String name = intent.getStringExtra("NAME");
        // The asset stream's available() gives its full length here, and the copied file must
        // match it byte for byte in size.
        InputStream asset = main.getAssets().open("default/" + name + ".epub");
        assertEquals(asset.available(), new File(intent.getStringExtra("FILE_PATH")).length());
        // Starts the reader on that intent and polls until its title view is filled; the title
        // must be the NAME extra.
        final EpubReadActivity reader = Robolectric.buildActivity(EpubReadActivity.class, intent).setup().get();
        final TextView title = (TextView) reader.findViewById(com.bratevel.epublibrary.R.id.epub_name_tv);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        assertEquals(name, title.getText().toString());
    }

    @Test
    public void defaultBookStaysClosedWhenABundledFileFailsToCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = TestSupport.startMain().get();
        String[] names = main.getAssets().list("default");
        // a folder where the first bundled file goes: that one fails, the ones after it copy
        assertTrue(new File(FileUtil.getBookDir(), names[0]).mkdirs());
        item(main, 0).performClick();
        // The test waits for the last bundled file to reach its asset's size, so it knows the copy
        // loop ran to the end despite the first failure.
        final File last = new File(FileUtil.getBookDir(), names[names.length - 1]);
        final long size = main.getAssets().open("default/" + last.getName()).available();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return last.length() == size;
            }
        });
        TestSupport.settle();
        // One failed copy is enough to keep the reader closed, even though every later file
        // copied.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }
}
