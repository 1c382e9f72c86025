package com.cytedex.comic;

import com.cytedex.anime.R;

/**
 * Styleable arrays the app's custom views read with obtainStyledAttributes. The index of an
 * attribute in its array is the index passed to the TypedArray getters.
 */
public final class ComicResources {

    private ComicResources() {
    }

    /**
     * Nested holder so call sites read ComicStyleables.ChapterButton; like the outer class, it
     * cannot be instantiated.
     */
    public static final class ComicStyleables {

        private ComicStyleables() {
        }

        /**
         * ChapterButton's one colour attribute (the accent colour) at index 0.
         */
        public static final int[] ChapterButton = {R.attr.cv};
    }
}
