/*
 * Floating action button behaviour that hides the button when a nested scroll consumes a positive
 * vertical distance and shows it again on a negative one. It joins only nested scrolls reported as
 * exactly the vertical axis and defers the rest to the superclass. It then reads the consumed
 * vertical distance of each scroll step.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior
{
    /**
     * The context and attribute arguments let the behaviour be named in layout XML; both are
     * ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs)
    {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes)
    {
        return handleStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes);
    }

    public boolean handleStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes)
    {
        // Because this is an equality test, a scroll that reports both axes is not accepted here
        // and goes to the superclass.
        if(nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        else {
            return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                    nestedScrollAxes);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * 主要是根据 dy，判断是向上还是向下
     * @param child              是我们实例化的 FloatingActionButton
     */
    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);

        // A positive consumed dy on a visible button hides it. The listener then sets INVISIBLE
        // explicitly, so the state matches the INVISIBLE check that the show branch relies on.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener()
            {
                @Override
                public void onHidden(FloatingActionButton fab)
                {
                    super.onHidden(fab);
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() == View.INVISIBLE) {
            // A negative dy brings back only a button left INVISIBLE; a GONE button stays hidden.
            child.show();
        }
    }

}
