/*
 * Looks up the three view fields of BaseRecordActivity by id when constructed and sets them to
 * null in unbind. A missing or wrongly typed view makes the constructor throw through
 * ButterKnife's Utils.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytedex.anime.R;

public class BaseRecordActivity_ViewBinding implements Unbinder {
    private BaseRecordActivity target;

    @UiThread
    public BaseRecordActivity_ViewBinding(BaseRecordActivity target, View source) {
        this.target = target;

        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.dx, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.d5, "field 'mRecyclerView'", RecyclerView.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.dy, "field 'adView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseRecordActivity target = this.target;
        // A null target means unbind already ran, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefresh = null;
        target.mRecyclerView = null;
        target.adView = null;
    }
}
