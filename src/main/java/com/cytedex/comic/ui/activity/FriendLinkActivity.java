/*
 * Hosts FriendLinkFragment in a plain activity, hiding the layout's floating button and setting
 * the screen title when listeners are set up.
 */
package com.cytedex.comic.ui.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.BindView;

import com.cytedex.anime.R;
import com.cytedex.comic.ui.fragment.FriendLinkFragment;

public class FriendLinkActivity extends BaseActivity {
    @BindView(R.id.d6)
    FloatingActionButton fab;

    @Override
    protected int getLayoutId() {
        return R.layout.am;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // fab is filled in by the generated view binding, so this call needs binding to have
        // happened already.
        fab.setVisibility(View.GONE);
        setTitle("Android友链(这里没有PY交易)");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(FriendLinkFragment.class, savedInstanceState);
    }
}
