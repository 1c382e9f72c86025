/*
 * Runs the browsing and search screens against ContentServer, checking what each list shows and
 * which activity or browser intent a click starts. Helpers build MainActivity, optionally switched
 * through its drawer menu. Other helpers wait until a RecyclerView holds an adapter of a given
 * class with an exact item count, and bring rows on screen. started and browser read the app's
 * started intents: started finds an explicit component, and browser returns an ACTION_VIEW URL
 * relative to TestSupport.baseUrl. Paging is triggered by scrolling far down, and refreshing by
 * calling the SwipeRefreshLayout listener directly. tearDown resets ContentServer.notification,
 * which one test sets.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Search;
import com.cytedex.comic.dao.SearchDao;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.FriendLinkActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.MoreActivity;
import com.cytedex.comic.ui.activity.SearchActivity;
import com.cytedex.comic.ui.activity.WebViewActivity;
import com.cytedex.comic.ui.adapter.CategoryAdapter;
import com.cytedex.comic.ui.adapter.ComicAdapter;
import com.cytedex.comic.ui.adapter.RecommendAdapter;
import com.cytedex.comic.ui.adapter.ShopAdapter;
import com.cytedex.comic.ui.adapter.SubjectAdapter;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;
import com.cytedex.comic.ui.fragment.FeatureFragment;
import com.cytedex.comic.ui.fragment.ShopFragment;
import com.cytedex.stub.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** Browsing and search, run from MainActivity (or started/hosted) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * This is the toast text the lists show when scrolled past their last page.
     */
    static final String MORE = "没有更多数据了";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // notification is static, so clearing it keeps the home page notice out of later tests.
        ContentServer.notification = null;
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity drawer(int item) {
        MainActivity a = main();
        // Calls the activity's navigation listener directly with the drawer item, as a tap on it
        // would.
        a.onNavigationItemSelected(a.<NavigationView>findViewById(R.id.dg).getMenu().findItem(item));
        return a;
    }

    static RecyclerView list(Activity a, int id, Class<?> adapter, int count) throws Exception {
        // The adapter class is checked as well as the count because R.id.fh is used by several
        // screens with different adapters. Because the count must match exactly, a wait for 20
        // does not pass while only 10 rows are loaded.
        TestSupport.waitUntil(count + " items", () -> {
            RecyclerView list = a.findViewById(id);
            return list != null && adapter.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() == count;
        });
        // The view is looked up again because the list found inside the lambda is not visible
        // here.
        return a.findViewById(id);
    }

    /** The row at position, brought on screen. */
    static View row(RecyclerView list, int position) throws Exception {
        // A view holder exists only for a row that has been laid out, so the row is scrolled to
        // first. Without that, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        TestSupport.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int comicId(RecyclerView list, int position) {
        // Each adapter item is a ComicEntity whose data is the Comic.
        return ((Comic) ((ComicEntity) ((BaseQuickAdapter) list.getAdapter()).getItem(position)).getData()).comicId;
    }

    static Intent started(Activity a, Class<?> c) {
        // Consumes started intents in order until one targets class c, and discards the others on
        // the way. It returns null once none are left.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    static int detail(Activity a) {
        // The comic reaches DetailActivity as the serializable extra "Comic".
        return ((Comic) started(a, DetailActivity.class).getSerializableExtra("Comic")).comicId;
    }

    static String browser(Activity a) {
        // Only the next started intent is taken, and it must be ACTION_VIEW. baseUrl +
        // "statics/about" comes back as "statics/about".
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString().replace(TestSupport.baseUrl, "");
    }

    static void pull(Activity a, int id) throws Exception {
        // The private mListener is read by reflection and called directly, doing what a finished
        // pull gesture would. The layout's own refreshing flag is not touched.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
    }

    @Test
    public void homeShowsCardsSubjectsAndAdsAndOpensThem() throws Exception {
        MainActivity a = main();
        RecyclerView list = list(a, R.id.fh, SubjectAdapter.class, 5);
        // These are the view types for positions 0 to 4 of the home list.
        int[] types = {1, 2, 3, 2, 2}; // header, 3 subjects, the ad subject at its index 2
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
        // The header row holds its own RecyclerView of cards. Card 1 opens comic 4's detail, and
        // card 3 opens a page in the browser.
        RecyclerView cards = row(list, 0).findViewById(R.id.e3);
        row(cards, 1).performClick();
        assertEquals(4, detail(a));
        row(cards, 3).performClick();
        assertEquals("statics/about", browser(a));
        // Row 3 holds a grid of 6 comics. Its R.id.ei view opens MoreActivity with that subject's
        // category query.
        RecyclerView grid = row(list, 3).findViewById(R.id.h1);
        assertEquals(6, grid.getAdapter().getItemCount());
        row(grid, 0).performClick();
        assertEquals(2, detail(a));
        row(list, 3).findViewById(R.id.ei).performClick();
        assertEquals("comics?q[category_eq]=热血", started(a, MoreActivity.class).getStringExtra("query"));

        // an ad subject without ads shows as an empty grid
        Subject noAds = new Subject();
        noAds.ads = new ArrayList<>();
        FeaturePage page = new FeaturePage();
        page.header = new ArrayList<>();
        page.subjects = new ArrayList<>();
        page.adSubjects = Collections.singletonList(noAds);
        ((FeatureFragment) a.getSupportFragmentManager().findFragmentById(R.id.ek)).onFeaturePageLoaded(page);
        assertEquals(0, row(list, 5).<RecyclerView>findViewById(R.id.h1).getAdapter().getItemCount());
    }

    @Test
    public void notificationOfTheHomePageOpensInWebView() throws Exception {
        // The notice is set before MainActivity is built, so the first home load returns it.
        ContentServer.notification = "statics/about";
        MainActivity a = main();
        assertEquals(TestSupport.baseUrl + "statics/about", started(a, WebViewActivity.class).getStringExtra("Url"));
        // The first started call consumed the WebView intent, so null here means there was no
        // second one.
        assertNull(started(a, WebViewActivity.class));
    }

    @Test
    public void allComicsPagesRefreshesAndOpensComics() throws Exception {
        MainActivity a = drawer(R.id.b0);
        RecyclerView list = list(a, R.id.fh, ComicAdapter.class, 10);
        list.scrollBy(0, 1000000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 1000000); // at the bottom again before page 2 has come: no second request
        list(a, R.id.fh, ComicAdapter.class, 20);
        // Page 2 starts at position 10 with comic 11, so pages hold 10 comics each.
        assertEquals(11, comicId(list, 10));
        list.scrollToPosition(0); // a pull starts at the top
        // The refresh brings the list back to the first page of 10.
        pull(a, R.id.fb);
        list(a, R.id.fh, ComicAdapter.class, 10);
        // Three more pages bring the count to 20, then 30, then 32. The last page holds only 2
        // comics, so one more scroll shows the end-of-data toast.
        for (int count : new int[] {20, 30, 32}) {
            list.scrollBy(0, 1000000);
            list(a, R.id.fh, ComicAdapter.class, count);
        }
        list.scrollBy(0, 1000000);
        assertEquals(MORE, ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        assertEquals(1, detail(a));
        // Row 8 is comic 9, which opens in the browser rather than in DetailActivity.
        row(list, 8).performClick();
        assertEquals("statics/comics/9", browser(a));
    }

    @Test
    public void latestUpdatesPagesNewestFirst() throws Exception {
        MainActivity a = drawer(R.id.hu);
        RecyclerView list = list(a, R.id.fh, ComicAdapter.class, 10);
        assertEquals(6, comicId(list, 0)); // updated 1 hour ago
        list.scrollBy(0, 1000000);
        list(a, R.id.fh, ComicAdapter.class, 20);
        assertEquals(19, comicId(list, 10)); // the 11th newest
    }

    @Test
    public void categoriesOpenTheirQueryOrTheirPage() throws Exception {
        MainActivity a = drawer(R.id.hv);
        // There are 15 categories. Row 1 opens a query, and the last row, 14, opens a page in the
        // browser.
        RecyclerView list = list(a, R.id.fh, CategoryAdapter.class, 15);
        row(list, 1).performClick();
        assertEquals("comics?q[category_eq]=恋爱", started(a, MoreActivity.class).getStringExtra("query"));
        row(list, 14).performClick();
        assertEquals("statics/about", browser(a));
    }

    @Test
    public void moreActivityPagesItsQuery() throws Exception {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class,
                new Intent().putExtra("query", "comics?q[author_eq]=白川")).setup().get();
        // The author query returns 6 comics on one page, so scrolling down shows the R.string.d1
        // toast.
        RecyclerView list = list(a, R.id.d5, ComicAdapter.class, 6);
        assertEquals(3, comicId(list, 0));
        list.scrollBy(0, 1000000);
        assertEquals(a.getString(R.string.d1), ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        assertEquals(3, detail(a));
    }

    @Test
    public void searchSavesOnceSuggestsNewestDeletesAndShowsResults() throws Exception {
        SearchDao dao = DatabaseMaster.instance().getSearchDao();
        // Six saved searches are created, q1 to q6, each with a later create time than the one
        // before.
        for (int i = 1; i <= 6; i++) {
            dao.insert(new Search(null, "q" + i, new Date(1000L * i)));
        }
        MainActivity a = main();
        MenuItem item = a.<Toolbar>findViewById(R.id.d4).getMenu().findItem(R.id.i5);
        SearchView search = (SearchView) item.getActionView();
        item.expandActionView();
        // The suggestions show the 5 newest searches, newest first: q6 at position 0 down to q2 at
        // 4, with q1 left out.
        assertEquals(5, search.getSuggestionsAdapter().getCount());
        assertEquals("q6", suggestion(search, 0));
        assertEquals("q2", suggestion(search, 4));

        // Submitting starts SearchActivity with a name_cont query and saves the text once.
        search.setQuery("魔", true);
        Intent results = started(a, SearchActivity.class);
        assertEquals("comics?q[name_cont]=魔", results.getStringExtra("query"));
        Date first = dao.queryBuilder().where(SearchDao.Properties.Query.eq("魔")).unique().getCreateTime();
        // The pause makes the second submission's time later than the first on the clock. A count
        // of 7 then shows that repeating the query updates its row instead of adding one. unique()
        // would throw if two rows matched.
        Thread.sleep(5);
        item.expandActionView();
        search.setQuery("魔", true);
        assertEquals(7, dao.count());
        assertTrue(dao.queryBuilder().where(SearchDao.Properties.Query.eq("魔")).unique().getCreateTime().after(first));

        item.expandActionView();
        assertEquals("魔", suggestion(search, 0));
        // Position 1 is q6. Its close button deletes the search, and q5 moves up into position 1.
        search.getSuggestionsAdapter().getView(1, null, new FrameLayout(a)).findViewById(android.R.id.closeButton).performClick();
        TestSupport.waitUntil("q6 deleted", () -> suggestion(search, 1).equals("q5"));
        assertEquals(6, dao.count());
        // After the deletion, position 2 holds q4, so clicking it searches q4.
        a.<AutoCompleteTextView>findViewById(R.id.search_src_text).getOnItemClickListener().onItemClick(null, null, 2, 0);
        assertEquals("comics?q[name_cont]=q4", started(a, SearchActivity.class).getStringExtra("query"));

        // The results intent saved from the first search opens SearchActivity, which lists two
        // matches, comics 7 and 21.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, results).setup().get();
        RecyclerView list = list(s, R.id.d5, ComicAdapter.class, 2);
        assertEquals(7, comicId(list, 0));
        assertEquals(21, comicId(list, 1));
    }

    static String suggestion(SearchView search, int i) {
        // The suggestion cursor holds the search text in a column named "query".
        Cursor c = search.getSuggestionsAdapter().getCursor();
        c.moveToPosition(i);
        return c.getString(c.getColumnIndex("query"));
    }

    @Test
    public void backClosesDrawerThenNeedsTwoPressesWithinASecond() throws Exception {
        MainActivity a = main();
        DrawerLayout drawer = a.findViewById(R.id.df);
        // The drawer opens without animation. The back press closes it with a slide, so 50 steps
        // of 20 ms on the main looper, each followed by computeScroll, let the slide finish.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        for (int i = 0; i < 50; i++) { // frames of the closing slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer closed, the first press only shows the R.string.br toast. After the
        // 1.1-second pause the next press counts as a first press again. Only the press that
        // follows within the second finishes the activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.br), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // the app reads the wall clock
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shopFragmentHostedPagesAdsAndOpensThem() throws Exception {
        MainActivity a = main();
        // commitNow swaps the fragment in synchronously, so its list exists when the wait starts.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.ek, new ShopFragment()).commitNow();
        RecyclerView list = list(a, R.id.fh, ShopAdapter.class, 6); // the header and 5 ads
        list.scrollBy(0, 1000000);
        assertEquals(MORE, ShadowToast.getTextOfLatestToast());
        row(list, 1).performClick();
        assertEquals("statics/ads/0", browser(a));
    }

    @Test
    public void friendLinkActivityListsRecommendedApps() throws Exception {
        FriendLinkActivity a = Robolectric.buildActivity(FriendLinkActivity.class).setup().get();
        RecyclerView list = list(a, R.id.fh, RecommendAdapter.class, 3);
        // The R.id.d6 view is hidden in this activity.
        assertEquals(View.GONE, a.findViewById(R.id.d6).getVisibility());
        row(list, 1).performClick();
        assertEquals("statics/apps/2", browser(a));
    }

    @Test
    public void failedLoadsShowTheNoticeAndStopTheSpinner() throws Exception {
        // Both the main and backup base URLs point at down/, so every request fails. These are
        // static fields.
        ApiClient.API_BASE_URL = TestSupport.baseUrl + "down/";
        ApiClient.BACKUP_BASE_URL = ApiClient.API_BASE_URL;
        MainActivity home = main();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("query", "comics")).setup().get();
        SwipeRefreshLayout spinner = more.findViewById(R.id.dx);
        assertTrue(spinner.isRefreshing());
        // Home and More each fail once, which gives two toasts, and More's toast is R.string.w.
        // After that, neither spinner is refreshing and More's list stays empty.
        TestSupport.waitUntil("both failed", () -> ShadowToast.shownToastCount() == 2
                && ShadowToast.showedToast(more.getString(R.string.w)));
        assertFalse(spinner.isRefreshing());
        assertFalse(home.<SwipeRefreshLayout>findViewById(R.id.fb).isRefreshing());
        assertEquals(0, more.<RecyclerView>findViewById(R.id.d5).getAdapter().getItemCount());
    }
}
