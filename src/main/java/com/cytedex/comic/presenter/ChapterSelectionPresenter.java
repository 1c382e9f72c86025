/*
 * Turns a list of chapter/selected pairs into the list of selected chapters on the computation
 * scheduler and hands it to the view on the main thread.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.ui.callback.ChapterListView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChapterSelectionPresenter extends BasePresenter<ChapterListView> {
    public void showSelectedChapters(List<Pair<Chapter, Boolean>> chapters) {
        // Keeps pairs flagged true, collects them in input order, then unwraps the chapters:
        // [(c1,true),(c2,false),(c3,true)] yields [c1,c3]; with none selected the view gets an
        // empty list, since toList still emits.
        subscriptions.add(Observable.from(chapters).filter(new Func1<Pair<Chapter, Boolean>, Boolean>() {
            @Override
            public Boolean call(Pair<Chapter, Boolean> pair) {
                return pair.second;
            }
        }).toList().map(
          new Func1<List<Pair<Chapter, Boolean>>, ArrayList<Chapter>>() {
                @Override
                public ArrayList<Chapter> call(List<Pair<Chapter, Boolean>> pairs) {
                    // Sized to the selected count so the list never grows while filling.
                    ArrayList<Chapter> list = new ArrayList<>(pairs.size());
                    for (Pair<Chapter, Boolean> pair : pairs) {
                        list.add(pair.first);
                    }
                    return list;
                }
            }
        ).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Chapter>>() {
            @Override
            public void call(ArrayList<Chapter> chapters) {
                if (view != null) {
                    view.onChaptersLoaded(chapters);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only printed; the view gets no callback.
                throwable.printStackTrace();
            }
        }));
    }
}
