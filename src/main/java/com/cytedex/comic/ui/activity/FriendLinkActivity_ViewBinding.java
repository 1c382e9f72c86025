/*
 * Looks up the floating action button by id in the given root view and stores it in the activity's
 * fab field; unbind clears that field and the stored activity, and a second unbind throws
 * IllegalStateException.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytedex.anime.R;

public class FriendLinkActivity_ViewBinding implements Unbinder {
  private FriendLinkActivity target;

  @UiThread
  public FriendLinkActivity_ViewBinding(FriendLinkActivity target, View source) {
    this.target = target;

    // Fails when the layout has no view with this id, naming the field in the message.
    target.fab = Utils.findRequiredViewAsType(source, R.id.d6, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendLinkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
  }
}
