/*
 * Shop callbacks; each loaded page also says whether it is the first page.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.ShopPage;

public interface ShopView extends BaseView {
    void onLoadStarted();

    void onLoadError(Throwable th);

    void onShopPageLoaded(boolean firstPage, ShopPage shopPage);
}
