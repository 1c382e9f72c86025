/*
 * Overlay for the comic reader with a top bar and a bottom bar, a title showing chapter and page,
 * a page seek bar, image buttons and an overflow popup. The host supplies the comic through
 * setData, the chapter through setChapter and the page through setPageProgress. Favourite state is
 * read and toggled through the favourite DAO, keyed by comic id. show and hide slide the bars in
 * and out over 250 ms, with the visible flag kept across state save and restore, and events reach
 * the optional callback.
 */
package com.cytedex.comic.ui.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.FavoriteDao;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;

import java.util.Date;
import java.util.Locale;

public class ReaderMenu extends FrameLayout
        implements View.OnClickListener, View.OnLongClickListener,
        PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Set by setData; show, updateFavoriteIcon and the favourite button all read its comicId, so
     * it must be set before any of them runs.
     */
    private Comic comic;
    /**
     * Set by setChapter; when it is null, setPageProgress shows an empty name and a maximum of 0.
     */
    private Chapter chapter;
    private TextView title;
    private AppCompatSeekBar progressBar;
    /**
     * Buttons found by id; index 1 shows the favourite icon and index 3 anchors the overflow menu.
     */
    private ImageView[] buttons;
    /**
     * Pixel height of the touch bands: edgeSize at the top and twice that at the bottom, both used
     * by onTouchEvent.
     */
    private int edgeSize;
    /**
     * True from a DOWN inside a band until UP or CANCEL; while it is set, moves are consumed here.
     */
    private boolean edgeTouch;
    /**
     * 标记是否显示Menu
     */
    private boolean visible;

    /**
     * Top bar at index 0 and bottom bar at index 1; show and hide move them in opposite
     * directions.
     */
    private View[] bars;
    private PopupMenu moreMenu;

    /**
     * Page text such as 3/20, formatted with the default locale's digits.
     */
    public static String formatProgress(int current, int total)
    {
        return format("%d/%d", current, total);
    }

    public static String format(String pattern, Object... params)
    {
        return String.format(Locale.getDefault(), pattern, params);
    }

    @Nullable
    private ReaderMenuCallback callback;

    public ReaderMenu(Context context)
    {
        super(context);
        init(context);
    }

    public ReaderMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context)
    {
        visible = false;
        // Inflates the menu layout into this frame; every findViewById below depends on it.
        LayoutInflater.from(context).inflate(R.layout.c5, this, true);
        edgeSize = getContext().getResources().getDimensionPixelOffset(R.dimen.h);
        title = (TextView) findViewById(android.R.id.title);
        progressBar = (AppCompatSeekBar) findViewById(R.id.gr);
        progressBar.setOnSeekBarChangeListener(this);

        bars = new View[] {
                findViewById(R.id.gq),
                findViewById(R.id.gt),
        };

        buttons = new ImageView[] {
                (ImageView) findViewById(android.R.id.home),
                (ImageView) findViewById(R.id.gu),
                (ImageView) findViewById(R.id.gv),
                (ImageView) findViewById(R.id.gw),
        };
        for (ImageView button : buttons) {
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
        }
        title.setOnClickListener(this);

        // Anchored to the fourth button; clicks on its items go to onMenuItemClick.
        moreMenu = new PopupMenu(context, buttons[3]);
        moreMenu.inflate(R.menu.f);
        moreMenu.setOnMenuItemClickListener(this);
    }

    /**
     * 切换当前漫画的收藏状态
     */
    private void toggleFavorite()
    {
        // Looks up the favourite row with this comic id. When there is none, a new row is built
        // from the comic's fields with score 0 and the current time and then inserted; otherwise
        // the existing row is deleted. Each branch shows a short toast.
        FavoriteDao favoriteDao = DatabaseMaster.instance().getFavoriteDao();
        Favorite favorite = favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(comic.comicId))
                .unique();
        if (favorite == null) {
            favorite = new Favorite();
            favorite.setComicId(comic.comicId);
            favorite.setCoverUrl(comic.cover);
            favorite.setTitle(comic.name);
            favorite.setAuthor(comic.author);
            favorite.setDesc(comic.description);
            favorite.setGenre(comic.genre);
            favorite.setStatus(comic.status);
            favorite.setTrackUrl(comic.trackUrl);
            favorite.setScore(0.0F);
            favorite.setCreateTime(new Date());

            favoriteDao.insert(favorite);
            Toast.makeText(ComicApplication.instance, "收藏成功", Toast.LENGTH_SHORT).show();
        } else {
            favoriteDao.delete(favorite);
            Toast.makeText(ComicApplication.instance, "从收藏列表中移除", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Repeats the same lookup, so the icon on button 1 follows what is stored in the database.
     */
    public void updateFavoriteIcon()
    {
        FavoriteDao favoriteDao = DatabaseMaster.instance().getFavoriteDao();
        Favorite favorite = favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(comic.comicId))
                .unique();
        buttons[1].setImageResource(favorite != null ? R.drawable.an : R.drawable.ao);
    }

    /**
     * Notifies the callback first, then writes "name   page/max" to the title and sets the seek
     * bar to match; for example, page 3 of a 20-page chapter gives max 20 and progress 3.
     */
    public void setPageProgress(int page)
    {
        if (callback != null) {
            callback.onPageChanged(page);
        }
        String chapterName = "";
        int maxPage = 0;
        if (chapter != null) {
            chapterName = chapter.getFullName();
            if (chapter.pages != null) {
                maxPage = chapter.pages.size();
            }
        }
        title.setText(chapterName+"   "+formatProgress(page, maxPage));
        progressBar.setMax(maxPage);
        // A programmatic setProgress reaches onProgressChanged with fromUser false, so it is not
        // reported back as a seek.
        progressBar.setProgress(page);
    }

    /**
     * Only stores the chapter; nothing is redrawn until the next setPageProgress.
     */
    public void setChapter(Chapter chapter, int startPage)
    {
        this.chapter = chapter;
    }

    /**
     * The favourite icon is refreshed on every call, even when the menu is already visible; only a
     * call made while hidden animates the bars.
     */
    public void show()
    {
        updateFavoriteIcon();
        if (!visible) {
            visible = true;
            requestLayout();
            if (callback != null) {
                callback.onMenuVisibilityChanged(true);
            }
            // 初始化上下栏位置，从屏幕外滑入
            bars[0].setTranslationY(-bars[0].getHeight());
            bars[1].setTranslationY(bars[1].getHeight());
            // The start action makes both bars visible as they begin to move, because hide left
            // them invisible.
            ViewCompat.animate(bars[0])
                    .translationY(0)
                    .setDuration(250)
                    .withStartAction(showBarsAction)
                    .start();
            ViewCompat.animate(bars[1])
                    .translationY(0)
                    .setDuration(250)
                    .withStartAction(showBarsAction)
                    .start();
        }
    }

    private final Runnable showBarsAction = new Runnable()
    {
        @Override
        public void run()
        {
            bars[0].setVisibility(View.VISIBLE);
            bars[1].setVisibility(View.VISIBLE);
        }
    };

    /**
     * Slides each bar off by its own height; the end action then makes both bars invisible once
     * they are off screen.
     */
    public void hide()
    {
        if (visible) {
            visible = false;
            if (callback != null) {
                callback.onMenuVisibilityChanged(false);
            }
            ViewCompat.animate(bars[0])
                    .translationY(-bars[0].getHeight())
                    .setDuration(250)
                    .withEndAction(hideBarsAction)
                    .start();
            ViewCompat.animate(bars[1])
                    .translationY(bars[1].getHeight())
                    .setDuration(250)
                    .withEndAction(hideBarsAction)
                    .start();
        }
    }

    private final Runnable hideBarsAction = new Runnable()
    {
        @Override
        public void run()
        {
            bars[0].setVisibility(View.INVISIBLE);
            bars[1].setVisibility(View.INVISIBLE);
        }
    };

    public boolean isShowing()
    {
        return visible;
    }

    /**
     * The favourite button is handled here and its icon refreshed afterwards; every other
     * registered view, the title included, is passed to the callback by id.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.gu:
                toggleFavorite();
                updateFavoriteIcon();
                break;

            default:
                if(callback != null)
                {
                    callback.onMenuItemSelected(v.getId());
                }
        }

    }

    /**
     * Shows the view's content description as a centred toast; only image views consume the long
     * click.
     */
    @Override
    public boolean onLongClick(View v)
    {
        boolean result = false;
        if (v instanceof ImageView) {
            CharSequence description = v.getContentDescription();
            Toast toast = Toast.makeText(v.getContext(), description, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            result = true;
        }
        return result;
    }

    /**
     * Forwards each popup item id to the callback and always reports the click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId()) {

        }
        if (callback != null) {
            callback.onMenuItemSelected(item.getItemId());
        }
        return true;
    }

    /**
     * Only user drags are reported, with the bar's current progress passed as the page.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser) {
            int newProgress = progressBar.getProgress();
            if (callback != null) {
                callback.onProgressSeek(newProgress);
            }
        }
    }

    /**
     * Accepts only this class's SavedState; the bars take their visibility straight from the saved
     * flag, without animation.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            visible = savedState.visible;
            bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
            bars[1].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Wraps the superclass state so the visible flag survives recreation.
     */
    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState saveState = new SavedState(parcelable);
        saveState.visible = visible;
        return saveState;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // do nothing
    }

    /**
     * A DOWN first hides an open menu. A DOWN within edgeSize of the top, or within 2×edgeSize of
     * the bottom, is claimed here, and so are the moves that follow it; other gestures go to the
     * frame's own handling. For example, with edgeSize 48 on a 1000-pixel view, y 30 and y 910 are
     * claimed, but y 500 is not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (visible){
                    hide();
                }

                if (event.getY() < edgeSize || getHeight() - event.getY() < edgeSize * 2) {
                    result = edgeTouch = true;
                } else {
                    result = edgeTouch || super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                if (edgeTouch) {
                    result = true;
                } else {
                    result = edgeTouch || super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the flag first leaves UP and CANCEL to the frame's own handling.
                edgeTouch = false;
                result = edgeTouch || super.onTouchEvent(event);
                break;
            default:
                result = edgeTouch || super.onTouchEvent(event);
        }
        return result;

    }

    /**
     * Null is allowed; every use of the callback checks for it.
     */
    public void setCallback(@Nullable ReaderMenuCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Also puts the comic name in the title until the next setPageProgress replaces it.
     */
    public void setData(Comic comic)
    {
        this.comic = comic;
        title.setText(comic.name);
    }

    /**
     * Parcels only the visible flag, as one byte (1 for shown), after the superclass state.
     */
    static class SavedState extends BaseSavedState
    {
        boolean visible;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel parcel)
        {
            super(parcel);
            // The read order must match writeToParcel: superclass data first, then the byte.
            visible = parcel.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (visible ? 1 : 0));
        }

        /**
         * Used by the framework to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }

    /**
     * Host hooks: button and item ids, visibility changes, page updates from setPageProgress, and
     * user seeks.
     */
    public interface ReaderMenuCallback
    {
        void onMenuItemSelected(int id);

        void onMenuVisibilityChanged(boolean visibility);

        void onPageChanged(int page);

        void onProgressSeek(int page);
    }
}
