/*
 * Callbacks reporting a category load: its start, its failure cause, or the loaded list.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.Category;

import java.util.List;

public interface CategoryView extends BaseView {
    void onLoadStarted();

    void onLoadError(Throwable th);

    void onCategoriesLoaded(List<Category> list);
}
