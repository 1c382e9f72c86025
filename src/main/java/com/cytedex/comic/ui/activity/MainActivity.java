/*
 * Runs the app's home screen: a navigation drawer that swaps content fragments or opens other
 * screens, a toolbar search backed by saved queries, and a drawer header whose background the user
 * can replace with a cropped picture. createPresenter must run before initView, because initView
 * and the later handlers all use mainPresenter. Picking a header picture takes this path: onClick
 * opens a content chooser with request code 1, onActivityResult calls startCrop, UCrop returns to
 * onActivityResult, and handleCropResult stores the file path in Preferences so that initListeners
 * reloads it on later starts. onCreate may set the global AppConfig.adFree flag, and
 * onPrepareOptionsMenu reads it to hide the ad-block menu item.
 */
package com.cytedex.comic.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.permission.request.PermissionRequester;
import com.cytedex.anime.R;
import com.cytedex.comic.AppConfig;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.core.TokenVerifier;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Search;
import com.cytedex.comic.dao.SearchDao;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.MainPresenter;
import com.cytedex.comic.ui.callback.MainView;
import com.cytedex.comic.ui.fragment.AllFragment;
import com.cytedex.comic.ui.fragment.CategoryFragment;
import com.cytedex.comic.ui.fragment.FeatureFragment;
import com.cytedex.comic.ui.fragment.LatestUpdatesFragment;
import com.cytedex.comic.util.Preferences;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Date;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, MainView {

    /**
     * Drawer header view, assigned in initListeners. It takes the custom background, its size sets
     * the crop aspect ratio, and tapping it opens the image picker in onClick.
     */
    View headerView;
    private MainPresenter mainPresenter;
    /**
     * Suggestion list shared by the SearchView and the presenter, which refills it with saved
     * queries each time the search item expands.
     */
    private SimpleCursorAdapter suggestionsAdapter;
    private PermissionRequester permissionHelper;

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    protected void initView() {
        // Built before the permission request because the presenter asks through it here, and
        // onClick later checks the storage grant with it.
        permissionHelper = new PermissionRequester(this);
        mainPresenter.requestPermissions(permissionHelper);
        // Target views for the adapter's cursor columns, a text line and a close button in the row
        // layout. mainPresenter must already be set by createPresenter, or these calls throw.
        final int[] to = new int[] { android.R.id.text1, android.R.id.closeButton };
        suggestionsAdapter = mainPresenter.createSearchAdapter(this, to, R.layout.cc);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a6;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The floating button asks the presenter to reopen the latest history entry.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainPresenter.openLatestHistory(MainActivity.this);
                MobclickAgent.onEvent(ComicApplication.instance, "Action_Time_Visit");
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.df);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                MainActivity.this, drawer, toolbar, R.string.ap, R.string.ao);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.dg);
        navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 is the only one this code reads, and a tap on it goes to onClick below.
        headerView = navigationView.getHeaderView(0);
        headerView.setOnClickListener(this);

        // FeatureFragment is the default content, the same one the "Hot" drawer entry shows.
        replaceFragment(FeatureFragment.class, null);
        // auto load header image
        String headImageUrl = Preferences.getInstance(this).getCustomHead();
        // An empty value means no picture was ever cropped, so the default header and its texts
        // stay.
        if (!TextUtils.isEmpty(headImageUrl)) {
            loadHeaderImage(headImageUrl);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        mainPresenter = new MainPresenter();
        mainPresenter.attach(this);
        return mainPresenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both success paths end here, and the return keeps a successful result away from the
        // error check below.
        if (resultCode == RESULT_OK) {
            // Request code 1 is the image chooser started in onClick, and its data carries the
            // picked content Uri.
            if (requestCode == 1 && data.getData() != null) {
                startCrop(data.getData());
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
            return;
        }
        // UCrop reports a failed crop with its own result code. A cancel matches neither branch
        // and is ignored.
        if (resultCode == UCrop.RESULT_ERROR) {
            showCropError(data);
        }
    }

    private void startCrop(@NonNull Uri uri) {
        // The timestamp gives each crop a new file in the cache directory, for example
        // comic_head12345.png at time 12345 ms.
        String destinationFileName = "comic_head" + System.currentTimeMillis() + ".png";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // The ratio is applied first, then the options. Each call returns the builder carrying the
        // settings so far.
        uCrop = applyAspectRatio(uCrop);
        uCrop = applyCropOptions(uCrop);
        uCrop.start(MainActivity.this);
    }

    private void handleCropResult(@NonNull Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            // The file path is stored rather than the Uri, so the next start's initListeners loads
            // the same file through Glide.
            Preferences.getInstance(this).setCustomHead(resultUri.getPath());
            loadHeaderImage(resultUri.getPath());
        } else {
            showToast(getString(R.string.bi));
        }
    }

    private void loadHeaderImage(String imageUrl) {
        // Loads with the application context, so the request follows the application's lifecycle
        // rather than this activity's.
        Glide.with(getApplication()).load(imageUrl)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable>
                                                        glideAnimation) {
                        // The loaded drawable becomes the header background, and both default
                        // header texts are hidden so they don't sit over the picture.
                        headerView.setBackground(resource.getCurrent());
                        TextView headerText = (TextView) headerView.findViewById(R.id.bt);
                        headerText.setVisibility(View.GONE);
                        TextView headerDescText = (TextView) headerView.findViewById(R.id.fm);
                        headerDescText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // On failure the header keeps whatever it showed before, and only a
                        // message appears.
                        showToast(getString(R.string.bj));
                    }
                });
    }

    private void showCropError(@NonNull Intent data) {
        // Shows only a generic message; the error details in data are not read.
        showToast(getString(R.string.bi));
    }

    private UCrop applyCropOptions(@NonNull UCrop uCrop) {
        final UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.a4));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.a4));
        // PNG matches the .png file name chosen in startCrop. PNG is lossless, so the quality
        // value of 100 does not change the output.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        // Free-style mode lets the user drag the crop box away from the starting ratio.
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }

    private UCrop applyAspectRatio(@NonNull UCrop uCrop) {
        float width = headerView.getWidth();
        float height = headerView.getHeight();
        // Width and height are 0 until the header has been laid out, and then no ratio is set. For
        // example, a header of 1080 by 540 asks for a 2:1 crop.
        if (width > 0 && height > 0) {
            return uCrop.withAspectRatio(width, height);
        }
        return uCrop;
    }

    /**
     * Time of the last back press made while the drawer was closed. It starts at 0, so the first
     * press only shows the hint.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.df);
        // While the drawer is open, back only closes it, and the press does not count toward
        // exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            long current = System.currentTimeMillis();
            // Exit needs two presses less than 1000 ms apart. A press at 5000 ms shows the hint,
            // and a press at 5600 ms (600 apart) finishes.
            if ((current - lastBackPressTime) < 1000) {
                super.onBackPressed();
            } else {
                showToast(getString(R.string.br));
            }
            // The time is refreshed on every press, so a slow second press only restarts the
            // one-second window.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View view) {
        // Without read access, tapping the header asks for permissions again instead of opening
        // the picker.
        if (!permissionHelper.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mainPresenter.requestPermissions(permissionHelper);
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Request code 1 is what onActivityResult matches to start the crop.
            startActivityForResult(Intent.createChooser(i, getString(R.string.dh)), 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved ad-block code. An empty value means there is nothing to verify.
        String token = Preferences.getInstance(this).getAdBlockCode();
        if (!TextUtils.isEmpty(token)) {
            try {
                // A valid token sets the global flag that onPrepareOptionsMenu reads. Any
                // exception is only logged, and the flag keeps its current value.
                if (TokenVerifier.isValidToken(getApplication(), token)) {
                    AppConfig.adFree = true;
                }
            } catch (Exception e) {
                Logger.debug(MainActivity.class.getSimpleName(), "exception = %s", e.getMessage());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b, menu);
        final MenuItem searchItem = menu.findItem(R.id.i5);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Looks up the id of SearchView's internal text field by its resource name in this
        // package.
        int autoCompleteTextViewId = getResources().getIdentifier("search_src_text", "id", getPackageName());
        AppCompatAutoCompleteTextView searchAutoCompleteTextView = (AppCompatAutoCompleteTextView) searchView
                .findViewById(autoCompleteTextViewId);
        // A threshold of 0 lets suggestions show before any character is typed.
        searchAutoCompleteTextView.setThreshold(0);

        searchView.setSuggestionsAdapter(suggestionsAdapter);
        // Keeps the query field shown expanded instead of as an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field collapses the search item.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchItem);
                }
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true consumes the selection, so the SearchView does not rewrite the
                // query text with it.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                MobclickAgent.onEvent(getApplication(), "Action_Suggestion_Click");
                final MatrixCursor cursor = (MatrixCursor) suggestionsAdapter.getItem(position);
                // The presenter reads the row's text. An empty result searches nothing and leaves
                // the search item open.
                final String selection = mainPresenter.getSuggestion(cursor, position);
                if (!TextUtils.isEmpty(selection)) {
                    mainPresenter.search(MainActivity.this, selection);
                    MenuItemCompat.collapseActionView(searchItem);
                }
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MobclickAgent.onEvent(getApplication(), "Action_Search_Submit");
                MenuItemCompat.collapseActionView(searchItem);
                // Looks up an existing history row with the same text, so repeating a query
                // updates that row instead of adding a duplicate.
                Search search = DatabaseMaster.instance().getSearchDao().queryBuilder()
                        .where(SearchDao.Properties.Query.eq(query)).unique();
                if (search == null) {
                    search = new Search();
                    search.setQuery(query);
                }
                // Both new and existing rows get the current time, and insertOrReplace writes the
                // row either way.
                search.setCreateTime(new Date());
                DatabaseMaster.instance().getSearchDao().insertOrReplace(search);
                mainPresenter.search(MainActivity.this, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing is consumed without filtering. Suggestions only change when the presenter
                // reloads them on expand.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                MobclickAgent.onEvent(getApplication(), "Action_Search_Expand");
                // Every expand reloads saved queries, so a query submitted earlier appears in the
                // list.
                mainPresenter.loadSearchHistory(suggestionsAdapter);
                return true; // Return true to expand action view
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Logs the clicked id next to the ids of the hz and hx entries.
        Logger.debug(MainActivity.class.getSimpleName(), "onNavigation %s,mofeeds=%s,favorite=%s", id, R.id.hz, R.id.hx);
        // Stays empty when no branch matches, and that empty name is still sent at the end.
        String eventName = "";
        if (id == R.id.b0) {
            eventName = "Menu_All_Click";
            replaceFragment(AllFragment.class, null);
            // Only fragment entries close the drawer. Entries that start other screens leave it as
            // it is.
            closeDrawer();
        } else if (id == R.id.hu) {
            eventName = "Menu_Latest_Click";
            replaceFragment(LatestUpdatesFragment.class, null);
            closeDrawer();
        } else if (id == R.id.ht) {
            eventName = "Menu_Hot_Click";
            replaceFragment(FeatureFragment.class, null);
            closeDrawer();
        } else if (id == R.id.hv) {
            eventName = "Menu_Category_Click";
            replaceFragment(CategoryFragment.class, null);
            closeDrawer();
        } else if (id == R.id.hx) {
            eventName = "Menu_Favorite_Click";
            Intent intent = new Intent();
            intent.setClass(this, FavoriteActivity.class);
            ComicApplication.startActivitySafely(this, intent);
        } else if (id == R.id.hw) {
            eventName = "Menu_History_Click";
            Intent intent = new Intent();
            intent.setClass(this, HistoryActivity.class);
            ComicApplication.startActivitySafely(this, intent);
        } else if (id == R.id.i1) {
            eventName = "Menu_Share_Click";
            mainPresenter.shareApp(this, getString(R.string.e2));
        } else if (id == R.id.i0) {
            eventName = "Menu_Settings_Click";
            mainPresenter.openSettings(this);
        } else if (id == R.id.i3) {
            eventName = "Menu_Help_Click";
            mainPresenter.openAboutPage(this);
        } else if (id == R.id.hy) {
            eventName = "Menu_Download";
            final Intent intent = new Intent();
            intent.setClass(this, DownloadActivity.class);
            startActivity(intent);
        } else if (id == R.id.i2) {
            eventName = "Menu_Block_Ad";
            openAdBlockPage();
        } else if (id == R.id.hz) {
            eventName = "Menu_MoFeeds";
            mainPresenter.openCopyrightPage(this);
        }
        // Sends one event per click, named by the branch taken.
        MobclickAgent.onEvent(getApplication(), eventName);
        // Returning true marks the clicked entry as selected in the drawer.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        if (id == R.id.i6) {
            mainPresenter.openCopyrightPage(this);
            MobclickAgent.onEvent(ComicApplication.instance, "MoFeeds");
            result = true;
        } else if (id == R.id.i4){
            MobclickAgent.onEvent(ComicApplication.instance, "Black_Ad");
            openAdBlockPage();
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // adFree is set in onCreate after token verification. Removing the item hides the ad-block
        // entry from the menu.
        if (AppConfig.adFree) {
            menu.removeItem(R.id.i4);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void openAdBlockPage() {
        final Intent intent = new Intent();
        intent.setClass(this, AdBlockActivity.class);
        startActivity(intent);
    }

    private void closeDrawer() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.df);
        drawer.closeDrawer(GravityCompat.START);
    }
}
