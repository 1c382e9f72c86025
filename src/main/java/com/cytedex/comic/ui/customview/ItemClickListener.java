/*
 * Callback for a click on a list item, given the item's view and position.
 */
package com.cytedex.comic.ui.customview;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
