package com.cytedex.comic.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.TextView;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.common.BundleCallback;
import com.cytedex.comic.core.StorageHelper;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ImportPresenter;
import com.cytedex.comic.ui.callback.ImportView;
import com.cytedex.comic.ui.fragment.DownloadPathDialogFragment;
import com.cytedex.comic.ui.fragment.ProgressDialogFragment;
import com.cytedex.comic.util.Preferences;

/**
 * Settings screen opened from the navigation drawer; it shows the toolbar with an up button, the
 * download folder row and the preferences of res/xml/settings_prefs.xml below it.
 */
public class SettingsActivity extends BaseActivity implements ImportView, BundleCallback {
    /**
     * Passed to the folder dialog and matched in onActivityResult; other request codes are ignored
     * there.
     */
    private static final int REQUEST_DOWNLOAD_FOLDER = 1;

    private ImportPresenter importPresenter;
    private ProgressDialogFragment progressDialog;
    /**
     * The chosen folder, stored only once the downloads have been moved there.
     */
    private String chosenStorage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.settings_download_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current root path is passed along; it is null when the application has no
                // root document.
                DownloadPathDialogFragment.newInstance(R.string.settings_download_folder, getRootPath(), REQUEST_DOWNLOAD_FOLDER)
                        .show(getFragmentManager(), "download_path");
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // Kept in a field as well, so onActivityResult can call importFromFile without a cast.
        importPresenter = new ImportPresenter();
        importPresenter.attach(this);
        return importPresenter;
    }

    @Override
    protected void initView() {
        showRootPath();
        // After a configuration change the fragment manager restores SettingsFragment itself, so
        // it is added only when none is there. Adding it again would stack a second copy.
        if (getFragmentManager().findFragmentById(R.id.settings_container) == null) {
            getFragmentManager().beginTransaction().add(R.id.settings_container, new SettingsFragment()).commit();
        }
    }

    private String getRootPath() {
        DocumentFile root = getComicApplication().getRootDocument();
        // Only the path part of the tree Uri is shown, not the whole Uri string.
        return root == null ? null : root.getUri().getPath();
    }

    private void showRootPath() {
        String path = getRootPath();
        // With no root document the summary keeps the layout's own text.
        if (path != null) {
            ((TextView) findViewById(R.id.settings_download_folder_summary)).setText(path);
        }
    }

    /**
     * The folder picker's result: the downloads are moved from the current root to the chosen
     * folder while the progress dialog shows ImportPresenter's messages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no Uri changes nothing.
        if (requestCode == REQUEST_DOWNLOAD_FOLDER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Other schemes, such as file, take no grant.
            if ("content".equals(uri.getScheme())) {
                // Keeps the access to the chosen tree after the app restarts.
                getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // onImportDone reads this back; a second pick before the move ends replaces it.
            chosenStorage = uri.toString();
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getFragmentManager(), "progress");
            // The target root is built from the same Uri string that Preferences stores once the
            // move succeeds.
            importPresenter.importFromFile(StorageHelper.getStorageRoot(this, chosenStorage));
        }
    }

    /**
     * ImportPresenter: the downloads are in the chosen folder, which becomes the root.
     */
    @Override
    public void onImportDone() {
        // Saved first, then the root document rebuilt; showRootPath runs last so the summary shows
        // the new root.
        Preferences.getInstance(this).setStorage(chosenStorage);
        getComicApplication().initRootDocument();
        // The callback may come after the activity saved its state; plain dismiss would throw
        // then.
        progressDialog.dismissAllowingStateLoss();
        showRootPath();
    }

    /**
     * ImportPresenter: the move failed, the root stays where it was.
     */
    @Override
    public void onImportFailed() {
        // Nothing is stored here, so the summary and the root still name the old folder.
        progressDialog.dismissAllowingStateLoss();
        showToast(getString(R.string.settings_move_failed));
    }

    /**
     * DownloadPathDialogFragment: the device has no folder picker.
     */
    @Override
    public void onResult(int code, Bundle data) {
        // code and data are not read: every result gives the same toast.
        showToast(getString(R.string.settings_folder_picker_missing));
    }

    @Override
    public ComicApplication getComicApplication() {
        // Throws ClassCastException unless the application object is a ComicApplication.
        return (ComicApplication) getApplication();
    }

    /**
     * The reader's preferences, stored as Preferences reads them; the theme colour is stored as an
     * int and posted as event 122, so the open screens recolour their bars.
     */
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_prefs);
            findPreference("THEME_COLOR").setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The value must be a string Color.parseColor accepts, e.g. "#FF0000"; anything else
            // throws IllegalArgumentException.
            int color = Color.parseColor((String) newValue);
            Preferences.getInstance(getActivity()).setThemeColor(color);
            // The event carries the parsed int, the same value just stored.
            EventBus.getInstance().post(new Event(122, color));
            // Not kept as a string: Preferences reads the int stored above.
            return false;
        }
    }
}
