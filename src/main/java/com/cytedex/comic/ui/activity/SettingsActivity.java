package com.cytedex.comic.ui.activity;

import com.cytedex.anime.R;

/**
 * Settings screen opened from the navigation drawer; it shows the toolbar with an up button, and
 * its options (such as the download folder) are added to its layout later.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }
}
