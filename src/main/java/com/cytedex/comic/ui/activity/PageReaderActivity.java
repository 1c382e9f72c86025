/*
 * Shows comic pages one at a time in a paged RecyclerView, on top of BaseReaderActivity's loading
 * and progress reporting. initPager sets up the pager and registers this class for page changes.
 * onPageChanged then updates the page number, asks pageListener for the adjacent chapter when the
 * first or last item is reached, and reports forward or backward moves. A scroll listener keeps
 * currentPosition and currentPageNum in step with the first visible item. The two scrollTo methods
 * turn scroll modes 0, 1 and 2 into moves of one position.
 */
package com.cytedex.comic.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.customview.rvp.RecyclerViewPager;

import java.util.List;

public class PageReaderActivity extends BaseReaderActivity
        implements RecyclerViewPager.OnPageChangedListener {

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts only after the base setup in super.onCreate has run.
        initData();
    }

    @Override
    public void onListLoaded(List resultList) {
        super.onListLoaded(resultList);
        ((RecyclerViewPager)recyclerView).onDataLoaded();
    }

    @Override
    protected void initPager() {
        super.initPager();
        // The pager starts with its first item selected.
        adapter.setSelectedPosition(0);
        ((RecyclerViewPager)recyclerView).setTriggerOffset(0.099999994F);
        ((RecyclerViewPager)recyclerView).setOnPageChangedListener(this);
        // The item decoration is added only when the base class enables it.
        if (useItemDecoration) {
            recyclerView.addItemDecoration(adapter.getItemDecoration());
        }
    }

    @Override
    protected void scrollToNext(RecyclerView recyclerView) {
        // Modes 0 and 1 move to a higher position and mode 2 moves to a lower one; any other value
        // does nothing. With 10 items at position 9 in mode 0, nothing happens.
        int direction = getScrollMode();
        if (direction == 1) {
            if (currentPosition < adapter.getItemCount() - 1) {
                this.recyclerView.smoothScrollToPosition(currentPosition + 1);
            }
        } else if (direction == 0) {
            if (currentPosition < adapter.getItemCount() - 1) {
                this.recyclerView.smoothScrollToPosition(currentPosition + 1);
            }
        } else if (direction == 2) {
            this.recyclerView.smoothScrollToPosition(currentPosition - 1);
        }
    }

    @Override
    protected void scrollToPrevious(RecyclerView recyclerView) {
        int direction = getScrollMode();
        // Mirrors scrollToNext: modes 1 and 0 move one lower, and mode 2 moves one higher but
        // stops at the last item.
        if (direction == 1) {
            this.recyclerView.smoothScrollToPosition(currentPosition - 1);
        } else if (direction == 0) {
            if (currentPosition > 0) {
                this.recyclerView.smoothScrollToPosition(currentPosition - 1);
            }
        } else if (direction == 2) {
            if (currentPosition < adapter.getItemCount() - 1) {
                this.recyclerView.smoothScrollToPosition(currentPosition + 1);
            }
        }
    }

    @Override
    protected int getCurrentPagerPosition() {
        return ((RecyclerViewPager)recyclerView).getCurrentPosition();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.debug("PageReaderActivity", "onScrollStateChanged state = %s", newState);
                // Progress is reported on every change of scroll state.
                progressReporter.report();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.debug("PageReaderActivity", "onScrolled dx = %s, dy = %s", dx, dy);
                int index = layoutManager.findFirstVisibleItemPosition();
                // Only items holding an ImageUrl update the page tracking. Other items, and the
                // position already tracked, leave currentPageNum unchanged.
                if (index != currentPosition &&
                        adapter.getItem(index).getData() instanceof ImageUrl) {
                    ImageUrl imageUrl = (ImageUrl) adapter.getItem(index).getData();
                    currentPageNum = imageUrl.getNum();
                    currentPosition = index;
                }
            }
        });
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        Logger.debug("PageReaderActivity", "OnPageChanged oldPosition = %s, newPosition = %s", oldPosition, newPosition);
        // A negative position means there is no valid item to compare, so nothing is done.
        if (newPosition < 0 || oldPosition < 0) {
            return;
        }
        // At either end, with an adjacent chapter available, pageListener is asked to load it.
        // Both calls fire when the list has a single item.
        if (hasPrevChapter && newPosition == 0) {
            pageListener.loadPrevious();
        }
        if (hasNextChapter && newPosition == adapter.getItemCount() - 1) {
            pageListener.loadNext();
        }
        // -1 marks an item that is not an image page.
        int nextPageNum = -1;
        if (adapter.getItem(newPosition).getData() instanceof ImageUrl) {
            nextPageNum = ((ImageUrl)adapter.getItem(newPosition).getData()).getNum();
            currentPageNum = nextPageNum;
            updatePageInfo();
        }
        int prevPageNum = -1;
        if (adapter.getItem(oldPosition).getData() instanceof ImageUrl) {
            prevPageNum = ((ImageUrl)adapter.getItem(oldPosition).getData()).getNum();
        }
        // Equal numbers mean no real page move, including two non-image items (both -1), so no
        // callback fires. For old position 3 on page 4 and new position 4 on page 5, onPageForward
        // is called.
        if (prevPageNum == nextPageNum) {
            return;
        }
        if (newPosition > oldPosition) {
            pageListener.onPageForward();
        } else if (newPosition < oldPosition){
            pageListener.onPageBackward();
        }
    }

}
