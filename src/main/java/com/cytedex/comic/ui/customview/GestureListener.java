package com.cytedex.comic.ui.customview;

/**
 * Gesture events: drag deltas, a single tap position and a zoom scale with its x focus.
 */
public interface GestureListener
{
    void onDrag(float dx, float dy);

    void onSingleTap(float x, float y);

    void onZoom(float scale, float atX);
}
