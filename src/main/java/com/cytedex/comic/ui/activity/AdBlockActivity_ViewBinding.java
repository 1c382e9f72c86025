/*
 * Binds AdBlockActivity's view fields from a root view by resource id and clears them again on
 * unbind. The constructor fails fast through ButterKnife's Utils when a required view is missing
 * or has another type. The open field is typed only as View, so no cast is checked for it.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytedex.anime.R;

public class AdBlockActivity_ViewBinding implements Unbinder {
    private AdBlockActivity target;

    @UiThread
    public AdBlockActivity_ViewBinding(AdBlockActivity target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.cy, "field 'text'", TextView.class);
        target.positive = Utils.findRequiredViewAsType(source, R.id.d2, "field 'positive'", TextView.class);
        target.negative = Utils.findRequiredViewAsType(source, R.id.d1, "field 'negative'", TextView.class);
        target.qqZone = Utils.findRequiredViewAsType(source, R.id.cx, "field 'qqZone'", TextView.class);
        target.open = Utils.findRequiredView(source, R.id.cz, "field 'open'");
        target.input = Utils.findRequiredViewAsType(source, R.id.d0, "field 'input'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdBlockActivity target = this.target;
        // target also serves as the bound flag: a second unbind finds null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so this binding no longer holds the activity.
        this.target = null;

        target.text = null;
        target.positive = null;
        target.negative = null;
        target.qqZone = null;
        target.open = null;
        target.input = null;
    }
}
