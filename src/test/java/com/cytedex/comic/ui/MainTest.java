/*
 * Robolectric tests cover the main screen and the screens it opens: the favourite and history
 * lists, the floating button, the navigation header image, the share, help, about and ad-block
 * entries, push notifications and the image viewer. store seeds two comics into either the
 * favourites or the history table, with stored update times set relative to UPDATED_1.
 * checkRecords then runs identical assertions on either list activity, so the favourite and
 * history tests differ only in table and activity. Launches are read from the shadow activity's
 * started-intent queue, and asynchronous loads are awaited with TestSupport.waitUntil.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.AppConfig;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.favorite.HistoryStore;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.activity.AdBlockActivity;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.FavoriteActivity;
import com.cytedex.comic.ui.activity.HistoryActivity;
import com.cytedex.comic.ui.activity.ImageShowActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.WebViewActivity;
import com.cytedex.comic.util.Preferences;
import com.daimajia.swipe.SwipeLayout;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    // the server's update time of comic 1 (catalog: updated_base less 2 hours)
    static final long UPDATED_1 = 1700000000000L - 2 * 3600000L;
    /**
     * This application context is used by the static helpers and by the broadcast in push.
     */
    static final Application APP = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * UPDATED_1 works out to 1699992800000 ms. Comic 1 is stored 1000 ms older than that, so a
     * refresh finds a newer update. Comic 2 is stored 28 hours (100800000 ms) earlier. Record
     * times are 1000 ms × id, so comic 2 is the newest.
     */
    static void store(boolean favourite) {
        for (int id = 1; id <= 2; id++) {
            Long updated = id == 1 ? UPDATED_1 - 1000 : UPDATED_1 - 28 * 3600000L; // comic 2 is up to date
            if (favourite) {
                DatabaseMaster.instance().getFavoriteDao().insert(new Favorite(null, id, null, null, "c", null,
                        null, null, 8f, null, updated, new Date(1000L * id)));
            } else {
                History h = new History();
                h.setComicId(id);
                h.setScore(8f);
                h.setUpdateTime(new Date(1000L * id));
                h.setComicUpdateTime(updated);
                DatabaseMaster.instance().getHistoryDao().insert(h);
            }
        }
    }

    /**
     * Waits until the list R.id.d5 holds exactly two rows, lays it out, and returns the child with
     * the given id from that row. Because it waits for two rows, it cannot be used after a row has
     * been deleted.
     */
    static View row(Activity a, int position, int id) throws Exception {
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.d5);
        TestSupport.waitUntil("rows", () -> rv.getAdapter().getItemCount() == 2);
        rv.measure(1000, 4000);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Newest first, the marker on the row with a newer update, a tap opens the detail, a swipe's delete removes. */
    static void checkRecords(Activity a) throws Exception {
        // Row 0 is comic 2, the newest record, and its marker h2 is hidden. Row 1 is comic 1,
        // whose server time is newer than the stored one, so its marker is visible. Tapping row
        // 1's swipe surface opens the detail for comic 1.
        assertEquals(View.INVISIBLE, row(a, 0, R.id.h2).getVisibility());
        assertEquals(2, ((Comic) ((BaseQuickAdapter) ((RecyclerView) a.findViewById(R.id.d5)).getAdapter()).getItem(0)).comicId);
        assertEquals(View.VISIBLE, row(a, 1, R.id.h2).getVisibility());
        ((SwipeLayout) row(a, 1, R.id.fb)).getSurfaceView().performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, ((Comic) started.getSerializableExtra("Comic")).comicId);
        // R.id.fc is clicked directly, without a swipe, and removing comic 2 leaves one row.
        row(a, 0, R.id.fc).performClick();
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.d5)).getAdapter().getItemCount());
    }

    @Test
    public void favourites() throws Exception {
        store(true);
        checkRecords(Robolectric.buildActivity(FavoriteActivity.class).setup().get());
        // After the refresh, comic 2 is gone from the store and comic 1's stored update time has
        // been replaced with the server's UPDATED_1.
        assertNull(FavoriteStore.getInstance().findByComicId(2));
        assertEquals(UPDATED_1, (long) FavoriteStore.getInstance().findByComicId(1).getComicUpdateTime());
    }

    @Test
    public void history() throws Exception {
        store(false);
        checkRecords(Robolectric.buildActivity(HistoryActivity.class).setup().get());
        assertNull(HistoryStore.getInstance().findByComicId(2));
        assertEquals(UPDATED_1, (long) HistoryStore.getInstance().findByComicId(1).getComicUpdateTime());
    }

    @Test
    public void refreshFailureStillShowsStoredRowsWithoutMarker() throws Exception {
        // Pointing both the main and the backup base URL at a missing path makes the refresh fail.
        // The stored rows still appear, but row 1's marker stays hidden.
        ApiClient.API_BASE_URL = ApiClient.BACKUP_BASE_URL = TestSupport.baseUrl + "gone/";
        store(true);
        assertEquals(View.INVISIBLE, row(Robolectric.buildActivity(FavoriteActivity.class).setup().get(), 1, R.id.h2).getVisibility());
    }

    @Test
    public void fabOpensLatestHistoryOrShowsNotice() throws Exception {
        MainActivity a = main();
        // With no history, the button only shows the R.string.cf notice. After store(false), it
        // opens comic 2, the latest record.
        a.findViewById(R.id.d6).performClick();
        assertEquals(a.getString(R.string.cf), ShadowToast.getTextOfLatestToast());
        store(false);
        a.findViewById(R.id.d6).performClick();
        assertEquals(2, ((Comic) shadowOf(a).getNextStartedActivity().getSerializableExtra("Comic")).comicId);
    }

    @Test
    public void headerImageIsPickedCroppedStoredAndShownAgain() throws Exception {
        MainActivity a = main();
        final View header = ((NavigationView) a.findViewById(R.id.dg)).getHeaderView(0);
        // The first tap ends in a permission request, and the loop drains the started-intent queue
        // so that asked holds the last launch.
        header.performClick();
        Intent asked = null;
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            asked = i;
        }
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // Granting the requested permission names lets the second tap go straight to the chooser.
        shadowOf(APP).grantPermissions(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        header.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Writes a 40 by 30 PNG into the cache directory, and its file URI becomes the picker's
        // result.
        File image = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The pick result starts cropping with UCrop.REQUEST_CROP. No cropper runs here, so the
        // test moves the image to the crop output path itself and then returns that path as the
        // crop result.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertTrue(image.renameTo(new File(output.getPath())));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The cropped path is saved in preferences. View R.id.bt in the header goes GONE now and
        // again in a freshly built MainActivity.
        assertEquals(output.getPath(), Preferences.getInstance(a).getCustomHead());
        TestSupport.waitUntil("header shown", () -> header.findViewById(R.id.bt).getVisibility() == View.GONE);
        final View again = ((NavigationView) main().findViewById(R.id.dg)).getHeaderView(0);
        TestSupport.waitUntil("shown at next start", () -> again.findViewById(R.id.bt).getVisibility() == View.GONE);
    }

    @Test
    public void shareHelpCopyrightAndWebView() throws Exception {
        MainActivity a = main();
        a.onNavigationItemSelected(new RoboMenuItem(R.id.i1));
        // R.id.i1 starts a chooser whose wrapped EXTRA_INTENT is a send action.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        a.onNavigationItemSelected(new RoboMenuItem(R.id.hz));
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onNavigationItemSelected(new RoboMenuItem(R.id.i3));
        String about = TestSupport.baseUrl + "statics/about";
        // R.id.i3 opens the web view on baseUrl + "statics/about".
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView view = (WebView) web.findViewById(R.id.e9);
        assertEquals(about, shadowOf(view).getLastLoadedUrl());
        // The client overrides both links. Only the same-site one is loaded, so the last loaded
        // URL ends with "?2".
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, about + "?2"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ftp://x/y"));
        assertEquals(about + "?2", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).setCanGoBack(true);
        // When the view can go back, the back key calls goBack once and the activity stays open.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
    }

    @Test
    public void adBlockCopiesKeyAndRefusesWrongCode() throws Exception {
        MainActivity m = main();
        m.onNavigationItemSelected(new RoboMenuItem(R.id.i2));
        AdBlockActivity a = Robolectric.buildActivity(AdBlockActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // The key text R.id.cy starts with a fixed prefix, and the assertion requires something
        // after it.
        String key = ((TextView) a.findViewById(R.id.cy)).getText().toString();
        assertTrue(key.length() > "设备码：".length());
        a.findViewById(R.id.d2).performClick(); // empty code: the key is copied
        assertEquals(key, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        ((EditText) a.findViewById(R.id.d0)).setText("0123456789abcdef");
        // A code that does not match is refused with a notice, and the stored code stays empty.
        a.findViewById(R.id.d2).performClick();
        assertEquals("无效的屏蔽码", ShadowToast.getTextOfLatestToast());
        assertEquals("", Preferences.getInstance(a).getAdBlockCode());
        // Even with the code written straight into preferences, a new main screen leaves
        // AppConfig.adFree false, and the toolbar still gets menu item R.id.i4.
        Preferences.getInstance(a).setAdBlockCode("0123456789abcdef");
        final MainActivity again = main();
        assertFalse(AppConfig.adFree);
        TestSupport.waitUntil("menu", () -> ((Toolbar) again.findViewById(R.id.d4)).getMenu().findItem(R.id.i4) != null);
    }

    /**
     * Sends the message-received broadcast with the package as category and runs the main looper
     * so the receiver handles it. It returns every notification posted so far.
     */
    static List<Notification> push(String message) {
        APP.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(APP.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", message));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushShowsNotificationsOpeningPageOrDetailAndLogsMalformed() throws Exception {
        Logger.enabled = true; // the app turns logging off at start; a debug run keeps it on
        // A truncated JSON message posts no notification, and the last log under tag JpushReceiver
        // is a warning.
        assertTrue(push("{action:").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JpushReceiver");
        assertEquals(Log.WARN, logs.get(logs.size() - 1).type);
        // Action 1 with url builds a content intent that opens WebViewActivity with that URL in
        // extra "Url".
        Intent opens = shadowOf(push("{action:1,title:t,msg:m,url:'http://h/p'}").get(0).contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("http://h/p", opens.getStringExtra("Url"));
        // Action 2 with a comic object opens the detail screen for that comic's id, 3 here.
        opens = shadowOf(push("{action:2,title:t,msg:m,comic:{id:3}}").get(0).contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(3, ((Comic) opens.getSerializableExtra("Comic")).comicId);
    }

    @Test
    public void imageShowPagesThroughImagesAndTapCloses() throws Exception {
        // Three page URLs on the test server are shown, starting at index 1.
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            urls.add(TestSupport.baseUrl + "images/pages/1/1/" + i + ".png");
        }
        ImageShowActivity a = Robolectric.buildActivity(ImageShowActivity.class, new Intent(APP, ImageShowActivity.class)
                .putStringArrayListExtra("urlList", urls).putExtra("selectedIndex", 1)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.de);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // The pager is laid out at 1000 by 1000 so that its page views exist, and tapping the last
        // child closes the viewer.
        pager.measure(1000, 1000);
        pager.layout(0, 0, 1000, 1000);
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertTrue(a.isFinishing());
    }
}
