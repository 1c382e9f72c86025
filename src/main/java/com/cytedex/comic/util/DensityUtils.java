package com.cytedex.comic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 3dp at density 1.5 is 4.5, giving 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Same result as dpToPx.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new bitmap of its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable without a bitmap is drawn like any other drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Measures a view that may not have been laid out yet, so its measured size can be read.
     */
    public static void prepareView(View view) {
        // UNSPECIFIED lets the view take whatever size it asks for in both directions.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /**
     * The colour chosen in the settings, or the theme's colorPrimary when none was chosen.
     */
    public static int getThemeColor(Context context) {
        int color = Preferences.getInstance(context).getThemeColor();
        // MAX_VALUE is treated as no colour chosen.
        if (color == Integer.MAX_VALUE) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
            color = value.data;
        }
        return color;
    }
}
