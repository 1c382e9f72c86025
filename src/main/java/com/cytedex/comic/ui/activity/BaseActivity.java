/*
 * Shared base for the app's activities. onCreate inflates the layout from getLayoutId, binds
 * views, and picks up an optional toolbar and floating action button. It then calls the subclass
 * hooks initListeners, createPresenter and initView in that fixed order. The theme color from
 * Preferences tints the status bar, toolbar and button, and the presenter returned by
 * createPresenter is detached in onDestroy. replaceFragment and getCurrentFragment share one
 * container view id, and Glide loads are resumed in onStart and paused in onStop.
 */
package com.cytedex.comic.ui.activity;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cytedex.anime.R;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.util.Preferences;

public abstract class BaseActivity extends AppCompatActivity {
    BasePresenter presenter;
    /**
     * Stays 0 until enableImmersive runs, so setFullScreen has no effect before that call.
     */
    private int sdkVersion;
    /**
     * Passed as-is to setSystemUiVisibility by enableImmersive, by its change listener and by
     * setFullScreen.
     */
    final int uiFlags = 5894;
    protected Toolbar toolbar;
    protected FloatingActionButton fab;

    public BaseActivity() {

    }

    public void setBarColor(int color) {
        // Integer.MAX_VALUE works as a skip value: with it no bar is recolored. Each target is
        // optional: toolbar and fab are null when the layout lacks them, and the status bar color
        // needs API 21.
        if (color != Integer.MAX_VALUE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(color);
            if (toolbar != null)
                toolbar.setBackgroundColor(color);
            if (fab != null)
                fab.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    void replaceFragment(Class<? extends Fragment> clz, Bundle bundle) {
        Fragment old = getCurrentFragment();
        // Matching by canonical class name means a second request for the fragment already shown
        // is logged and dropped, so its new bundle is never applied.
        if (old != null && clz.getCanonicalName().equals(old.getClass().getCanonicalName())) {
            Logger.warn("BaseActivity", "fragment %s can not be replaced,because already has one instance of it", clz.getCanonicalName());
        } else {
            // The fragment is created from its class name with the bundle as its arguments, using
            // the application context.
            Fragment fragment = Fragment.instantiate(getApplication(), clz.getCanonicalName(), bundle);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.ek, fragment);
            // commit only schedules the transaction, so getCurrentFragment may still return the
            // old fragment right after this call.
            ft.commit();
        }
    }

    protected void setFullScreen(boolean immersivePanel) {
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && immersivePanel) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    protected void initView() {

    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Looks up whatever fragment sits in the container that replaceFragment fills, and returns
     * null when none has been added.
     */
    @Nullable Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.ek);
    }

    protected void initListeners() {

    }

    @Nullable protected BasePresenter createPresenter() {
        return null;
    }

    protected void enableImmersive() {
        // Records the SDK level that setFullScreen later checks.
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // re-apply the immersive flags once the fullscreen flag is cleared
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(uiFlags);
                            }
                        }
                    });
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // Both lookups return null when the subclass layout has no such view, and every later use
        // checks for that.
        toolbar = (Toolbar) findViewById(R.id.d4);
        fab = (FloatingActionButton) findViewById(R.id.d6);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Listeners come first, then the bar color, which needs the toolbar and fab found above,
        // then the presenter. So initView may use the presenter but initListeners may not.
        initListeners();
        setBarColor(Preferences.getInstance(this).getThemeColor());
        presenter = createPresenter();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createPresenter may return null, as the default does.
        if (presenter != null) {
            presenter.detach();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes this activity instead of navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Glide requests are tied to the visible lifecycle. The calls in onStart and onStop resume
     * loads while the activity is shown and pause them once it is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Glide.with(this).pauseRequests();
    }

}
