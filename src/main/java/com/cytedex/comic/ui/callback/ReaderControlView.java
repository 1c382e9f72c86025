package com.cytedex.comic.ui.callback;

/**
 * Page-turn callbacks issued by the reader controls.
 */
public interface ReaderControlView extends IndexSelectionView {

  void onPreviousPage();

  void onNextPage();
}
