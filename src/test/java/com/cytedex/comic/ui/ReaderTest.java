/*
 * Robolectric tests for the page reader cover opening a chapter from the detail screen and turning
 * pages by tapping window thirds or with volume keys. They also cover loading the next chapter at
 * the end, saving history on pause, and the settings screen's result. tap sends a down and up pair
 * through the activity and then advances the main looper two seconds, so that tap handling and
 * scrolling settle before the page label is read. The label R.id.reader_page_info reads page/total
 * within the current chapter.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cytedex.anime.R;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.activity.BaseReaderActivity;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.PageReaderActivity;
import com.cytedex.comic.ui.activity.ReaderSettingsActivity;
import com.cytedex.comic.ui.customview.ReaderMenu;
import com.cytedex.comic.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** A tap on the reader's window, where the menu overlay lies above the pages. */
    static void tap(Activity a, float x, float y) {
        // Both events share down time t. The up event comes 50 ms later at the same point.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of main-looper time let the posted tap and scroll work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void chapterOpenedFromDetailShowsTurnsLoadsNextSavesHistoryAndAppliesSettings() throws Exception {
        // Only the id and name are set, and the detail screen loads comic 1's 12 chapters.
        Comic c = new Comic();
        c.comicId = 1;
        c.name = "星海远航";
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("Comic", c);
        final DetailActivity d = Robolectric.buildActivity(DetailActivity.class, in).setup().get();
        final RecyclerView grid = (RecyclerView) d.findViewById(R.id.ew);
        TestSupport.waitUntil("chapters", () -> grid.getAdapter().getItemCount() == 12);
        d.onItemClick(null, null, 10); // newest first: chapter 2
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(BaseReaderActivity.getReaderClass().getName(), started.getComponent().getClassName());

        // The controller is kept so that the test can pause and resume the reader later.
        ActivityController<PageReaderActivity> rc = Robolectric.buildActivity(PageReaderActivity.class, started).setup();
        final PageReaderActivity r = rc.get();
        final RecyclerView pager = (RecyclerView) r.findViewById(R.id.reader_pager);
        TestSupport.waitUntil("pages", () -> pager.getAdapter().getItemCount() > 0);
        final int pages = pager.getAdapter().getItemCount();
        TextView info = (TextView) r.findViewById(R.id.reader_page_info);
        // The reader opens on page 1 of the chosen chapter.
        assertEquals("1/" + pages, info.getText().toString());
        assertTrue(pager.getChildCount() > 0);

        // right third turns forward; the last page starts loading chapter 3 after it
        float w = pager.getWidth(), h = pager.getHeight();
        // x at 5/6 of the pager width is in the right third, 1/6 is in the left third and 1/2 is
        // the centre. Tapping pages − 1 times moves from page 1 to the last page.
        for (int i = 1; i < pages; i++) {
            tap(r, w * 5 / 6, h / 2);
        }
        assertEquals(pages + "/" + pages, info.getText().toString());
        // Reaching the last page appends the next chapter's pages to the same adapter, so the
        // count grows past pages.
        TestSupport.waitUntil("next chapter", () -> pager.getAdapter().getItemCount() > pages);
        tap(r, w * 5 / 6, h / 2);
        // The next chapter's total is the new count minus pages. For example, 5 pages followed by
        // a count of 9 reads "1/4".
        assertEquals("1/" + (pager.getAdapter().getItemCount() - pages), info.getText().toString());
        // A left-third tap crosses back to the last page of the first chapter.
        tap(r, w / 6, h / 2);
        assertEquals(pages + "/" + pages, info.getText().toString());
        r.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, null); // volume keys turn pages too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1/" + (pager.getAdapter().getItemCount() - pages), info.getText().toString());

        // centre shows the menu, whose title names the chapter read
        tap(r, w / 2, h / 2);
        // The menu's android.R.id.title must start with the expected prefix for chapter 3, where
        // the reader now sits.
        TextView title = (TextView) r.findViewById(android.R.id.title);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("第3话"));
        r.findViewById(R.id.gu).performClick(); // favourite
        // The favourite button inserts exactly one favourite row.
        assertEquals(1, DatabaseMaster.instance().getFavoriteDao().loadAll().size());

        // history is saved under the origin comic when the reader pauses
        rc.pause();
        // The saved row holds comic 1, chapter index 3 and page 1.
        SourceHistory sh = DatabaseMaster.instance().getSourceHistoryDao().loadAll().get(0);
        assertEquals(1, (int) sh.getComicId());
        assertEquals(3, (int) sh.getIndex());
        assertEquals(1, (int) sh.getPage());
        rc.resume();

        // the settings button opens the settings; their result comes back applied
        r.findViewById(R.id.gv).performClick();
        // R.id.gv starts ReaderSettingsActivity, and its result is later fed back to the reader
        // through receiveResult.
        Intent settingsIntent = shadowOf(r).getNextStartedActivity();
        assertEquals(ReaderSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        ReaderSettingsActivity s = Robolectric.buildActivity(ReaderSettingsActivity.class, settingsIntent).setup().get();
        ((android.widget.Spinner) s.findViewById(R.id.dp)).setSelection(2);
        ((android.widget.CompoundButton) s.findViewById(R.id.dm)).setChecked(true);
        ((android.widget.SeekBar) s.findViewById(R.id.dq)).setProgress(40);
        // Idling lets the spinner, switch and seek bar listeners run before confirm R.id.ds is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(R.id.ds).performClick();
        assertEquals(BaseReaderActivity.RESULT_READER_SETTINGS, shadowOf(s).getResultCode());
        shadowOf(r).receiveResult(settingsIntent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // Spinner position 2 gives requested orientation 0, and progress 40 gives a screen
        // brightness of 0.4.
        assertEquals(0, r.getRequestedOrientation());
        assertEquals(0.4f, r.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void aTapWhileTheMenuShowsOnlyHidesItAndAMiddleTapShowsItAgain() throws Exception {
        // Comic 1 is fetched synchronously with toBlocking, so the reader opens without going
        // through the detail screen.
        Comic comic = new ApiClient().createComicApi().getComic(1).toBlocking().first();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PageReaderActivity.class).putExtra("Comic", comic);
        PageReaderActivity r = Robolectric.buildActivity(PageReaderActivity.class, in).setup().get();
        final RecyclerView pager = (RecyclerView) r.findViewById(R.id.reader_pager);
        TestSupport.waitUntil("pages", () -> pager.getAdapter().getItemCount() > 0);
        ReaderMenu menu = (ReaderMenu) r.findViewById(R.id.reader_menu);
        TextView info = (TextView) r.findViewById(R.id.reader_page_info);
        float w = pager.getWidth(), h = pager.getHeight();
        // While the menu shows, a right-third tap only hides it and the page stays 1. Two centre
        // taps show and hide the menu, and only then does a right tap turn to page 2.
        tap(r, w / 2, h / 2);
        assertTrue(menu.isShowing());
        tap(r, w * 5 / 6, h / 2);
        assertFalse(menu.isShowing());
        assertTrue(info.getText().toString().startsWith("1/"));
        tap(r, w / 2, h / 2);
        assertTrue(menu.isShowing());
        tap(r, w / 2, h / 2);
        assertFalse(menu.isShowing());
        tap(r, w * 5 / 6, h / 2);
        assertTrue(info.getText().toString().startsWith("2/"));
    }

    @Test
    public void settingsStartAtSavedOrientationAndBackReturnsItWithoutBrightness() throws Exception {
        // A saved SCREEN_ORI of "0" must preselect spinner position 2, the same mapping as above.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putString("SCREEN_ORI", "0");
        ActivityController<ReaderSettingsActivity> sc = Robolectric.buildActivity(ReaderSettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((android.widget.Spinner) sc.get().findViewById(R.id.dp)).getSelectedItemPosition());
        // Back still returns RESULT_READER_SETTINGS with SCREEN_ORIENTION 0, but the result
        // carries no brightness extra.
        sc.get().onBackPressed();
        assertEquals(BaseReaderActivity.RESULT_READER_SETTINGS, shadowOf(sc.get()).getResultCode());
        Intent result = shadowOf(sc.get()).getResultIntent();
        assertEquals(0, result.getIntExtra("SCREEN_ORIENTION", -1));
        assertTrue(!result.hasExtra("SCREEN_BRIGHTNESS"));
    }
}
