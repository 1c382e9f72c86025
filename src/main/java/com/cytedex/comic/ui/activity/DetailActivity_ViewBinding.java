/*
 * Binds two views of a DetailActivity from a root view: the constructor finds each required view
 * by id and stores it in the activity, and unbind clears both fields and its own reference.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytedex.anime.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.dy, "field 'adView'", LinearLayout.class);
    target.mReadContinue = Utils.findRequiredViewAsType(source, R.id.d6, "field 'mReadContinue'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means a second unbind call hits the exception above instead of
    // nulling fields again.
    this.target = null;

    target.adView = null;
    target.mReadContinue = null;
  }
}
