/*
 * Main screen callback type; it adds nothing beyond BaseView's members.
 */
package com.cytedex.comic.ui.callback;

public interface MainView extends BaseView {
}
