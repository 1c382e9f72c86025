/*
 * Lists reading history newest first: all History rows are loaded, sorted by update time in
 * descending order, copied one by one into new Comic objects, and shown through a ComicAdapter in
 * a vertical RecyclerView that reuses the search layout.
 */
package com.cytedex.comic.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cytedex.anime.R;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.views.adapter.ComicAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {
  private RecyclerView recyclerView;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    loadHistory();
  }

  private void loadHistory() {
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplication());
    recyclerView.setLayoutManager(layoutManager);
    DatabaseMaster dbMaster = DatabaseMaster.instance();
    List<History> list = dbMaster.getHistoryDao().loadAll();
    // Comparing h2 against h1 reverses the natural order, so a row updated at a later time T2
    // comes before one at an earlier T1. Every row needs a non-null update time, since compareTo
    // is called on it.
    Collections.sort(list, new Comparator<History>() {
      public int compareByUpdateTime(History h1, History h2) {
        return h2.getUpdateTime().compareTo(h1.getUpdateTime());
      }

      @Override public int compare(History lhs, History rhs) {
        return compareByUpdateTime(lhs, rhs);
      }
    });
    List<Comic> comics = new ArrayList<>();
    // Each Comic gets only the list fields; chapters are not copied, and the stored score becomes
    // ratings.
    for (History h : list) {
      Comic comic = new Comic();
      comic.id = h.getComicId();
      comic.description = h.getDesc();
      comic.author = h.getAuthor();
      comic.name = h.getTitle();
      comic.cover = h.getCoverUrl();
      comic.status = h.getStatus();
      comic.genre = h.getGenre();
      comic.ratings = h.getScore();
      comic.trackUrl = h.getTrackUrl();
      comics.add(comic);
    }
    ComicAdapter adapter = new ComicAdapter();
    adapter.setComics(comics);
    recyclerView.setAdapter(adapter);
  }
}
