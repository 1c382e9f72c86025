/*
 * Binds FriendLinkFragment's banner, swipe layout and list by id, and nulls them on unbind.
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

public class FriendLinkFragment_ViewBinding implements Unbinder {
  private FriendLinkFragment target;

  @UiThread
  public FriendLinkFragment_ViewBinding(FriendLinkFragment target, View source) {
    this.target = target;

    // The banner is bound as a plain View, so only the id's presence is checked; the other two
    // lookups also check the view's class.
    target.banner = Utils.findRequiredView(source, R.id.el, "field 'banner'");
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.fb, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fh, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendLinkFragment target = this.target;
    // Throws on a second unbind, as target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.swipeRefresh = null;
    target.recyclerView = null;
  }
}
