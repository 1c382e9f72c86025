package com.cytedex.comic.presenter;

import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.ui.callback.ChapterListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only chapters whose pair flag is true and delivers them as one list.
 */
public class ChapterSelectionPresenter extends BasePresenter<ChapterListView> {
    public void showSelectedChapters(List<Pair<Chapter, Boolean>> chapters) {
        // The filter keeps pairs whose second value is true; a null flag would fail unboxing.
        subscriptions.a(e.e_2.a(chapters).b(new e.c.e_2<Pair<Chapter, Boolean>, Boolean>() {
            @Override
            public Boolean a(Pair<Chapter, Boolean> pair) {
                return pair.second;
            }
        }).f().d(
          new e.c.e_2<List<Pair<Chapter, Boolean>>, ArrayList<Chapter>>() {
                @Override
                public ArrayList<Chapter> a(List<Pair<Chapter, Boolean>> pairs) {
                    ArrayList<Chapter> list = new ArrayList<>(pairs.size());
                    for (Pair<Chapter, Boolean> pair : pairs) {
                        list.add(pair.first);
                    }
                    return list;
                }
            }
        ).b(e.g.a_2.b()).a(e.a.b.a_2.a()).a(new e.c.b_2<ArrayList<Chapter>>() {
            @Override
            public void a(ArrayList<Chapter> chapters) {
                if (view != null) {
                    view.onChaptersLoaded(chapters);
                }
            }
        }, new e.c.b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                // Errors are only printed; the view is not told.
                throwable.printStackTrace();
            }
        }));
    }
}
