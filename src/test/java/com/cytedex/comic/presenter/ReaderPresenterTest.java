/*
 * Drives ReaderPresenter against comic 5 fetched from the test API. Every ReaderView callback is
 * recorded as a string, so whole sequences of calls can be compared. Each presenter test opens a
 * chapter and then asks for neighbouring chapters or saves history. Because page lists arrive
 * asynchronously, the tests use waitCalls to wait for a call count before checking.
 * ChapterNavigator is also tested on its own with a plain array of chapters.
 */
package com.cytedex.comic.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.ChapterNavigator;
import com.cytedex.comic.ui.adapter.entity.SectionEntity;
import com.cytedex.comic.ui.callback.ReaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class ReaderPresenterTest {

    /** Records the view calls in order, pages as "chapter.page". */
    static class Recorder implements ReaderView {
        /**
         * Holds one entry per callback in arrival order. lists keeps each page list in the same
         * order, so lists.get(0) is the first list delivered.
         */
        final List<String> calls = new ArrayList<>();
        final List<List<SectionEntity>> lists = new ArrayList<>();
        public void onPrevChapterRequested() { calls.add("prevLoading"); }
        public void onNoPrevChapter() { calls.add("noPrev"); }
        public void onNextChapterRequested() { calls.add("nextLoading"); }
        public void onNoNextChapter() { calls.add("noNext"); }
        public void onLoadFailed() { calls.add("failed"); }
        public void onChapterLoaded(Chapter c) { calls.add("chapter " + c.index); }
        public void onInitPagesLoaded(List<SectionEntity> l) { pages("init", l); }
        public void onPrevPagesLoaded(List<SectionEntity> l) { pages("prev", l); }
        public void onNextPagesLoaded(List<SectionEntity> l) { pages("next", l); }
        public void onImageLoaded(ImageUrl result, Semaphore semaphore) { }
        public void setBarColor(int i) { }
        public ComicApplication getComicApplication() { return ComicApplication.instance; }
        void pages(String what, List<SectionEntity> l) {
            StringBuilder b = new StringBuilder(what + ":");
            for (SectionEntity e : l) {
                ImageUrl u = (ImageUrl) e.getData();
                // The regex keeps only the last directory of the page URL before the file name, if
                // it is all digits, and the page number is appended to it. A URL ending in
                // "/3/a.png" with number 1 becomes "3.1".
                b.append(' ').append(u.getUrl()[0].replaceAll(".*/(\\d+)/[^/]*$", "$1")).append('.').append(u.getNum());
            }
            calls.add(b.toString());
            lists.add(l);
        }
    }

    private final Recorder view = new Recorder();
    private final ReaderPresenter presenter = new ReaderPresenter();
    private Comic comic;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Chapters are reversed to newest first. With four chapters the list is 4, 3, 2, 1, so
        // openComic(comic, 2) opens chapter 2.
        comic = new ApiClient().createComicApi().getComic(5).toBlocking().first(); // 4 chapters
        Collections.reverse(comic.chapters); // newest first, as DetailActivity passes them
        presenter.attach(view);
    }

    /**
     * Polls until at least n callbacks have been recorded, since page lists arrive asynchronously.
     */
    private void waitCalls(final int n) throws Exception {
        TestSupport.waitUntil(n + " calls", () -> view.calls.size() >= n);
    }

    /**
     * Builds the array newest first, so for n = 4 the indexes are 4, 3, 2, 1.
     */
    private static Chapter[] chapters(int n) {
        Chapter[] a = new Chapter[n];
        for (int i = 0; i < n; i++) {
            a[i] = new Chapter();
            a[i].index = n - i;
        }
        return a;
    }

    @Test
    public void navigatorMovesOnlyIntoTakenChaptersAndStopsAtBothEnds() {
        Chapter[] a = chapters(4);
        // Starting at position 1, take extends the range of taken chapters toward either end. move
        // steps the current position only within that range, and peek reports the next chapter
        // without changing anything.
        ChapterNavigator nav = new ChapterNavigator(a, 1);
        assertSame(a[1], nav.peekPrevious()); // the opened chapter is taken first
        assertSame(a[1], nav.takePrevious());
        // a[1] is taken and current, and nothing before it has been taken yet, so there is nowhere
        // to move.
        assertNull(nav.moveBackward());
        assertSame(a[0], nav.takePrevious());
        assertNull(nav.peekPrevious());
        assertSame(a[0], nav.moveBackward());
        assertNull(nav.moveBackward());
        assertSame(a[2], nav.peekNext());
        assertSame(a[1], nav.moveForward());
        // a[2] has only been peeked, not taken, so the move forward stops.
        assertNull(nav.moveForward());
        assertSame(a[2], nav.takeNext());
        assertSame(a[3], nav.takeNext());
        assertNull(nav.peekNext());
        // moveForward must return a[2] first; otherwise null is passed and assertSame fails.
        assertSame(a[3], nav.moveForward() == a[2] ? nav.moveForward() : null);
        assertNull(nav.moveForward());
    }

    @Test
    public void loadStatesAddNeighbourChaptersNumberPagesAndEndAtBothSides() throws Exception {
        presenter.openComic(comic, 2); // chapter 2
        waitCalls(2);
        // The page count is read from the delivered list, so the expected "init: 2.1 2.2 …" string
        // fits any chapter length.
        int n2 = view.lists.get(0).size();
        StringBuilder init = new StringBuilder("init:");
        for (int i = 1; i <= n2; i++) {
            init.append(" 2.").append(i);
        }
        assertEquals("chapter 2", view.calls.get(0));
        assertEquals(init.toString(), view.calls.get(1));

        presenter.loadNextChapter();
        // The second request arrives while chapter 3 is still loading, which is why only one
        // "nextLoading" is recorded.
        presenter.loadNextChapter(); // ignored while chapter 3 loads
        assertEquals("nextLoading", view.calls.get(2));
        waitCalls(4);
        // Only the first 9 characters are compared, which is exactly "next: 3.1", the first page
        // of chapter 3.
        assertEquals("next: 3.1", view.calls.get(3).substring(0, 9));
        presenter.loadNextChapter(); // chapter 4
        // Loading chapter 4 adds calls 4 and 5. After that there is nothing past chapter 4, so
        // "noNext" is recorded at once as call 6.
        waitCalls(6);
        presenter.loadNextChapter();
        assertEquals("noNext", view.calls.get(6));
        presenter.loadPreviousChapter();
        assertEquals("prevLoading", view.calls.get(7));
        waitCalls(9);
        assertEquals("prev: 1.1", view.calls.get(8).substring(0, 9));
        presenter.loadPreviousChapter();
        assertEquals("noPrev", view.calls.get(9));

        // moving into a loaded neighbour announces it; past the loaded range nothing happens
        presenter.jumpToNextChapter();
        presenter.jumpToNextChapter();
        presenter.jumpToNextChapter();
        presenter.jumpToPreviousChapter();
        assertEquals("[chapter 3, chapter 4, chapter 3]", view.calls.subList(10, view.calls.size()).toString());
    }

    @Test
    public void failedLoadIsReportedAndTheChapterCanBeTriedAgain() throws Exception {
        // The server has no chapter 99, so opening it at position 0 reports a failure instead of
        // pages.
        Chapter missing = new Chapter();
        missing.comicId = 5;
        missing.index = 99;
        comic.chapters.add(0, missing);
        presenter.openComic(comic, 0);
        TestSupport.waitUntil("failure", () -> view.calls.contains("failed"));
        // After the failure, a next-chapter request is announced rather than ignored, so the
        // failed load does not leave a request counted as in progress.
        presenter.loadNextChapter();
        assertEquals("[failed, nextLoading]", view.calls.toString());
    }

    @Test
    public void historyKeepsOneRowPerComicUpdatedToTheLastPageAndAtMost25() throws Exception {
        presenter.openComic(comic, 2);
        waitCalls(2);
        // In the newest-first list, position 2 is chapter 2 and position 1 is chapter 3.
        Chapter c2 = comic.chapters.get(2), c3 = comic.chapters.get(1);
        presenter.saveHistory(c2, 77, c2.index, 3);
        // A second save for comic 77 replaces the first. This leaves one History row with index 3,
        // and one SourceHistory row with index 3 and page 2. The null-chapter save writes nothing.
        presenter.saveHistory(c3, 77, c3.index, 2);
        presenter.saveHistory(null, 77, 1, 1); // nothing
        List<History> h = DatabaseMaster.instance().getHistoryDao().loadAll();
        List<SourceHistory> sh = DatabaseMaster.instance().getSourceHistoryDao().loadAll();
        assertEquals(1, h.size());
        assertEquals(3, (int) h.get(0).getIndex());
        assertEquals(1, sh.size());
        assertEquals(77, (int) sh.get(0).getComicId());
        assertEquals(5, (int) sh.get(0).getSourceId());
        assertEquals(3, (int) sh.get(0).getIndex());
        assertEquals(2, (int) sh.get(0).getPage());

        // Adds 24 rows, so with comic 77 there are 25. Saving comic 78 would make 26, but the
        // count stays at 25, so one row is dropped.
        for (int id = 100; id < 124; id++) {
            History o = new History();
            o.setComicId(id);
            o.setUpdateTime(new Date());
            DatabaseMaster.instance().getHistoryDao().insert(o);
        }
        presenter.saveHistory(c2, 78, c2.index, 1);
        assertEquals(25, DatabaseMaster.instance().getHistoryDao().loadAll().size());
    }
}
