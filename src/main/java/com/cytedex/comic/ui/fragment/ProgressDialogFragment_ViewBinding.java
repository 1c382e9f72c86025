/*
 * Holds ProgressDialogFragment's progress bar and message text, bound by id, and nulls both when
 * onDestroyView calls unbind through the stored Unbinder.
 */
package com.cytedex.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytedex.anime.R;

public class ProgressDialogFragment_ViewBinding implements Unbinder {
  private ProgressDialogFragment target;

  @UiThread
  public ProgressDialogFragment_ViewBinding(ProgressDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException for a missing id or for a view of another class.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.f_, "field 'mProgressBar'", ProgressBar.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.fa, "field 'mTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressDialogFragment target = this.target;
    // Calling unbind twice throws; onDestroyView calls it once for each bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mTextView = null;
  }
}
