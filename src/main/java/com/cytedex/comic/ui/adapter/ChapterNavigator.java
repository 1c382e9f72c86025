/*
 * Keeps a current chapter position and two outward cursors over a chapter array. The take methods
 * hand out the chapter at a cursor and push that cursor outward. The peek methods return null past
 * either end, and the move methods shift the position only inside the cursors.
 */
package com.cytedex.comic.ui.adapter;

import com.cytedex.comic.model.Chapter;

public class ChapterNavigator {

    private Chapter[] chapters;
    // update index when forward/backward
    private int index;
    // need to forward by index+1
    private int forward;
    // need to backward by index
    private int backward;

    public ChapterNavigator(Chapter[] chapters, int index) {
        this.chapters = chapters;
        this.index = index;
        this.forward = index + 1;
        this.backward = index;
    }

    public Chapter peekNext() {
        return forward < chapters.length ? chapters[forward] : null;
    }

    public Chapter peekPrevious() {
        return backward >= 0 ? chapters[backward] : null;
    }

    public Chapter moveForward() {
        // Starting at index 2, forward is 3, so this returns null until takeNext raises forward to
        // 4; after that it moves to index 3.
        return index + 1 < forward ? chapters[++index] : null;
    }

    public Chapter moveBackward() {
        return index - 1 > backward ? chapters[--index] : null;
    }

    public Chapter takeNext() {
        return chapters[forward++];
    }

    public Chapter takePrevious() {
        return chapters[backward--];
    }
}
