/*
 * Seek bar that tints its progress and indeterminate drawables with the theme colour on platforms
 * before Lollipop. Each constructor builds one SRC_IN colour filter and applies it to the current
 * drawables. The two drawable setters reapply the filter to any replacement before handing it to
 * the superclass, so drawables set later are tinted too.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.cytedex.comic.util.DensityUtils;

public class AppCompatProgressBar extends AppCompatSeekBar
{
    private PorterDuffColorFilter colorFilter;

    public AppCompatProgressBar(Context context) {
        super(context);
        initColorFilter(context);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColorFilter(context);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColorFilter(context);
    }

    private void initColorFilter(Context context)
    {
        // SRC_IN keeps each drawable's alpha shape but paints its pixels in the theme colour.
        colorFilter = new PorterDuffColorFilter(DensityUtils.getThemeColor(context), PorterDuff.Mode.SRC_IN);
        tintDrawable(getProgressDrawable());
        tintDrawable(getIndeterminateDrawable());
    }

    private void tintDrawable(@Nullable Drawable drawable)
    {
        // On Lollipop and later nothing is applied here, and a null drawable is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawable != null)
        {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setIndeterminateDrawable(Drawable d)
    {
        tintDrawable(d);
        super.setIndeterminateDrawable(d);
    }

    @Override
    public void setProgressDrawable(Drawable d)
    {
        tintDrawable(d);
        super.setProgressDrawable(d);
    }
}
