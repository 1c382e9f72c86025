package com.cytedex.comic.ui.customview;

/**
 * Gesture events: drag deltas, a swipe position and a zoom scale with its x focus.
 */
public interface GestureListener
{
    void onDrag(float dx, float dy);

    void onSwipe(float x, float y);

    void onZoom(float scale, float atX);
}
