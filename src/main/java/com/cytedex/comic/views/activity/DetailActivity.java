/*
 * Shows one comic's details: the Comic from the launching Intent fills the header and a
 * four-column chapter grid, then a server copy fetched with Retrofit replaces it. Meanwhile Glide
 * loads the cover, its drawable feeds a Palette, and a background thread waits up to a second on
 * paletteFuture before posting swatch colors to the views and chapter adapter, or defaults on
 * timeout. The favorite button toggles a Favorite row, and each resume marks the last read chapter
 * from History.
 */
package com.cytedex.comic.views.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cytedex.anime.R;
import com.cytedex.comic.api.ComicApi;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.util.BrowserUtils;
import com.cytedex.comic.util.UiUtils;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.FavoriteDao;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.HistoryDao;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.views.adapter.ChapterAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
  private View rootView;
  private ImageView coverView;
  private TextView sourceView;
  private TextView authorView;
  private TextView introView;
  private TextView introLabel;
  private Toolbar toolbar;
  private RecyclerView chaptersView;
  private ChapterAdapter chapterAdapter;
  /**
   * Set by the Palette listener and read by the thread from waitForPalette; if the cover never
   * loads, it stays unset and that wait times out.
   */
  private ResultFuture<Palette> paletteFuture = ResultFuture.create();
  private CollapsingToolbarLayout toolbarLayout;
  /**
   * Filled by applyBackground and applyInfoColors before applyPalette hands both to the chapter
   * adapter.
   */
  private int bgColor;
  private int textColor;
  private ImageButton favoriteButton;

  /**
   * The Intent copy until loadComic succeeds, then the server copy; favorite, history and browser
   * actions use whichever is current.
   */
  private Comic comic;

  /**
   * Needs comic set first. Both loads started at the end are asynchronous, so the views first show
   * Intent data.
   */
  private void initViews() {
    toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
    rootView = findViewById(R.id.root);
    coverView = (ImageView) findViewById(R.id.cover);
    toolbar = (Toolbar) findViewById(R.id.title);
    authorView = (TextView) findViewById(R.id.author);
    sourceView = (TextView) findViewById(R.id.source);
    favoriteButton = (ImageButton) findViewById(R.id.favorite);
    favoriteButton.setOnClickListener(this);
    introLabel = (TextView) findViewById(R.id.intro_label);
    introView = (TextView) findViewById(R.id.intro);
    chaptersView = (RecyclerView) findViewById(R.id.chapters);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
    chaptersView.setLayoutManager(layoutManager);
    chapterAdapter = new ChapterAdapter(comic);
    chaptersView.setAdapter(chapterAdapter);
    toolbar.setTitle(comic.name);
    authorView.setText(comic.status + "  " + comic.author);
    introView.setText(comic.description);
    sourceView.setText(comic.genre);
    sourceView.setOnClickListener(this);
    loadCover();
    loadComic();
  }

  /**
   * Halving both sides cuts the pixels Palette scans to a quarter, e.g. 400x600 becomes 200x300.
   * The listener form of generate reports back later, so the result goes into paletteFuture rather
   * than being returned.
   */
  private void generatePalette(Drawable drawable) {
    Bitmap bm = UiUtils.drawableToBitmap(drawable);
    Bitmap scaleBm = ThumbnailUtils.extractThumbnail(bm, bm.getWidth() / 2, bm.getHeight() / 2);
    Palette.from(scaleBm).generate(new Palette.PaletteAsyncListener() {
      @Override
      public void onGenerated(Palette palette) {
        paletteFuture.set(palette);
      }
    });
  }

  private void applyPalette(final Palette palette) {
    // Called from the waiting thread, so view work is posted to the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        UiUtils.prepareButton(favoriteButton);
        // A null palette, after a timeout, leaves every swatch null so each apply method uses its
        // resource default.
        Palette.Swatch dvs = null, dms = null, vs = null, lvs = null, lms = null;
        if (palette != null) {
          dvs = palette.getDarkVibrantSwatch();
          dms = palette.getDarkMutedSwatch();
          lvs = palette.getLightVibrantSwatch();
          lms = palette.getLightMutedSwatch();
          vs = palette.getVibrantSwatch();
        }
        // Each role has one fallback: background dark vibrant then dark muted, info text light
        // muted then dark vibrant, toolbar vibrant then light vibrant.
        Palette.Swatch bgSwatch = dvs != null ? dvs : dms;
        Palette.Swatch infoTextSwatch = lms != null ? lms : dvs;
        Palette.Swatch toolbarSwatch = vs != null ? vs : lvs;
        applyBackground(bgSwatch);
        applyInfoColors(infoTextSwatch);
        applyToolbarColor(toolbarSwatch);
        chapterAdapter.setColors(bgColor, textColor);
        chapterAdapter.notifyDataSetChanged();
      }
    });

  }

  private void loadComic() {
    // Retrofit on Android runs these callbacks on the main thread, so they touch views directly.
    new Retrofit.Builder().baseUrl("http://203.0.113.10:88/")
        .addConverterFactory(GsonConverterFactory.create()).build().create(ComicApi.class)
        .getComic(comic.id).enqueue(new Callback<Comic>() {
      @Override public void onResponse(Call<Comic> call, Response<Comic> response) {
        // An answer without a body, such as an error status, leaves the Intent copy in place.
        if (response.body() == null) {
          return;
        }
        comic = response.body();
        chapterAdapter.setChapters(comic.chapters);
        // The half-second delay lets the grid lay out the new chapters before visibility is
        // measured.
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            GridLayoutManager layoutManager =
                (GridLayoutManager) chaptersView.getLayoutManager();
            AppBarLayout.LayoutParams lp =
                (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            // Empty, or every chapter fully visible, e.g. 10 items with first and last fully
            // visible positions 0 and 9: nothing to scroll, so nested scrolling is off and flags 0
            // pin the toolbar. Otherwise it scrolls away and returns on any downward scroll.
            if (chaptersView.getAdapter().getItemCount() == 0 ||
                (layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                    && layoutManager.findLastCompletelyVisibleItemPosition()
                    == chaptersView.getAdapter().getItemCount() - 1)) {
              chaptersView.setNestedScrollingEnabled(false);
              lp.setScrollFlags(0);
              toolbarLayout.setLayoutParams(lp);
            } else {
              lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                  | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
              toolbarLayout.setLayoutParams(lp);
              chaptersView.setNestedScrollingEnabled(true);
            }
          }
        }, 500);
        Logger.log(DetailActivity.class.getSimpleName(), "body = %s", comic.id);
      }

      // Only logged; the Intent copy stays on screen.
      @Override public void onFailure(Call<Comic> call, Throwable t) {
        Logger.log(DetailActivity.class.getSimpleName(), "error = %s", t.getMessage());
      }
    });
  }

  /**
   * Both listener methods return false so Glide still sets the image into coverView. On error no
   * palette is made, and waitForPalette ends on its timeout with defaults.
   */
  private void loadCover() {
    //使用Glide加载图片，调用onResourceReady相继回调
    Glide.with(this)
        .load(comic.cover)
        .a()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.IMMEDIATE)
        .c()
        .listener(new RequestListener<String, GlideDrawable>() {
              @Override public boolean onResourceReady(GlideDrawable resource, String model,
                                         Target<GlideDrawable> target,
                                         boolean isFromMemoryCache, boolean isFirstResource) {
                generatePalette(resource);
                return false;
              }

              @Override public boolean onException(Exception e, String model,
                                         Target<GlideDrawable> target,
                                         boolean isFirstResource) {
                return false;
              }
            }
        )
        .into(coverView);
  }

  private void applyToolbarColor(Palette.Swatch toolbarSwatch) {
    int color;
    if (toolbarSwatch != null) {
      color = toolbarSwatch.getRgb();
    } else {
      color = getResources().getColor(R.color.default_start);
    }
    Logger.log(DetailActivity.class.getSimpleName(), "color = %s", Integer.toHexString(color));
    // Keeps the RGB and forces alpha 0xA0 for the translucent scrim, e.g. 0xFF3366CC becomes
    // 0xA03366CC.
    toolbarLayout.setContentScrimColor(0xA0000000 | (0x00FFFFFF & color));
    favoriteButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Own thread because the timed get blocks up to one second. Timeout applies defaults via
   * applyPalette(null); interruption or execution failure only prints the stack and leaves layout
   * colors.
   */
  private void waitForPalette() {
    new Thread(new Runnable() {
      @Override public void run() {
        Palette palette;
        try {
          palette = paletteFuture.get(1000, TimeUnit.MILLISECONDS);
          applyPalette(palette);
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (ExecutionException e) {
          e.printStackTrace();
        } catch (TimeoutException e) {
          applyPalette(null);
        }
        Logger.log(DetailActivity.class.getSimpleName(), "mFuture get");
      }
    }).start();
  }

  /**
   * No row for this comic id: one is built from the current comic with score 0 and the current
   * time and inserted; otherwise that row is deleted, so each tap flips the state.
   */
  private void toggleFavorite() {
    FavoriteDao favoriteDao = DatabaseMaster.instance().getFavoriteDao();
    Favorite favorite = favoriteDao.queryBuilder()
        .where(FavoriteDao.Properties.ComicId.eq(comic.id)).unique();
    if (favorite == null) {
      Favorite f = new Favorite();
      f.setComicId(comic.id);
      f.setCoverUrl(comic.cover);
      f.setTitle(comic.name);
      f.setAuthor(comic.author);
      f.setDesc(comic.description);
      f.setGenre(comic.genre);
      f.setStatus(comic.status);
      f.setTrackUrl(comic.trackUrl);
      f.setScore(0F);
      f.setCreateTime(new Date());
      favoriteDao.insert(f);
      Toast.makeText(getApplication(), "收藏成功", Toast.LENGTH_SHORT).show();

    } else {
      favoriteDao.delete(favorite);
      Toast.makeText(getApplication(), "从收藏列表中移除", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Body text takes the swatch's title text color, chosen by Palette to read on that swatch;
   * headings and the two tinted icons take the swatch color, which also becomes textColor for the
   * chapter cells.
   */
  public void applyInfoColors(Palette.Swatch infoTextSwatch) {
    int bodyTextColor = getResources().getColor(R.color.default_info_text);
    int headTextColor = getResources().getColor(R.color.default_head_bg);
    if (infoTextSwatch != null) {
      bodyTextColor = infoTextSwatch.getTitleTextColor();
      headTextColor = infoTextSwatch.getRgb();
    }
    introLabel.setTextColor(headTextColor);
    UiUtils.setTintedIcon(getApplication(), R.drawable.ic_public_white_24dp, headTextColor, authorView);
    UiUtils.setTintedIcon(getApplication(), R.drawable.ic_domain_white_24dp, headTextColor, sourceView);
    textColor = headTextColor;
    Logger.log(DetailActivity.class.getSimpleName(), "info text color = %s",
        Integer.toHexString(bodyTextColor));
    introView.setTextColor(bodyTextColor);
    authorView.setTextColor(bodyTextColor);
    sourceView.setTextColor(bodyTextColor);
  }

  /**
   * Kept in bgColor too so chapter cells match the page background.
   */
  public void applyBackground(Palette.Swatch bgSwatch) {
    int color = getResources().getColor(R.color.default_info_bg);
    if (bgSwatch != null) {
      color = bgSwatch.getRgb();
    }
    bgColor = color;
    rootView.setBackgroundColor(color);
    toolbar.setTitleTextColor(Color.RED);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.favorite:
        toggleFavorite();
        break;
      // The source line opens trackUrl in a browser.
      case R.id.source:
        BrowserUtils.openUrl(getApplication(), comic.trackUrl);
        break;
    }
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detail);
    // Must hold a Comic; initViews and onResume read its fields unchecked.
    comic = (Comic) getIntent().getSerializableExtra("Comic");
    initViews();
    // applyPalette uses the adapter and views set up in initViews, so the wait starts after it.
    waitForPalette();
  }

  @Override protected void onResume() {
    super.onResume();
    HistoryDao historyDao = DatabaseMaster.instance().getHistoryDao();
    History history = historyDao.queryBuilder().where(HistoryDao.Properties.ComicId.eq(comic.id)).unique();
    // The stored index is one past the adapter position, e.g. index 3 marks position 2; with no
    // history row -1 is passed.
    int readPos = -1;
    if (history != null) {
      readPos = history.getIndex() - 1;
    }
    chapterAdapter.setReadPosition(readPos);
  }
}
