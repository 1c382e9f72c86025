/*
 * Chapter label button whose text and background follow its selected state and a downloaded flag.
 * The stroke colour comes from a styled attribute, black by default, or from setColor.
 * backgroundColor holds the unselected text colour for downloaded buttons. init, setColor and
 * setDownload each rebuild both state lists, so any change of colour or flag shows at once.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cytedex.anime.R;
import com.cytedex.comic.util.DensityUtils;

public class ChapterButton extends TextView
{
    /**
     * These state sets are matched in order by the ColorStateList and the StateListDrawable; the
     * negated attribute matches when the view is not selected.
     */
    private static final int[] STATE_NOT_SELECTED = {-android.R.attr.state_selected};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_ACTIVE = {android.R.attr.state_active};

    private int backgroundColor;
    private int strokeColor;

    /**
     * Stays false until setDownload(true); it decides whether unselected text uses backgroundColor
     * or the fixed resource colour.
     */
    private boolean downloaded;

    public ChapterButton(Context context) {
        this(context, null);
    }
    public ChapterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * When not downloaded, unselected text uses a fixed resource colour; selected text is always
     * white.
     */
    private void updateTextColor()
    {
        int defaultColor = backgroundColor;

        if(!downloaded)
            defaultColor = getResources().getColor(R.color.o);
        ColorStateList list = new ColorStateList(
                new int[][]{
                        STATE_NOT_SELECTED,
                        STATE_SELECTED,
                },
                new int[]{
                        defaultColor,
                        Color.WHITE,
                }
        );
        setTextColor(list);
    }

    private void init(Context context, AttributeSet attrs) {
        // Index 0 of the styleable array is read as the stroke colour; recycle releases the typed
        // array, so every read must come before it.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.cytedex.comic.ComicResources.ComicStyleables.ChapterButton, 0, 0);
        strokeColor = a.getColor(0, Color.BLACK);
        a.recycle();
        // Default for a button that is not downloaded; setDownload puts this same value back when
        // the flag is cleared.
        backgroundColor = 0x8A_00_00_00;
        setClickable(true);
        downloaded = false;
        updateTextColor();
        updateBackground();
    }

    /**
     * The unselected background is a fill in a resource colour with 2dp rounded corners; the
     * selected one is both filled and stroked with strokeColor, so it shows as a solid chip in
     * that colour.
     */
    private void updateBackground() {
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(DensityUtils.dpToPx(getContext(), 2));
        int fill = getResources().getColor(R.color.a2);
        normal.setColor(fill);
        GradientDrawable selected = new GradientDrawable();
        selected.setStroke(DensityUtils.dpToPx(getContext(), 1), strokeColor);
        selected.setCornerRadius(DensityUtils.dpToPx(getContext(), 2));
        selected.setColor(strokeColor);

        normal.setColor(fill);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_NOT_SELECTED, normal);
        drawable.addState(STATE_SELECTED, selected);
        setBackgroundDrawable(drawable);
    }

    /**
     * Replaces the colour read from the theme; a downloaded button's text takes it too.
     */
    public void setColor(int color)
    {
        // An unchanged colour returns early and rebuilds nothing.
        if (strokeColor != color) {
            strokeColor = color;
            if (downloaded) {
                backgroundColor = strokeColor;
            }
            updateTextColor();
            updateBackground();
        }
    }

    public void setDownload(boolean downloaded)
    {
        // Passing the current flag does nothing; otherwise true gives unselected text strokeColor,
        // and false returns it to the fixed resource colour.
        if (this.downloaded != downloaded) {
            this.downloaded = downloaded;
            backgroundColor = downloaded ? strokeColor : 0x8A_00_00_00;
            updateTextColor();
            updateBackground();
        }
    }

}
