/*
 * Drives the settings screen under Robolectric and checks what ends up in Preferences and in the
 * application's download root. open builds the activity and drains the main looper. choose clicks
 * a preference row found by its key and can then pick an entry in the list dialog that row raises.
 * clickFolderButton goes from the folder row through its dialog to the folder picker request. Each
 * test starts with TestSupport.setUp, and the first test relies on the stored values starting at
 * the getters' defaults.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.SettingsActivity;
import com.cytedex.comic.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Read back after each UI action: tests compare its getters with what the screen should have
     * stored.
     */
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() runs the whole create/start/resume sequence, and the following idle runs work posted
     * during it, so callers can look up rows and dialogs right away.
     */
    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the preference row with this key, and in its list dialog the entry at item (if >= 0). */
    private void choose(Activity activity, String key, int item) {
        // A preference screen puts its rows in the ListView with android.R.id.list, and the
        // adapter's items are the Preference objects, which is what makes the cast and the key
        // comparison work.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Every row whose key matches is clicked. A key that no row carries clicks nothing and
        // stores nothing, and only the caller's later asserts would notice.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // performItemClick with the row's view, position and id stands for a tap: a list
                // preference opens its entry dialog, and a check-box preference flips its value.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A negative item skips the dialog step, as used for the toggles. Otherwise the newest
        // alert dialog is taken to be the one just opened, and its entry at that index is clicked.
        if (item >= 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            // Idling again puts the change in place before the caller asserts on it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the download folder row and the dialog's button, which opens the folder picker. */
    private android.support.v7.app.AlertDialog clickFolderButton(Activity activity) {
        // The folder row is a plain view found by id, not a preference row, so it is clicked
        // directly rather than through choose.
        activity.findViewById(R.id.settings_download_folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The framework AlertDialog is used only for BUTTON_POSITIVE, which it inherits from
        // DialogInterface, so it fits the support dialog's getButton.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so callers can read its fields. The picker request itself is read
        // from the activity's shadow.
        return dialog;
    }

    @Test
    public void readerSettingsAreStoredAsThePreferencesGettersReadThem() {
        SettingsActivity activity = open();
        // Opening the screen keeps the getters' defaults.
        assertEquals(1, prefs.getReadMode());
        assertEquals(1, prefs.getReadOrientation());
        assertEquals(-1, prefs.getScreenOrientation());
        assertEquals(1, prefs.getScreenLeft());
        assertEquals(2, prefs.getScreenRight());
        assertTrue(prefs.isLoadNext() && prefs.isUseMargin() && prefs.isCropBigImage() && prefs.isVolumeKeyEnabled());
        assertFalse(prefs.isLoadPrevious());

        // The entry index and the stored value agree for most keys here (READ_MODE entry 0 reads
        // back as 0, READ_ORI 2 as 2). SCREEN_ORI does not: entry 2 reads back as 0 while its
        // default is -1, so that preference maps index to value.
        choose(activity, "READ_MODE", 0);
        choose(activity, "READ_ORI", 2);
        choose(activity, "SCREEN_ORI", 2);
        choose(activity, "SCREEN_LEFT", 2);
        choose(activity, "SCREEN_RIGHT", 0);
        // Each toggle is clicked once, which flips every default: LOAD_PRE goes from false to true
        // and the other four go from true to false. The key strings are used exactly as the rows
        // carry them; a mismatch would leave that value unflipped and fail the last assert.
        for (String key : new String[] {"LOAD_PRE", "LOAD_NEXT", "USE_MARGIN", "CROP_BIG_IMG", "VOlUME_KEY"}) {
            choose(activity, key, -1);
        }
        assertEquals(0, prefs.getReadMode());
        assertEquals(2, prefs.getReadOrientation());
        assertEquals(0, prefs.getScreenOrientation());
        assertEquals(2, prefs.getScreenLeft());
        assertEquals(0, prefs.getScreenRight());
        assertTrue(prefs.isLoadPrevious());
        assertFalse(prefs.isLoadNext() || prefs.isUseMargin() || prefs.isCropBigImage() || prefs.isVolumeKeyEnabled());
    }

    @Test
    public void chosenThemeColourIsStoredAndRecoloursOpenAndNewScreens() throws Exception {
        // MainActivity is built first and stays alive, so the later check also covers a screen
        // that was already open when the colour changed.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's settings item opens the screen.
        ((NavigationView) main.findViewById(R.id.dg)).getMenu().performIdentifierAction(R.id.i0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        // The settings screen is built from the exact intent the drawer started, so any extras the
        // main screen put on it reach the activity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        choose(settings, "THEME_COLOR", 1);
        // Opaque ARGB, so it compares equal to what ColorDrawable.getColor() returns for entry 1
        // of the theme list.
        final int red = 0xFFE53935;
        assertEquals(red, prefs.getThemeColor());
        // Three screens are checked: main and settings were open during the change, and open()
        // builds a fresh one, so both recolouring of live screens and colour applied at creation
        // are covered. Each must end with a ColorDrawable of exactly that colour behind the view
        // with id d4.
        for (final Activity activity : new Activity[] {main, settings, open()}) {
            TestSupport.waitUntil("bar recoloured", () -> activity.findViewById(R.id.d4).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) activity.findViewById(R.id.d4).getBackground()).getColor() == red);
        }
    }

    @Test
    public void newDownloadFolderReceivesTheMovedDownloads() throws Exception {
        // The old root is the file path behind the application's root document URI. A page is
        // created under download/7/0/1 so there is something to move.
        File oldRoot = new File(ComicApplication.instance.getRootDocument().getUri().getPath());
        File page = new File(oldRoot, "download/7/0/1/001.jpg");
        page.getParentFile().mkdirs();
        new FileOutputStream(page).close();
        // An existing, empty folder in the app's files directory, handed back later as a file URI.
        final File newRoot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "comics");
        newRoot.mkdirs();

        final SettingsActivity activity = open();
        android.support.v7.app.AlertDialog dialog = clickFolderButton(activity);
        // Before anything changes, the dialog's field with id f9 must show the current root path.
        assertEquals(oldRoot.getPath(), ((EditText) dialog.findViewById(R.id.f9)).getText().toString());
        // The positive button must have requested the system folder tree picker for a result; the
        // test answers that request itself.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        Uri chosen = Uri.fromFile(newRoot);
        // Delivers RESULT_OK with the new folder's URI as if the picker had returned it, which is
        // what starts the move.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // Completion is judged by getStorage alone: it must equal chosen.toString().
        TestSupport.waitUntil("downloads moved", () -> chosen.toString().equals(prefs.getStorage()));
        // At that moment the latest dialog is the progress dialog, and its text view with id fa
        // must show the given message.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在删除原文件", ((TextView) progress.findViewById(R.id.fa)).getText().toString());
        // Once the looper is drained, the progress dialog must be closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // The move is checked from every side: the page sits at the same relative path under the
        // new root, the old download folder is gone, the root document points at the new folder,
        // and the row's summary shows its path.
        assertTrue(new File(newRoot, "download/7/0/1/001.jpg").exists());
        assertFalse(new File(oldRoot, "download").exists());
        assertEquals(newRoot.getPath(), ComicApplication.instance.getRootDocument().getUri().getPath());
        assertEquals(newRoot.getPath(), ((TextView) activity.findViewById(R.id.settings_download_folder_summary)).getText().toString());
    }

    @Test
    public void folderThatCannotTakeTheDownloadsLeavesTheRoot() throws Exception {
        final SettingsActivity activity = open();
        // The current root chosen again is the same place: the move fails and nothing is stored.
        Uri same = Uri.fromFile(new File(ComicApplication.instance.getRootDocument().getUri().getPath()));
        clickFolderButton(activity);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(same));
        // A refused move shows this toast. Until it appears the result is not final, so the
        // following checks wait for it.
        TestSupport.waitUntil("move refused", () -> "已经下载的漫画无法移动到这个文件夹".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs.getStorage());
        // The dialog shown last during the attempt must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A cancelled picker changes nothing either.
        clickFolderButton(activity);
        // RESULT_CANCELED with no data intent must be accepted without touching storage.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getStorage());
        // Without a folder picker on the device the dialog's button only tells so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickFolderButton(activity);
        assertEquals("没有找到文件夹选择器", ShadowToast.getTextOfLatestToast());
        // The root document survives all three attempts.
        assertNotNull(ComicApplication.instance.getRootDocument());
    }
}
