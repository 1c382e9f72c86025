package com.cytedex.comic.ui.callback;

/**
 * Outcome of ImportPresenter's move of the downloads to a chosen folder.
 */
public interface ImportView extends BaseView {

  /**
   * Only here does SettingsActivity store the new root.
   */
  void onImportDone();

  /**
   * The root stays unchanged.
   */
  void onImportFailed();
}
