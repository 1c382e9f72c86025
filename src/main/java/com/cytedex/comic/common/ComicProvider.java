/*
 * Gives access to the ComicApplication instance through one getter.
 */
package com.cytedex.comic.common;

import com.cytedex.comic.ComicApplication;

public interface ComicProvider {
    ComicApplication getComicApplication();
}
