/*
 * Copies four views, each found by id under a source view, into fields of the settings activity,
 * and nulls those fields again on unbind. Unbind works once per binding: a second call throws
 * IllegalStateException.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytedex.anime.R;

/**
 * Binds the rotation spinner, brightness switch and seek bar, and the confirm button of a
 * ReaderSettingsActivity. A missing or wrongly typed view throws at bind time.
 */
public class ReaderSettingsActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; set to null by unbind, which is how a repeated unbind is detected.
   */
  private ReaderSettingsActivity target;

  @UiThread
  public ReaderSettingsActivity_ViewBinding(ReaderSettingsActivity target, View source) {
    this.target = target;

    // Each lookup casts the found view to the given class; the quoted text names the field in the
    // exception raised when the view is absent or of another type.
    target.spinnerRotation = Utils.findRequiredViewAsType(source, R.id.dp, "field 'spinnerRotation'", AppCompatSpinner.class);
    target.switchCompat = Utils.findRequiredViewAsType(source, R.id.dm, "field 'switchCompat'", SwitchCompat.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.dq, "field 'seekBar'", AppCompatSeekBar.class);
    target.confirm = Utils.findRequiredViewAsType(source, R.id.ds, "field 'confirm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReaderSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    // From here on these fields are null, so activity code that runs after unbind must not rely on
    // them.
    target.spinnerRotation = null;
    target.switchCompat = null;
    target.seekBar = null;
    target.confirm = null;
  }
}
