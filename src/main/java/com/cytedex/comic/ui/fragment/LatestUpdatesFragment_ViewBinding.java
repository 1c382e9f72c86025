/*
 * Binds LatestUpdatesFragment's swipe layout and list by id, and clears both on unbind.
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

public class LatestUpdatesFragment_ViewBinding implements Unbinder {
  private LatestUpdatesFragment target;

  @UiThread
  public LatestUpdatesFragment_ViewBinding(LatestUpdatesFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if either id is missing from source or names a view of another
    // class, and the quoted text names the field in the message.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.fb, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fh, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LatestUpdatesFragment target = this.target;
    // A repeated unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mRecyclerView = null;
  }
}
