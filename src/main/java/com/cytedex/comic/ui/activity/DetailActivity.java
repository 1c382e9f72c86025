/*
 * Shows one comic's detail screen: cover, metadata, a grid of chapters, a switch between mirror
 * sources, favorites, downloads and a banner ad. initView takes the comic from the intent, or else
 * from the most recent History row, and asks DownloadPresenter to load it, preferring the last
 * source used. The presenter calls back into onComicLoaded, onTasksLoaded and the error methods.
 * Cover loading feeds a Palette into paletteFuture, and a worker thread waits up to a second for
 * it before tinting the views on the UI thread. comicId keeps the first comic's id, while comic
 * changes to whichever mirror was loaded last.
 */
package com.cytedex.comic.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.AppConfig;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.FavoriteDao;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.HistoryDao;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.DownloadPresenter;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.adapter.ChapterAdapter;
import com.cytedex.comic.ui.callback.ComicDetailView;
import com.cytedex.comic.util.DensityUtils;
import com.cytedex.comic.util.Preferences;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, ComicDetailView {
    private static final String TAG = DetailActivity.class.getSimpleName();
    ImageView coverView;
    private View coverOverlay;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView statusView;
    private TextView authorView;
    /* package */ ProgressDialog progressDialog;

    private TextView genreView;
    private TextView descriptionView;
    private TextView sourceView;
    private PopupMenu sourcePopupMenu;
    private Comic comic;
    private ChapterAdapter chapterAdapter;
    private int comicId;
    ViewGroup contentLayout;
    RecyclerView recyclerView;
    @BindView(R.id.d6)
    FloatingActionButton mReadContinue;
    @BindView(R.id.dy)
    LinearLayout adView;
    MenuItem favoriteMenuItem;
    private DownloadPresenter downloadPresenter;
    private com.baidu.mobads.c_2 bannerAd;
    /**
     * Opens this screen for a comic, which is passed as the serializable "Comic" extra that
     * initView reads back.
     */
    public static final void start(final Context context, final Comic comic) {
        final Intent intent = new Intent();
        intent.putExtra("Comic", comic);
        intent.setClass(context, DetailActivity.class);
        ComicApplication.startActivitySafely(context, intent);
    }

    /**
     * Filled by generatePalette's async callback and read once by the thread started in
     * waitForPalette, which gives up after one second.
     */
    private ResultFuture<Palette> paletteFuture = ResultFuture.create();

    /**
     * Builds the palette from a half-size thumbnail of the cover, so a 400x600 cover is sampled at
     * 200x300. The result only reaches paletteFuture, not the views directly.
     */
    private void generatePalette(final Drawable drawable) {
        final Bitmap bitmap = DensityUtils.drawableToBitmap(drawable);
        Palette.from(ThumbnailUtils.extractThumbnail(bitmap,
                bitmap.getWidth() / 2,
                bitmap.getHeight() / 2)).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(final Palette palette) {
                paletteFuture.set(palette);
            }
        });
    }

    /**
     * Tints the read-continue button with the vibrant swatch, or with the R.color.aa resource when
     * no swatch was found. The tint list has a single entry, for the enabled state.
     */
    private void applyAccentColor(final Palette.Swatch vibrant) {
        int color;
        if (vibrant != null) {
            color = vibrant.getRgb();
        } else {
            color = getResources().getColor(R.color.aa);
        }
        Logger.debug(TAG, "color = %s", Integer.toHexString(color));
        final int[][] states = {
                new int[]{
                        android.R.attr.state_enabled
                },
        };
        final int[] colors = new int[]{
                color
        };
        final ColorStateList tintList = new ColorStateList(states, colors);
        mReadContinue.setBackgroundTintList(tintList);
    }

    /**
     * Called from the waiting worker thread, so all view changes are posted to the UI thread. A
     * null palette leaves both swatches null, which makes both apply methods use their resource
     * defaults.
     */
    private void applyPalette(final Palette palette) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Palette.Swatch vibrant = null;
                Palette.Swatch background = null;
                DensityUtils.prepareView(mReadContinue);
                if (palette != null) {
                    background = palette.getDarkVibrantSwatch();
                    final Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
                    Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
                    vibrant = palette.getVibrantSwatch();
                    // Accent falls back from vibrant to light vibrant, and background from dark
                    // vibrant to dark muted; either can still end up null.
                    if (vibrant == null) {
                        vibrant = lightVibrant;
                    }
                    if (background == null) {
                        background = darkMuted;
                    }
                }
                applyAccentColor(vibrant);
                applyBackgroundColor(background);
            }
        });
    }

    /**
     * Picks R.drawable.ee when a Favorite row exists for the current comic id and R.drawable.ed
     * otherwise. Bounds are set from the drawable's intrinsic size before it is used as the menu
     * icon.
     */
    private void updateFavoriteIcon(final MenuItem item) {
        final FavoriteDao favoriteDao = DatabaseMaster.instance().getFavoriteDao();
        final Favorite favorite = favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(comic.comicId))
                .unique();
        int drawableRes;
        if (favorite != null) {
            drawableRes = R.drawable.ee;
        } else {
            drawableRes = R.drawable.ed;
        }
        final Drawable drawable = getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        item.setIcon(drawable);
    }

    /**
     * Points a showcase overlay at the source selector. Hiding it, including by a touch outside,
     * stores the preference that keeps initView from showing it again.
     */
    private void showTutorial(final View anchor) {
        final ShowcaseView showcase = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setTarget(new ViewTarget(anchor))
                .setStyle(R.style.ep)
                .setContentTitle("点击切换源")
                .build();
        showcase.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(final ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(final MotionEvent motionEvent) {

            }

            @Override
            public void onShowcaseViewHide(final ShowcaseView showcaseView) {
                Preferences.getInstance(ComicApplication.instance).setGuideToSwitchSource(true);
            }

            @Override
            public void onShowcaseViewDidHide(final ShowcaseView showcaseView) {

            }
        });
        showcase.setHideOnTouchOutside(true);

        showcase.hideButton();
        showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcase.show();
    }

    /**
     * Flags chapters whose index, written as a string, equals a task path; chapter index 12
     * matches a task whose path is "12". Flags are only set here, never cleared.
     */
    private void markDownloadedChapters(final List<Task> data) {
        final Set<String> taskPaths = new HashSet<>();
        for (final Task task : data) {
            taskPaths.add(task.getPath());
        }

        for (final Chapter chapter : chapterAdapter.getData()) {
            if (taskPaths.contains(String.valueOf(chapter.index))) {
                chapter.isDownload = true;
            }
        }
    }

    /**
     * Starts true. The options item R.id.i8 flips it, and openReader uses it to map a grid
     * position to a chapter.
     */
    private boolean reverseOrder = true;

    /**
     * Gives the reader a chapter list and a position in that list. When reverseOrder is false, the
     * list is a reversed copy and the position is mirrored. With 10 chapters, a tap on position 2
     * sends index 7 of the reversed copy, which is the same chapter. OriginComicId carries the
     * first comic id even after a source switch.
     */
    private void openReader(final int position) {
        final Intent intent = new Intent();
        intent.setClass(ComicApplication.instance, BaseReaderActivity.getReaderClass());
        if (reverseOrder) {
            intent.putExtra("ChapterIndex", position);
            // Casts the adapter's list directly, so the adapter must hold an ArrayList here.
            comic.chapters = (ArrayList<Chapter>) chapterAdapter.getData();
        } else {
            intent.putExtra("ChapterIndex", chapterAdapter.getData().size() - 1 - position);
            final ArrayList<Chapter> chapters = new ArrayList<>();
            chapters.addAll(chapterAdapter.getData());
            Collections.reverse(chapters);
            comic.chapters = chapters;
        }
        intent.putExtra("Comic", comic);
        intent.putExtra("OriginComicId", comicId);
        ComicApplication.startActivitySafely(this, intent);
    }

    /**
     * Uses the swatch colour, or R.color.bt when there is no swatch, for the content background,
     * the toolbar scrim and the chapter adapter's accent.
     */
    private void applyBackgroundColor(final Palette.Swatch swatch) {
        int color =
                getResources().getColor(R.color.bt);
        if (swatch != null) {
            color = swatch.getRgb();
        }
        contentLayout.setBackgroundColor(color);
        collapsingToolbar.setContentScrimColor(color);
        chapterAdapter.setAccentColor(color);
    }

    /**
     * Looks up the most recently updated source history row whose ComicId equals the current
     * comic's id. initView calls this before comicId is stored, so comic.comicId is still the
     * comic that was opened.
     */
    private SourceHistory findSourceHistory() {
        return DatabaseMaster.instance()
                .getSourceHistoryDao()
                .queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comic.comicId))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1)
                .unique();
    }

    /**
     * Highlights the last chapter read on this source. The query matches the original comic id and
     * uses the current mirror's id as SourceId, so each mirror keeps its own position. It sets -1
     * when there is no history.
     */
    private void restoreChapterPosition() {

        // 判断漫画是否浏览过，恢复历史位置
        final SourceHistory sourceHistory = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comicId),
                        SourceHistoryDao.Properties.SourceId.eq(comic.comicId))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1).unique();
        int index = -1;
        if (sourceHistory != null) {
            index = sourceHistory.getIndex();
        }
        chapterAdapter.setCurrentIndex(index);
    }

    /**
     * Blocks a background thread, never the UI thread, on paletteFuture. A timeout applies the
     * default colours, which also covers a missing cover or a load slower than one second.
     * Interruption or an execution error leaves the colours unchanged.
     */
    private void waitForPalette() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Palette palette = paletteFuture.get(1000, TimeUnit.MILLISECONDS);
                    applyPalette(palette);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                } catch (final ExecutionException e) {
                    e.printStackTrace();
                } catch (final TimeoutException e) {
                    applyPalette(null);
                }
                Logger.debug(TAG, "mFuture get");
            }
        }).start();
    }

    /**
     * Loads the cover with Glide only when there is a cover URL. Both outcomes make the overlay
     * visible, and success also starts palette generation.
     */
    private void loadCover() {
        if (comic != null && !TextUtils.isEmpty(comic.cover)) {

            final GlideUrl glideUrl = new GlideUrl(comic.cover, new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    final HashMap<String, String> headers = new HashMap<>();
                    String referer;
                    if (TextUtils.isEmpty(comic.trackUrl)) {
                        referer = Comic.defaultReferrer(comic.source);
                    } else {
                        referer = comic.trackUrl;
                    }
                    headers.put("Referer", TextUtils.isEmpty(referer) ?
                            Comic.referrerFromUrl(comic.cover) : referer);
                    return headers;
                }
            });
            Glide.with(this).load(glideUrl)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE).crossFade()
                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {

                        @Override
                        public boolean onResourceReady(final GlideDrawable resource,
                                final GlideUrl model,
                                final Target<GlideDrawable> target,
                                final boolean isFromMemoryCache, final boolean isFirstResource) {
                            coverOverlay.setVisibility(View.VISIBLE);
                            generatePalette(resource);
                            // Returning false lets Glide still put the drawable into coverView.
                            return false;
                        }

                        @Override
                        public boolean onException(final Exception e,
                                final GlideUrl model,
                                final Target<GlideDrawable> target,
                                final boolean isFirstResource) {
                            coverOverlay.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(coverView);
        }
    }

    /**
     * Inserts a Favorite built from the current comic's fields when none exists for its id,
     * otherwise deletes the existing row. onOptionsItemSelected then refreshes the icon to match.
     */
    private void toggleFavorite() {
        final FavoriteDao favoriteDao = DatabaseMaster.instance().getFavoriteDao();
        final Favorite favorite = favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(comic.comicId))
                .unique();

        // Add to Favorite, else remove from favorite.
        if (favorite == null) {
            final Favorite newFavorite = new Favorite();
            newFavorite.setComicId(comic.comicId);
            newFavorite.setCoverUrl(comic.cover);
            newFavorite.setTitle(comic.name);
            newFavorite.setAuthor(comic.author);
            newFavorite.setDesc(comic.description);
            newFavorite.setGenre(comic.genre);
            newFavorite.setStatus(comic.status);
            newFavorite.setTrackUrl(comic.trackUrl);
            newFavorite.setScore(comic.ratings);
            newFavorite.setComicUpdateTime(comic.updateAt);
            newFavorite.setCreateTime(new Date());
            favoriteDao.insert(newFavorite);
            Toast.makeText(getApplication(), "收藏成功", Toast.LENGTH_SHORT).show();
        } else {
            favoriteDao.delete(favorite);
            Toast.makeText(getApplication(), "从收藏列表中移除", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the reader at the adapter position of the last chapter read on this source. The reader
     * opens at position 0 when there is no history, or when findPositionByIndex returns
     * Integer.MIN_VALUE for an index not in the list.
     */
    private void continueReading() {
        final SourceHistory sourceHistory = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comicId),
                        SourceHistoryDao.Properties.SourceId.eq(comic.comicId))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1)
                .unique();
        int position = 0;
        if (sourceHistory != null) {
            final int index = sourceHistory.getIndex();
            position = chapterAdapter.findPositionByIndex(index);

            if (position == Integer.MIN_VALUE) {
                position = 0;
            }
        }
        openReader(position);
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setBarColor(final int color) {
    }

    /**
     * Runs for the first load and for every source switch. It closes any switch dialog, syncs a
     * stored favorite's update time, and then replaces the mirror menu and the chapter list. A
     * null body changes nothing but the dialog and the banner.
     */
    @Override
    public void onComicLoaded(final Comic body) {

        // One banner serves every load, a source switch included.
        if (!AppConfig.adFree && bannerAd == null) {
            loadBannerAd();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (body != null) {
            final Favorite favorite = FavoriteStore.getInstance().findByComicId(body.comicId);
            if (favorite != null) {
                favorite.setComicUpdateTime(body.updateAt);
                FavoriteStore.getInstance().update(favorite);
            }
            comic = body;
            final List<Comic> mirrors = comic.mirrors;
            // Each mirror becomes a menu item whose id is the mirror's comicId and whose title is
            // its source, and only the loaded one is checkable and checked. The popup click
            // handler relies on these ids.
            sourcePopupMenu.getMenu().clear();
            for (final Comic c : mirrors) {
                final boolean checked = comic.comicId == c.comicId;
                sourcePopupMenu.getMenu().add(Menu.NONE, c.comicId, Menu.NONE, c.source)
                        .setCheckable(checked)
                        .setChecked(checked);
            }
            // The history position is restored before the new chapters are added, so the highlight
            // index is set when the rows are bound.
            chapterAdapter.clearData();

            restoreChapterPosition();

            chapterAdapter.addData(0, comic.chapters);
            if (reverseOrder) {
                chapterAdapter.refresh();
            }
            Logger.debug(TAG, "body = %s", body.comicId);
        }
    }

    /**
     * Closes the source-switch dialog so that a failed load does not leave it on screen; the
     * current content stays.
     */
    @Override
    public void onLoadError(final Throwable e) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Logger.debug(TAG, "error = %s", e.getMessage());
    }

    @Override
    public void onTasksLoaded(final ArrayList<Task> tasks) {
        final Intent intent = DownloadService.createIntent(this, tasks);
        startService(intent);
        markDownloadedChapters(tasks);
        showToast("下载任务添加成功");
    }

    @Override
    protected void initView() {
        super.initView();

        comic = (Comic) getIntent().getSerializableExtra("Comic");
        if (comic == null) {
            final HistoryDao historyDao = DatabaseMaster.instance().getHistoryDao();
            final List<History> histories = historyDao.loadAll();
            if (histories != null && histories.size() > 0) {
                // Sorts by update time in descending order, so index 0 is the newest entry.
                Collections.sort(histories, new Comparator<History>() {
                    @Override
                    public int compare(final History lhs, final History rhs) {
                        return rhs.getUpdateTime().compareTo(lhs.getUpdateTime());
                    }
                });
                final Comic comic = new Comic();
                final History history = histories.get(0);
                comic.comicId = history.getComicId();
                comic.description = history.getDesc();
                comic.author = history.getAuthor();
                comic.name = history.getTitle();
                comic.cover = history.getCoverUrl();
                comic.status = history.getStatus();
                comic.genre = history.getGenre();
                comic.ratings = history.getScore();
                comic.trackUrl = history.getTrackUrl();
                this.comic = comic;
            } else {
                showToast(getString(R.string.cf));
            }
        }
        if (comic == null) {
            finish();
            return;
        }
        loadCover();
        waitForPalette();
        final SourceHistory sourceHistory = findSourceHistory();
        comicId = comic.comicId; // 全局保存Comic Id，通过Mirrors切换源后依旧可以获得正确的id
        downloadPresenter.setComicId(comicId);
        if (sourceHistory != null) {
            downloadPresenter.loadComic(sourceHistory.getSourceId());
        } else {
            downloadPresenter.loadComic(comicId);
        }
        authorView.setText(comic.author);
        authorView.setOnClickListener(this);
        // setCompoundDrawables draws nothing without bounds, so each icon is given a 20dp square
        // first.
        Drawable drawable = getResources().getDrawable(R.drawable.e7);
        final int size = DensityUtils.dpToPx(this, 20);
        drawable.setBounds(0, 0, size, size);
        authorView.setCompoundDrawables(drawable, null, null, null);

        statusView.setText(comic.status);
        drawable = getResources().getDrawable(R.drawable.e9);
        drawable.setBounds(0, 0, size, size);
        statusView.setCompoundDrawables(drawable, null, null, null);

        genreView.setText(comic.genre);
        drawable = getResources().getDrawable(R.drawable.e_);
        drawable.setBounds(0, 0, size, size);
        genreView.setCompoundDrawables(drawable, null, null, null);

        sourceView = (TextView) findViewById(R.id.es);
        drawable = getResources().getDrawable(R.drawable.dx);
        drawable.setBounds(0, 0, size, size);
        // Shows the source-switch guide only until it has been dismissed once.
        if (!Preferences.getInstance(ComicApplication.instance).isGuideToSwitchSource()) {
            showTutorial(sourceView);
        }
        sourceView.setCompoundDrawables(drawable, null, null, null);
        sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sourcePopupMenu.show();
            }
        });
        // The menu items are added later, in onComicLoaded. Picking the mirror that is already
        // loaded returns false and starts no load.
        sourcePopupMenu = new PopupMenu(this, sourceView);
        sourcePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                final int itemId = item.getItemId();
                if (itemId != comic.comicId) {
                    // The dialog does not close on an outside touch; onComicLoaded or onLoadError
                    // closes it.
                    progressDialog = ProgressDialog.show(DetailActivity.this, "提示", "正在加载新源");
                    progressDialog.setCanceledOnTouchOutside(false);
                    downloadPresenter.loadComic(itemId);
                    return true;
                }
                return false;
            }
        });

        descriptionView.setText(comic.description);

        collapsingToolbar.setTitle(comic.name);
        collapsingToolbar.setExpandedTitleMargin(DensityUtils.dpToPx(this, 16), 0, 0, DensityUtils.dpToPx(this, 16));

        // Four chapter cells per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplication(), 4);
        recyclerView.setLayoutManager(layoutManager);
        chapterAdapter = new ChapterAdapter();
        chapterAdapter.setComicName(comic.name);
        chapterAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(chapterAdapter);
        recyclerView.addItemDecoration(chapterAdapter.getItemDecoration());
    }

    @Override
    public void onTaskError(final Throwable e) {
        showToast("下载任务添加失败");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a4;
    }

    @Override
    protected void initListeners() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.da);
        collapsingToolbar.setBackgroundColor(Color.WHITE);
        statusView = (TextView) findViewById(R.id.et);
        authorView = (TextView) findViewById(R.id.eu);
        genreView = (TextView) findViewById(R.id.ev);
        descriptionView = (TextView) findViewById(R.id.e5);
        contentLayout = (ViewGroup) findViewById(R.id.er);
        recyclerView = (RecyclerView) findViewById(R.id.ew);
        coverView = (ImageView) findViewById(R.id.db);
        coverOverlay = findViewById(R.id.dc);
    }

    @Override
    protected BasePresenter createPresenter() {
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.attach(this);
        return downloadPresenter;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    final ArrayList<Chapter> chapters = data.getParcelableArrayListExtra("CHAPTERS");
                    downloadPresenter.download(comic, chapters);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
            // R.id.d6 is the read-continue button. It only proceeds once a chapter list has been
            // loaded.
            case R.id.d6:
                MobclickAgent.onEvent(getApplication(), "Action_Read");
                if (comic.chapters != null && comic.chapters.size() > 0) {
                    continueReading();
                } else {
                    Toast.makeText(getApplication(), "正在加载章节列表，请稍等", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.eu:
                final Intent intent = new Intent();
                // Builds a search on the author's exact name, so an author "Ann" gives
                // "comics?q[author_eq]=Ann".
                intent.putExtra("query", "comics?q[author_eq]=" + authorView.getText());
                intent.setClass(v.getContext(), SearchActivity.class);
                ComicApplication.startActivitySafely(v.getContext(), intent);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clicks on the read-continue button are routed to onClick.
        mReadContinue.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Clears the menu first so that repeated calls do not add duplicate items.
        menu.clear();
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.d, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only called when loadBannerAd created a banner.
        if (bannerAd != null) {
            bannerAd.a();
        }
    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
        openReader(position);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.hx) {
            // Any exception from the database toggle or the icon update is printed, and the item
            // still counts as handled.
            try {
                MobclickAgent.onEvent(getApplication(), "Action_Favorite");
                toggleFavorite();
                updateFavoriteIcon(item);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            return true;
        } else if (itemId == R.id.hy) {
            MobclickAgent.onEvent(getApplication(), "Action_Download");
            // Passes the adapter's current list to the chapter picker, whose result comes back in
            // onActivityResult with request code 0.
            if (comic.chapters != null) {
                final Intent intent = new Intent();
                intent.putExtra("COMIC_NAME", comic.name);
                intent.putParcelableArrayListExtra("CHAPTERS", (ArrayList<Chapter>) chapterAdapter.getData());
                ChapterActivity.start(this, intent, 0);
            } else {
                showToast("正在加载章节列表");
            }
        } else if (itemId == R.id.i8) {
            // Flips the order used by openReader and asks the adapter to redraw.
            reverseOrder = !reverseOrder;
            chapterAdapter.refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps a reference to the favorite item, so that onResume can refresh its icon after a change
     * made on another screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.hx) {
                favoriteMenuItem = item;
                updateFavoriteIcon(item);
            }
        }
        return true;
    }

    /**
     * Re-reads the history position and the favorite state, which may have changed while the
     * reader or another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        restoreChapterPosition();
        if (favoriteMenuItem != null) {
            updateFavoriteIcon(favoriteMenuItem);
        }
    }

    /**
     * The banner's width is the shorter screen side and its height is 3/20 of that, so a 1080x1920
     * display gives 1080x162 px. The a callback that takes a JSONObject makes the ad container
     * visible.
     */
    private void loadBannerAd() {
        com.baidu.mobads.a_2.a(new String[]{"游戏", "教育", "旅游", "动漫", "二次元", "电子产品"});
        bannerAd = new com.baidu.mobads.c_2(this, "YOUR_AD_PLACE_ID"); // 横幅广告
        bannerAd.setListener(new com.baidu.mobads.d_2() {
            @Override
            public void a() {

            }

            @Override
            public void a(final com.baidu.mobads.c_2 adReponse) {

            }

            @Override
            public void a(final String s) {

            }

            @Override
            public void a(final JSONObject jsonObject) {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(final JSONObject jsonObject) {

            }

            @Override
            public void c(final JSONObject jsonObject) {

            }
        });
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        final int adWidth = Math.min(dm.widthPixels, dm.heightPixels);
        final int adHeight = adWidth * 3 / 20;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adWidth, adHeight);
        adView.addView(bannerAd, params);
    }
}
