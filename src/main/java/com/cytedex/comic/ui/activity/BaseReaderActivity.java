package com.cytedex.comic.ui.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ReaderPresenter;
import com.cytedex.comic.ui.adapter.PhotoAdapter;
import com.cytedex.comic.ui.adapter.entity.SectionEntity;
import com.cytedex.comic.ui.callback.ReaderView;
import com.cytedex.comic.ui.customview.GestureListener;
import com.cytedex.comic.ui.customview.PreCacheLayoutManager;
import com.cytedex.comic.ui.customview.ReaderMenu;
import com.cytedex.comic.util.BrightnessHelper;
import com.cytedex.comic.util.Preferences;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Base of the readers. Started with the extras "Comic" (with its chapters), "ChapterIndex" (the
 * position in comic.chapters to open) and "OriginComicId" (the comic the history is saved under).
 * The pages of the chapter are shown in one list; neighbouring chapters are added before or after
 * it when paging reaches either end. Taps on the left or right third turn the page, a tap in the
 * middle shows the ReaderMenu, whose settings button opens ReaderSettingsActivity; while the menu
 * shows, a tap only hides it. The volume keys turn the page too when that option is on.
 */
public abstract class BaseReaderActivity extends BaseActivity implements ReaderView, GestureListener,
        ReaderMenu.ReaderMenuCallback {

    /**
     * Result code and extras of ReaderSettingsActivity.
     */
    public static final int RESULT_READER_SETTINGS = 10000;
    /**
     * onActivityResult accepts a result only when this request code is paired with
     * RESULT_READER_SETTINGS.
     */
    private static final int REQUEST_READER_SETTINGS = 1;

    /**
     * Page-turn events of the reader: loading the neighbouring chapters, and a page turned forward
     * or backward.
     */
    public interface PageListener {
        void loadPrevious();

        void loadNext();

        void onPageForward();

        void onPageBackward();
    }

    /**
     * Saves the reading position.
     */
    public interface ProgressReporter {
        void report();
    }

    /**
     * The pages of the reader: a PhotoAdapter over SectionEntity items, remembering the position
     * the list is shown at once pages arrive.
     */
    public static class ReaderAdapter extends PhotoAdapter {
        private int selectedPosition;

        public ReaderAdapter(List<SectionEntity> data) {
            super(data);
        }

        @Override
        public SectionEntity getItem(int position) {
            return (SectionEntity) super.getItem(position);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    public static Class<? extends BaseReaderActivity> getReaderClass() {
        // Always PageReaderActivity, whatever the read orientation.
        return PageReaderActivity.class;
    }

    protected RecyclerView recyclerView;
    protected ReaderAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected ReaderMenu readerMenu;
    private View loadingView;
    private TextView pageInfoView;
    protected ReaderPresenter readerPresenter;

    protected Comic comic;
    protected Chapter chapter;
    protected int chapterIndex;
    protected int originComicId;

    /**
     * Adapter position of the page shown; -1 until the first pages arrive, so scroll events on the
     * empty list (position -1) are not taken for a page change.
     */
    protected int currentPosition = -1;
    /**
     * Number of the page shown within its chapter, starting at 1.
     */
    protected int currentPageNum = 1;
    /**
     * Page number before the latest turn; compared with currentPageNum to tell when a turn crossed
     * a chapter boundary.
     */
    private int lastPageNum = 1;
    private boolean menuShownAtTouch;
    /**
     * Both start true and are only ever set false here, once the presenter reports no such
     * chapter.
     */
    protected boolean hasPrevChapter = true;
    protected boolean hasNextChapter = true;
    protected boolean useItemDecoration;

    protected PageListener pageListener = new PageListener() {
        @Override
        public void loadPrevious() {
            if (Preferences.getInstance(getApplicationContext()).isLoadPrevious()) {
                readerPresenter.loadPreviousChapter();
            }
        }

        @Override
        public void loadNext() {
            if (Preferences.getInstance(getApplicationContext()).isLoadNext()) {
                readerPresenter.loadNextChapter();
            }
        }

        /**
         * Page 1 reached going forward means the next chapter has begun; leaving page 1 going
         * backward means the previous chapter is shown again.
         */
        @Override
        public void onPageForward() {
            // E.g. forward from page 24 to page 1 starts the next chapter; staying on page 1 (last
            // 1, current 1) does not. Callers must set currentPageNum before calling.
            if (currentPageNum == 1 && lastPageNum != 1) {
                readerPresenter.jumpToNextChapter();
            }
            // Updated after every turn so the next comparison uses this turn's page.
            lastPageNum = currentPageNum;
        }

        @Override
        public void onPageBackward() {
            // E.g. backward from page 1 to page 18 means the previous chapter is shown again.
            if (lastPageNum == 1 && currentPageNum != 1) {
                readerPresenter.jumpToPreviousChapter();
            }
            lastPageNum = currentPageNum;
        }
    };

    protected ProgressReporter progressReporter = new ProgressReporter() {
        @Override
        public void report() {
            // Nothing is saved before a chapter has loaded; history goes under originComicId,
            // which can differ from comic.comicId.
            if (chapter != null) {
                readerPresenter.saveHistory(chapter, originComicId, chapter.index, currentPageNum);
            }
        }
    };

    protected abstract void scrollToNext(RecyclerView recyclerView);

    protected abstract void scrollToPrevious(RecyclerView recyclerView);

    protected abstract int getCurrentPagerPosition();

    /**
     * 0 reads top to bottom, 1 left to right and 2 right to left.
     */
    protected int getScrollMode() {
        return Preferences.getInstance(getApplicationContext()).getReadOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so comic, chapterIndex and originComicId are set for any
        // setup it runs.
        Intent intent = getIntent();
        comic = (Comic) intent.getSerializableExtra("Comic");
        chapterIndex = intent.getIntExtra("ChapterIndex", 0);
        // Without the extra, the comic's own id is used, or 0 when there is no comic.
        originComicId = intent.getIntExtra("OriginComicId", comic != null ? comic.comicId : 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        Preferences preferences = Preferences.getInstance(getApplicationContext());
        int orientation = preferences.getScreenOrientation();
        setRequestedOrientation(orientation);
        enableImmersive();
        useItemDecoration = preferences.isUseMargin();

        recyclerView = (RecyclerView) findViewById(R.id.reader_pager);
        loadingView = findViewById(R.id.reader_loading);
        pageInfoView = (TextView) findViewById(R.id.reader_page_info);
        readerMenu = (ReaderMenu) findViewById(R.id.reader_menu);
        readerMenu.setCallback(this);
        if (comic != null) {
            readerMenu.setData(comic);
        }

        int scrollMode = getScrollMode();
        PreCacheLayoutManager preCacheLayoutManager = new PreCacheLayoutManager(this,
                scrollMode == 0 ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL,
                scrollMode == 2);
        preCacheLayoutManager.setExtraLayoutScreens(1);
        layoutManager = preCacheLayoutManager;
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; the pages arrive through onInitPagesLoaded.
        adapter = new ReaderAdapter(new ArrayList<SectionEntity>());
        recyclerView.setAdapter(adapter);
        initPager();
    }

    /**
     * Sets up the pages adapter; subclasses add their pager settings after this.
     */
    protected void initPager() {
        recyclerView.setHasFixedSize(true);
        adapter.setVertical(getScrollMode() == 0);
        // The read mode: 0 shows each page at the pager's size, 1 sizes it to its image (with the
        // margin option, 10px between pages).
        adapter.setScrollMode(Preferences.getInstance(getApplicationContext()).getReadMode());
        adapter.setEnableResize(Preferences.getInstance(getApplicationContext()).isCropBigImage());
        adapter.setTapListener(this);
        adapter.setControllerBuilder(Fresco.getDraweeControllerBuilderSupplier());
    }

    @Override
    protected BasePresenter createPresenter() {
        readerPresenter = new ReaderPresenter();
        readerPresenter.attach(this);
        return readerPresenter;
    }

    /**
     * Opens the chapter at "ChapterIndex".
     */
    protected void initData() {
        loadingView.setVisibility(View.VISIBLE);
        readerPresenter.openComic(comic, chapterIndex);
    }

    /**
     * The first pages replace the list, which is then shown at the selected position.
     */
    public void onListLoaded(List resultList) {
        adapter.clearData();
        adapter.addData(0, resultList);
        // Clamped into the list: a selection of 30 with 12 pages shows position 11, and a negative
        // selection shows 0.
        int position = Math.max(0, Math.min(adapter.getSelectedPosition(), resultList.size() - 1));
        recyclerView.scrollToPosition(position);
        currentPosition = position;
        SectionEntity entity = adapter.getItem(position);
        if (entity != null && entity.getData() instanceof ImageUrl) {
            // Only an ImageUrl item gives a page number; any other item keeps the previous
            // currentPageNum.
            currentPageNum = ((ImageUrl) entity.getData()).getNum();
        }
        // Reset so the first turn after loading is not taken as a chapter change.
        lastPageNum = currentPageNum;
        updatePageInfo();
    }

    protected void updatePageInfo() {
        readerMenu.setPageProgress(currentPageNum);
        // The total is 0 while no chapter, or no page list, is known.
        int total = chapter != null && chapter.pages != null ? chapter.pages.size() : 0;
        pageInfoView.setText(ReaderMenu.formatProgress(currentPageNum, total));
    }

    /**
     * ReaderMenu hides itself on the touch-down; the tap of a touch that began with the menu
     * showing does nothing else.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded before super dispatches the event, while the menu still shows.
            menuShownAtTouch = readerMenu.isShowing();
        }
        return super.dispatchTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (menuShownAtTouch) {
            return;
        }
        // The centre rect is checked first, so it wins wherever it overlaps a side.
        if (readerPresenter.centerTouchRect().contains(x, y)) {
            readerMenu.show();
            return;
        }
        Preferences preferences = Preferences.getInstance(getApplicationContext());
        RectF left = readerPresenter.leftTouchRect();
        RectF right = readerPresenter.rightTouchRect();
        // Outside both side rects the action is 0 and the tap does nothing; the preferences decide
        // which side turns which way.
        int action = left.contains(x, y) ? preferences.getScreenLeft()
                : right.contains(x, y) ? preferences.getScreenRight() : 0;
        // 1 turns to the previous page, 2 to the next one.
        if (action == 1) {
            scrollToPrevious(recyclerView);
        } else if (action == 2) {
            scrollToNext(recyclerView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is saved on every pause.
        progressReporter.report();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_READER_SETTINGS && resultCode == RESULT_READER_SETTINGS && data != null) {
            // -1 when missing, which is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED. The value is
            // stored as a string under "SCREEN_ORI".
            int orientation = data.getIntExtra("SCREEN_ORIENTION", -1);
            Preferences.getInstance(getApplicationContext()).putString("SCREEN_ORI", String.valueOf(orientation));
            setRequestedOrientation(orientation);
            // Without a brightness the settings left it to the system.
            float brightness = data.getFloatExtra("SCREEN_BRIGHTNESS",
                    WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
            BrightnessHelper.setScreenBrightness(brightness, this);
        }
    }

    // ReaderMenu.ReaderMenuCallback

    @Override
    public void onMenuItemSelected(int id) {
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.gv) {
            Intent intent = new Intent();
            intent.setClass(this, ReaderSettingsActivity.class);
            startActivityForResult(intent, REQUEST_READER_SETTINGS);
        }
    }

    /**
     * With the volume-key option on (Preferences.isVolumeKeyEnabled reads it), volume down turns to
     * the next page and volume up to the previous one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Preferences.getInstance(getApplicationContext()).isVolumeKeyEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                scrollToNext(recyclerView);
                // Returning true consumes the key, so the volume does not change while the option
                // is on.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                scrollToPrevious(recyclerView);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMenuVisibilityChanged(boolean visibility) {
        if (!visibility) {
            // Full screen is restored whenever the menu hides.
            setFullScreen(true);
        }
    }

    @Override
    public void onPageChanged(int page) {
    }

    /**
     * Moves within the current chapter by the difference of page numbers.
     */
    @Override
    public void onProgressSeek(int page) {
        // E.g. at pager position 40 showing page 5, seeking to page 9 gives position 44. Targets
        // outside the loaded items are ignored.
        int position = getCurrentPagerPosition() + (page - currentPageNum);
        if (position >= 0 && position < adapter.getItemCount()) {
            recyclerView.scrollToPosition(position);
        }
    }

    // GestureListener: a tap on a page turns it or shows the menu; drags and zooms need nothing here.

    @Override
    public void onDrag(float dx, float dy) {
    }

    @Override
    public void onSingleTap(float x, float y) {
        onTap(x, y);
    }

    @Override
    public void onZoom(float scale, float atX) {
    }

    // ReaderView

    /**
     * The previous chapter is being loaded.
     */
    @Override
    public void onPrevChapterRequested() {
        Toast.makeText(ComicApplication.instance, "正在加载上一章", Toast.LENGTH_SHORT).show();
    }

    /**
     * There is no previous chapter.
     */
    @Override
    public void onNoPrevChapter() {
        hasPrevChapter = false;
        Toast.makeText(ComicApplication.instance, "已经是第一章了", Toast.LENGTH_SHORT).show();
    }

    /**
     * The next chapter is being loaded.
     */
    @Override
    public void onNextChapterRequested() {
        Toast.makeText(ComicApplication.instance, "正在加载下一章", Toast.LENGTH_SHORT).show();
    }

    /**
     * There is no next chapter.
     */
    @Override
    public void onNoNextChapter() {
        hasNextChapter = false;
        Toast.makeText(ComicApplication.instance, "已经是最后一章了", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loading the pages failed.
     */
    @Override
    public void onLoadFailed() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(ComicApplication.instance, "加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChapterLoaded(Chapter chapter) {
        Logger.debug("BaseReaderActivity", "chapter = %s", chapter.index);
        this.chapter = chapter;
        // Gets the page number shown at the moment this chapter arrives.
        readerMenu.setChapter(chapter, currentPageNum);
        updatePageInfo();
    }

    @Override
    public void onInitPagesLoaded(List<SectionEntity> pageEntities) {
        loadingView.setVisibility(View.GONE);
        onListLoaded(pageEntities);
    }

    /**
     * Pages of the previous chapter go before the ones shown, which stay on screen.
     */
    @Override
    public void onPrevPagesLoaded(List<SectionEntity> pageEntities) {
        adapter.addData(0, pageEntities);
        // Shifted by the inserted count so it still names the same page: at 3, 20 inserted pages
        // give 23.
        currentPosition += pageEntities.size();
    }

    /**
     * Pages of the next chapter go after the ones shown.
     */
    @Override
    public void onNextPagesLoaded(List<SectionEntity> pageEntities) {
        adapter.addData(pageEntities);
    }

    @Override
    public void onImageLoaded(ImageUrl result, Semaphore semaphore) {
        // -1 when the image's item is no longer in the adapter; only the refresh is skipped then.
        int position = adapter.findPositionById(result.getId());
        if (position != -1) {
            adapter.notifyItemChanged(position);
        }
        if (semaphore != null) {
            // Released for every loaded image, found or not, so whatever waits on the semaphore
            // can go on.
            semaphore.release();
        }
    }
}
