/*
 * Common base of the view callbacks, adding one colour setter to ComicProvider.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.common.ComicProvider;

public interface BaseView extends ComicProvider {

    void setBarColor(int i);
}
