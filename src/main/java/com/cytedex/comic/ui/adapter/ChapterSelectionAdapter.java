/*
 * Binds chapter buttons in a list whose items are pairs of a chapter and a selection flag. Each
 * button is labelled with the chapter's short name under a shared title prefix, and every item
 * gets a fixed 3 dp inset on all sides.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.ui.customview.ChapterButton;
import com.cytedex.comic.util.DensityUtils;

public class ChapterSelectionAdapter extends SimpleAdapter {

    /**
     * Empty until setTitlePrefix is called; it feeds every label built in bindChapter, and since
     * the setter does not notify the list, a change shows only on items bound afterward.
     */
    private String titlePrefix = "";

    public ChapterSelectionAdapter() {
        super(R.layout.bo);
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int padding = DensityUtils.dpToPx(view.getContext(), 3.0F);
                outRect.set(padding, padding, padding, padding);
            }
        };
    }


    protected void bindChapter(BaseViewHolder holder, final Pair<Chapter, Boolean> chapter) {
        final ChapterButton button = holder.getView(R.id.bt);
        button.setText(chapter.first.getShortName(titlePrefix));
        // A downloaded chapter is shown in the download state and never as selected, whatever the
        // pair's flag says.
        if (chapter.first.isDownload) {
            button.setDownload(true);
            button.setSelected(false);
        } else {
            button.setDownload(false);
            button.setSelected(chapter.second);
        }
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindChapter(holder, (Pair<Chapter, Boolean>) item);
    }
}
