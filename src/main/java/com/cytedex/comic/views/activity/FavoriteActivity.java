/*
 * Lists every saved favorite: all Favorite rows are loaded, each is copied into a new Comic, and
 * the list goes to a ComicAdapter in a vertical RecyclerView.
 */
package com.cytedex.comic.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cytedex.anime.R;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.views.adapter.ComicAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends AppCompatActivity {
  private RecyclerView recyclerView;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reuses the search layout, so it must contain the recycler view looked up below.
    setContentView(R.layout.activity_search);
    loadFavorites();
  }

  private void loadFavorites() {
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplication());
    recyclerView.setLayoutManager(layoutManager);
    DatabaseMaster dbMaster = DatabaseMaster.instance();
    // Rows keep whatever order loadAll returns; no sort is applied.
    List<Favorite> list = dbMaster.getFavoriteDao().loadAll();
    ComicAdapter adapter = new ComicAdapter();
    List<Comic> comics = new ArrayList<>();
    // Only list fields are copied; chapters are not, and the stored score becomes ratings.
    for (Favorite f : list) {
      Comic comic = new Comic();
      comic.id = f.getComicId();
      comic.description = f.getDesc();
      comic.author = f.getAuthor();
      comic.name = f.getTitle();
      comic.cover = f.getCoverUrl();
      comic.status = f.getStatus();
      comic.genre = f.getGenre();
      comic.ratings = f.getScore();
      comic.trackUrl = f.getTrackUrl();
      comics.add(comic);
    }
    adapter.setComics(comics);
    recyclerView.setAdapter(adapter);
  }
}
