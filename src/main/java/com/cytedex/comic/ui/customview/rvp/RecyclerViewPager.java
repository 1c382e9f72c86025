package com.cytedex.comic.ui.customview.rvp;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that turns one page at a time. After a drag the list settles on the page that
 * shows more than triggerOffset of itself, a fling always moves one page in its direction, and
 * every page turn is reported to the OnPageChangedListener. Needs a LinearLayoutManager.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private OnPageChangedListener pageChangedListener;
    /**
     * Share of a page that must be pulled into view before a drag turns to it: 0.25 means a
     * quarter of the page.
     */
    private float triggerOffset = 0.25F;
    /**
     * -1 means not yet known; getCurrentPosition() then reads it from the layout.
     */
    private int currentPosition = -1;
    /**
     * The page a drag began on, or -1 outside a drag. Fling and drag settling judge direction from
     * it.
     */
    private int dragStartPosition = -1;
    private boolean dragging;
    /**
     * The page a smooth scroll is heading to, reported as the new page when scrolling goes idle;
     * -1 when none.
     */
    private int targetPosition = -1;

    /**
     * Keeps the current position on the same page when pages are added or removed before it.
     */
    private final AdapterDataObserver positionKeeper = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // After a whole-data change the position is read again once layout has run.
            onDataLoaded();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // An insert at the current page counts as before it. Example: current 5, 2 pages
            // inserted at 3 or at 5 gives 7.
            if (currentPosition >= 0 && positionStart <= currentPosition) {
                currentPosition += itemCount;
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (currentPosition >= 0 && positionStart <= currentPosition) {
                // Example: current 5, 3 removed at 2 gives 2. When the current page itself is
                // removed the position falls to positionStart: current 5, 4 removed at 4 gives 4.
                currentPosition = Math.max(positionStart, currentPosition - itemCount);
            }
        }
    };

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first keeps the old adapter from moving this pager's position after the
        // switch.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(positionKeeper);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(positionKeeper);
        }
        // Reset so the next read comes from the new adapter's layout.
        currentPosition = -1;
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    /**
     * The page the pager rests on; -1 before the first page is laid out.
     */
    public int getCurrentPosition() {
        if (currentPosition < 0) {
            currentPosition = findPagePosition();
        }
        return currentPosition;
    }

    /**
     * Call after the adapter's data changed (pages added before or after the current one): the
     * current position is read again from the layout once it has been laid out, without
     * reporting a page turn.
     */
    public void onDataLoaded() {
        post(new Runnable() {
            @Override
            public void run() {
                int position = findPagePosition();
                if (position >= 0) {
                    currentPosition = position;
                }
            }
        });
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // A jump cancels any pending smooth-scroll target and reports the page at once.
        targetPosition = -1;
        changePage(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Out-of-range requests are ignored and leave targetPosition as it was.
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        targetPosition = position;
        // Pages are lined up with the start edge, so the target page fills the pager.
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    /**
     * A fling turns one page from the page the drag started on, in the fling's direction.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager layoutManager = getLinearLayoutManager();
        if (getAdapter() == null) {
            return super.fling(velocityX, velocityY);
        }
        // In a reversed layout a positive velocity moves toward lower positions, so the sign is
        // flipped so that positive always means the next page.
        int velocity = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL ? velocityX : velocityY;
        if (layoutManager.getReverseLayout()) {
            velocity = -velocity;
        }
        // Counting from the drag's start keeps a fling to one page: dragged from 3 until 4 is
        // nearest, a forward fling ends on 4, not 5.
        int start = dragStartPosition >= 0 ? dragStartPosition : getCurrentPosition();
        int target = start;
        if (velocity > 0) {
            target = start + 1;
        } else if (velocity < 0) {
            target = start - 1;
        }
        // Clamped so a fling at the first or last page settles back on it. With no pages this
        // gives 0, which smoothScrollToPosition ignores.
        target = Math.max(0, Math.min(target, getAdapter().getItemCount() - 1));
        // Cleared so the idle state after this scroll reports targetPosition instead of settling
        // the drag again.
        dragging = false;
        smoothScrollToPosition(target);
        // Always true, so RecyclerView's own fling never runs.
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            dragging = true;
            targetPosition = -1;
            // A new drag interrupts any smooth scroll, so its pending target is dropped.
            dragStartPosition = getCurrentPosition();
        } else if (state == SCROLL_STATE_IDLE) {
            if (dragging) {
                // Released without a fling: settle on the nearer page, judged by triggerOffset.
                dragging = false;
                int target = findTargetAfterDrag();
                // A page already flush with the start edge is reported now. Otherwise the settling
                // scroll reports it when it goes idle; the early return keeps dragStartPosition
                // until then.
                if (target >= 0 && !isAligned(target)) {
                    smoothScrollToPosition(target);
                    return;
                }
                changePage(target);
            } else if (targetPosition >= 0) {
                int target = targetPosition;
                targetPosition = -1;
                changePage(target);
            } else {
                // Idle after any other scroll reports whichever page sits at the start edge.
                changePage(findPagePosition());
            }
            dragStartPosition = -1;
        }
    }

    private void changePage(int position) {
        // -1 (nothing laid out) and the page already current are not reported.
        if (position < 0 || position == currentPosition) {
            return;
        }
        int oldPosition = currentPosition;
        currentPosition = position;
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(oldPosition, position);
        }
    }

    private LinearLayoutManager getLinearLayoutManager() {
        return (LinearLayoutManager) getLayoutManager();
    }

    /**
     * Offset from the padded start edge, negative once the page has scrolled past it.
     */
    private int getStart(LinearLayoutManager layoutManager, View child) {
        return layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL
                ? layoutManager.getDecoratedLeft(child) - getPaddingLeft()
                : layoutManager.getDecoratedTop(child) - getPaddingTop();
    }

    private int getSize(LinearLayoutManager layoutManager, View child) {
        return layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL
                ? layoutManager.getDecoratedMeasuredWidth(child)
                : layoutManager.getDecoratedMeasuredHeight(child);
    }

    private boolean isAligned(int position) {
        LinearLayoutManager layoutManager = getLinearLayoutManager();
        View child = layoutManager.findViewByPosition(position);
        // A page that is not laid out is never aligned.
        return child != null && getStart(layoutManager, child) == 0;
    }

    /**
     * The page that covers the pager's start edge, or the next one if more than half of that
     * page has already scrolled away; -1 when nothing is laid out.
     */
    private int findPagePosition() {
        LinearLayoutManager layoutManager = getLinearLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == NO_POSITION) {
            return -1;
        }
        View child = layoutManager.findViewByPosition(first);
        if (child == null) {
            // Without a view for that position only its index is known.
            return first;
        }
        int size = getSize(layoutManager, child);
        int start = getStart(layoutManager, child);
        // Example: size 1000, start -600: 600 > 500, so the next page, unless first is the last
        // page.
        if (size > 0 && -start > size / 2 && first + 1 < layoutManager.getItemCount()) {
            return first + 1;
        }
        return first;
    }

    private int findTargetAfterDrag() {
        LinearLayoutManager layoutManager = getLinearLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == NO_POSITION) {
            return -1;
        }
        View child = layoutManager.findViewByPosition(first);
        if (child == null) {
            return first;
        }
        int size = getSize(layoutManager, child);
        if (size <= 0) {
            return first;
        }
        // Share of the first visible page that has scrolled out at the start edge.
        float hidden = -getStart(layoutManager, child) / (float) size;
        // Example with triggerOffset 0.25 and hidden 0.3: forward gives first + 1. Backward with
        // hidden 0.8 leaves 0.2 of the previous page shown, so it gives first + 1.
        int target;
        // Still on the start page counts as forward.
        if (first >= dragStartPosition) {
            // Dragged forward: the next page shows `hidden` of itself.
            target = hidden > triggerOffset ? first + 1 : first;
        } else {
            // Dragged back: the previous page shows 1 - hidden of itself.
            target = 1 - hidden > triggerOffset ? first : first + 1;
        }
        // Keeps the result inside 0 to itemCount - 1.
        return Math.max(0, Math.min(target, layoutManager.getItemCount() - 1));
    }
}
