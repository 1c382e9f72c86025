/*
 * Binds ShopFragment's refresh layout and list to their ids when ButterKnife binds the fragment,
 * and clears them again on unbind. The constructor fails if either view is missing or has the
 * wrong type, and each binding can be unbound only once.
 */
package com.cytedex.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytedex.anime.R;

public class ShopFragment_ViewBinding implements Unbinder {
    private ShopFragment target;

    @UiThread
    public ShopFragment_ViewBinding(ShopFragment target, View source) {
        this.target = target;
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.fb, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fh, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShopFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so a second unbind reaches the exception above.
        this.target = null;
        target.swipeRefresh = null;
        target.recyclerView = null;
    }
}
