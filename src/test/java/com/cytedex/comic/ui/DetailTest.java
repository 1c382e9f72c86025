/*
 * Robolectric tests drive the comic detail screen and the chapter chooser through their views,
 * menus and clicks. Each test seeds the history, source-history or preference state it needs,
 * builds the activity, and polls with TestSupport.waitUntil until the asynchronous chapter, cover
 * or colour load has finished. Launches are then read back from the shadow activity's queue of
 * started intents and checked by component class and extras. The static helpers are shared: open
 * waits for chapters before returning, and cell and chooser force a layout pass so that view
 * holders exist for the positions being asserted.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cytedex.anime.R;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.ui.activity.BaseReaderActivity;
import com.cytedex.comic.ui.activity.ChapterActivity;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.SearchActivity;
import com.cytedex.comic.ui.adapter.ChapterAdapter;
import com.cytedex.comic.util.Preferences;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        // Each test seeds its own rows and preferences after this shared preparation, and reads
        // TestSupport.baseUrl to build server URLs.
        TestSupport.setUp();
    }

    /**
     * Sets only id, author, status and a cover URL on the test server, for example baseUrl +
     * "images/covers/1.png" for id 1. No chapters are set, so the chapter list that the tests
     * assert comes from the activity's own loading.
     */
    public static Comic comic(int id) {
        Comic c = new Comic();
        c.comicId = id;
        c.author = "林北";
        c.status = "连载中";
        c.cover = TestSupport.baseUrl + "images/covers/" + id + ".png";
        return c;
    }

    /**
     * A null comic leaves out the "Comic" extra, which exercises the activity's fallback path.
     * setup() runs the lifecycle through resume, and the wait blocks until at least one chapter is
     * in the adapter, so callers can assert on the list immediately.
     */
    public static DetailActivity open(Comic c) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        final DetailActivity a = Robolectric.buildActivity(DetailActivity.class, c == null ? intent
                : intent.putExtra("Comic", c)).setup().get();
        TestSupport.waitUntil("chapters", () -> grid(a).getItemCount() > 0);
        return a;
    }

    /**
     * The cast assumes that the list with id R.id.ew is backed by a ChapterAdapter.
     */
    static ChapterAdapter grid(DetailActivity a) {
        return (ChapterAdapter) ((RecyclerView) a.findViewById(R.id.ew)).getAdapter();
    }

    /**
     * Holders exist only for laid-out positions, so the list is measured and laid out in a 1000 by
     * 4000 area first. A position that does not fit returns null.
     */
    static RecyclerView.ViewHolder cell(DetailActivity a, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.ew);
        rv.measure(1000, 4000);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Searches depth-first for the first ShowcaseView under v, checking children before the view
     * itself. It returns null when none is found, which one test asserts to prove that the
     * tutorial overlay was skipped.
     */
    static ShowcaseView showcase(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ShowcaseView s = showcase(((ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return v instanceof ShowcaseView ? (ShowcaseView) v : null;
    }

    @Test
    public void detailShowsComicMarksLastReadAndOpensReaderAndSearch() throws Exception {
        // Stores chapter index 5 as the last read position of comic 1 on source 1 before the
        // screen opens, so the screen has a read position to mark and resume.
        SourceHistory h = new SourceHistory();
        h.setComicId(1);
        h.setSourceId(1);
        h.setIndex(5);
        h.setUpdateTime(new Date());
        DatabaseMaster.instance().getSourceHistoryDao().insert(h);
        final DetailActivity a = open(comic(1));
        // Comic 1 has 12 chapters, listed newest first, so position 0 holds index 12.
        assertEquals(12, grid(a).getItemCount());
        assertEquals(12, grid(a).getData().get(0).index);
        assertEquals("连载中", ((TextView) a.findViewById(R.id.et)).getText().toString());
        // The cover and the palette-derived background both arrive asynchronously, so they are
        // polled rather than asserted directly.
        TestSupport.waitUntil("cover", () -> ((ImageView) a.findViewById(R.id.db)).getDrawable() != null);
        TestSupport.waitUntil("palette colours", () -> a.findViewById(R.id.er).getBackground() instanceof ColorDrawable);
        // Hiding the overlay is followed by the switch-source guide flag becoming true, which the
        // next line waits for.
        showcase(a.getWindow().getDecorView()).hide();
        TestSupport.waitUntil("tutorial recorded", () -> Preferences.getInstance(a).isGuideToSwitchSource());
        // findPositionByIndex maps chapter index 5 to its adapter position, and the row at that
        // position must be in the selected state.
        assertTrue(cell(a, grid(a).findPositionByIndex(5)).itemView.isSelected());
        // the action button opens the reader at the last-read chapter
        a.findViewById(R.id.d6).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // next launch.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseReaderActivity.getReaderClass().getName(), started.getComponent().getClassName());
        Comic sent = (Comic) started.getSerializableExtra("Comic");
        // The reader receives the full chapter list plus a position in it, and that position must
        // resolve to index 5, the seeded history.
        assertEquals(5, sent.chapters.get(started.getIntExtra("ChapterIndex", -1)).index);
        // reversed from the menu, a chapter tap opens that chapter
        a.onOptionsItemSelected(new RoboMenuItem(R.id.i8));
        // After reversing, position 0 is index 1, so the tap on position 1 opens index 2.
        assertEquals(1, grid(a).getData().get(0).index);
        cell(a, 1).itemView.performClick();
        started = shadowOf(a).getNextStartedActivity();
        sent = (Comic) started.getSerializableExtra("Comic");
        assertEquals(2, sent.chapters.get(started.getIntExtra("ChapterIndex", -1)).index);
        // The query string is built from the comic's author in the exact form checked below.
        a.findViewById(R.id.eu).performClick();
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("comics?q[author_eq]=林北", started.getStringExtra("query"));
    }

    @Test
    public void sourcePopupSwitchesMirrorAndFavouriteToggles() throws Exception {
        // Because the guide flag is already set, no showcase overlay appears, as the next
        // assertion checks.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setGuideToSwitchSource(true);
        final DetailActivity a = open(comic(1));
        assertNull(showcase(a.getWindow().getDecorView()));
        a.findViewById(R.id.es).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup offers three entries, and item id 1, the current source, starts checked. Id
        // 1001 is the mirror that gets picked.
        assertEquals(3, popup.getMenu().size());
        assertTrue(popup.getMenu().findItem(1).isChecked());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1001));
        // The switch shows a progress dialog. The test waits for it to close and for the mirror's
        // 11 chapters to replace the list.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitUntil("mirror", () -> !progress.isShowing() && grid(a).getItemCount() == 11);
        assertEquals(1, a.<ViewGroup>findViewById(R.id.dy).getChildCount()); // one banner for both loads
        // The favourite is stored under the mirror's comic id 1001, not 1. Each selection toggles
        // the stored record and swaps the icon between drawables ee and ed.
        RoboMenuItem fav = new RoboMenuItem(R.id.hx);
        a.onOptionsItemSelected(fav);
        assertNotNull(FavoriteStore.getInstance().findByComicId(1001));
        assertEquals(R.drawable.ee, shadowOf(fav.getIcon()).getCreatedFromResId());
        a.onOptionsItemSelected(fav);
        assertNull(FavoriteStore.getInstance().findByComicId(1001));
        assertEquals(R.drawable.ed, shadowOf(fav.getIcon()).getCreatedFromResId());
    }

    @Test
    public void withoutComicLatestHistoryOpensWithDefaultColours() throws Exception {
        // with no history either: the notice, and the screen closes (Android then skips onResume)
        assertTrue(Robolectric.buildActivity(DetailActivity.class).create().get().isFinishing());
        // The notice shown is the string R.string.cf.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cf), ShadowToast.getTextOfLatestToast());
        // Two history rows are written at 1000 and 2000 ms, so the most recently updated one is
        // comic 2. Opening without a comic loads an 8-chapter list.
        for (int i = 1; i <= 2; i++) {
            History h = new History();
            h.setComicId(i);
            h.setScore(8f);
            h.setUpdateTime(new Date(1000L * i));
            DatabaseMaster.instance().getHistoryDao().insert(h);
        }
        final DetailActivity a = open(null);
        assertEquals(8, grid(a).getItemCount());
        // Here the background must settle on the colour resource bt rather than on a palette
        // colour.
        final int colour = a.getResources().getColor(R.color.bt);
        TestSupport.waitUntil("default colours", () -> a.findViewById(R.id.er).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) a.findViewById(R.id.er).getBackground()).getColor() == colour);
    }

    /**
     * Lays out the chooser list R.id.d5 at 1000 by 4000 so that findViewHolderForAdapterPosition
     * returns holders.
     */
    public static RecyclerView chooser(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.d5);
        rv.measure(1000, 4000);
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /**
     * Each chooser row is a Pair of a chapter and its checked flag, and the unchecked cast depends
     * on that item type.
     */
    @SuppressWarnings("unchecked")
    public static Pair<Chapter, Boolean> item(RecyclerView rv, int position) {
        return (Pair<Chapter, Boolean>) ((com.chad.library.adapter.base.BaseQuickAdapter) rv.getAdapter()).getItem(position);
    }

    @Test
    public void downloadedChaptersStayFixedAndEmptySelectionOnlyWarns() throws Exception {
        // Creates three chapters with indexes 1 to 3, of which only index 2 is marked downloaded.
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Chapter c = new Chapter();
            c.index = i;
            c.isDownload = i == 2;
            chapters.add(c);
        }
        ChapterActivity a = Robolectric.buildActivity(ChapterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChapterActivity.class).putParcelableArrayListExtra("CHAPTERS", chapters)).setup().get();
        RecyclerView rv = chooser(a);
        // Tapping the downloaded chapter leaves its flag false.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(item(rv, 1).second);
        // Selecting all with R.id.i7 still leaves the downloaded chapter unchecked.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.i7));
        assertTrue(item(rv, 0).second && !item(rv, 1).second && item(rv, 2).second);
        // R.id.i8 reverses the order, so index 3 moves to position 0.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.i8));
        assertEquals(3, item(rv, 0).first.index);
        // A second R.id.i7 clears the selection. Confirming then only raises a notice, and the
        // screen stays open.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.i7));
        a.findViewById(R.id.d6).performClick();
        TestSupport.waitUntil("notice", () -> "请选择需要下载的章节".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
