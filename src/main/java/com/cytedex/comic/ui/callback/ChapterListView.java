/*
 * Single callback that delivers a loaded chapter list to its view.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.Chapter;

import java.util.ArrayList;

public interface ChapterListView extends BaseView {

    void onChaptersLoaded(ArrayList<Chapter> list);
}
