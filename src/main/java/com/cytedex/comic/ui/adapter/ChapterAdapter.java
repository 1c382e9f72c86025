package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.ui.customview.ChapterButton;
import com.cytedex.comic.util.DensityUtils;

import java.util.List;

/**
 * The chapter grid of the detail page. The chapter whose index equals the current index (the one
 * last read) is shown selected, downloaded chapters show the download state, and every button
 * takes the accent colour of the cover once it is known.
 */
public class ChapterAdapter extends SimpleAdapter<Chapter, BaseViewHolder> {

    /**
     * Passed to getShortName, so the comic's name is stripped from each button's label.
     */
    private String comicName = "";
    /**
     * Index of the last read chapter; -1 marks none.
     */
    private int currentIndex = -1;
    /**
     * 0 until the cover's palette gives a colour; the buttons keep their theme colour till then.
     */
    private int accentColor;

    public ChapterAdapter() {
        super(R.layout.bo);
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 3dp on every side, so neighbouring buttons sit 6dp apart.
                int padding = DensityUtils.dpToPx(view.getContext(), 3.0F);
                outRect.set(padding, padding, padding, padding);
            }
        };
    }

    public void setComicName(String comicName) {
        // Null becomes empty, so getShortName never receives null.
        this.comicName = comicName == null ? "" : comicName;
    }

    public void setCurrentIndex(int currentIndex) {
        // Rebinds every item so the old and the new selection both redraw. An index that no
        // chapter has selects nothing.
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    public void setAccentColor(int accentColor) {
        // Rebinds every item so all visible buttons take the new colour.
        this.accentColor = accentColor;
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the chapter with this index, or Integer.MIN_VALUE when no chapter
     * has it.
     */
    public int findPositionByIndex(int index) {
        final List<Chapter> chapters = getData();
        // Linear scan. With duplicate indexes the first position wins.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).index == index) {
                return i;
            }
        }
        // Never a valid position: callers must test for it before scrolling or binding.
        return Integer.MIN_VALUE;
    }

    /**
     * Flips the display order of the chapters.
     */
    public void refresh() {
        // Reorders the data in place; positions found before the call no longer match.
        reverseData();
    }

    protected void bindChapter(BaseViewHolder holder, final Chapter chapter) {
        final ChapterButton button = holder.getView(R.id.bt);
        button.setText(chapter.getShortName(comicName));
        // 0 doubles as "not known yet", so an accent colour of exactly 0 is never applied.
        if (accentColor != 0) {
            button.setColor(accentColor);
        }
        button.setDownload(chapter.isDownload);
        // Matched by chapter index, not by position, so the selection survives refresh's reversal.
        button.setSelected(chapter.index == currentIndex);
    }

    @Override
    protected void convert(BaseViewHolder holder, Chapter item) {
        bindChapter(holder, item);
    }
}
