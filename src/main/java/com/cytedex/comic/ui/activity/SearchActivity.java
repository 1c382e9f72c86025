package com.cytedex.comic.ui.activity;

/**
 * Search results: the "query" extra holds the search query (by name or author), shown as
 * MoreActivity shows a list, a three-column grid.
 */
public class SearchActivity extends MoreActivity {
}
