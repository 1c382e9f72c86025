/*
 * Lets the user pick chapters from a list handed over in the launching intent and returns the
 * picked ones to the caller as an activity result. The chapters are wrapped as chapter/selected
 * pairs and shown in a four-column grid, where taps and a menu item flip the flags of chapters not
 * yet downloaded. The floating button hands every pair to the presenter, which answers through
 * onChaptersLoaded. A non-empty answer triggers a storage write permission request, and only a
 * grant sets the list as the OK result and closes the screen.
 */
package com.cytedex.comic.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ChapterSelectionPresenter;
import com.cytedex.comic.ui.adapter.ChapterSelectionAdapter;
import com.cytedex.comic.ui.callback.ChapterListView;
import com.permission.request.PermissionRequester;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ChapterActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, ChapterListView {
    private ChapterSelectionAdapter adapter;
    private List<Chapter> chapters;
    private RecyclerView recyclerView;

    ChapterSelectionPresenter chapterPresenter;

    // Every chapter starts out unselected.
    private List<Pair<Chapter, Boolean>> buildItems(List<Chapter> chapters) {
        // Keeps the intent's order and presizes the list to its length. A null list throws here.
        List<Pair<Chapter, Boolean>> items = new ArrayList<>(chapters.size());
        for (Chapter chapter : chapters) {
            items.add(Pair.create(chapter, false));
        }
        return items;
    }

    /**
     * Overwrites the intent's target class, so callers can put the "CHAPTERS" and "COMIC_NAME"
     * extras on it first. The chosen chapters come back to the caller's activity result under this
     * requestCode.
     */
    public static final void start(Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, ChapterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void downloadChapters() {
        // Passes all pairs, selected or not, and the reply arrives in onChaptersLoaded.
        chapterPresenter.showSelectedChapters(adapter.getData());
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    public void requestStoragePermission(final PermissionRequester permissionRequester, final Action1<Boolean> callback) {
        // Only the external storage write permission is asked for, and the callback gets a single
        // granted flag.
        permissionRequester.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(callback);
    }

    @Override
    public void onChaptersLoaded(ArrayList<Chapter> chapters) {
        // An empty list means nothing was picked, so a toast is shown and the screen stays open
        // for another try.
        if (chapters.size() == 0) {
            Toast.makeText(ComicApplication.instance, "请选择需要下载的章节", Toast.LENGTH_SHORT).show();
        } else {
            returnSelectedChapters(chapters);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // When this extra is absent, buildItems fails on the null list.
        chapters = getIntent().getParcelableArrayListExtra("CHAPTERS");
        recyclerView = ((RecyclerView) findViewById(R.id.d5));
        final GridLayoutManager manager = new GridLayoutManager(getApplication(), 4);
        recyclerView.setLayoutManager(manager);
        adapter = new ChapterSelectionAdapter();
        String comicName = getIntent().getStringExtra("COMIC_NAME");
        adapter.setTitlePrefix(comicName);
        // Inserts the pairs at index 0, ahead of any data the adapter already holds.
        adapter.addData(0, buildItems(chapters));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.getItemDecoration());

    }

    void returnSelectedChapters(final ArrayList<Chapter> chapters) {
        requestStoragePermission(new PermissionRequester(this), new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (result) {
                    Intent intent = new Intent();
                    // The result reuses the input key "CHAPTERS", so the caller reads it back with
                    // the same key it sent.
                    intent.putParcelableArrayListExtra("CHAPTERS", chapters);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On refusal the activity stays open, so pressing the button again repeats the
                    // request.
                    showToast("请授权开启外部设备读写权限");
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.a2;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.d6);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ComicApplication.instance, "Action_Download");
                downloadChapters();
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        chapterPresenter = new ChapterSelectionPresenter();
        // Attaches before returning so presenter callbacks reach this activity.
        chapterPresenter.attach(this);
        return chapterPresenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.c, menu);
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        final Pair<Chapter, Boolean> pair = (Pair<Chapter, Boolean>) adapter.getItem(position);
        // Downloaded chapters ignore taps and keep the false flag they were built with.
        if (!pair.first.isDownload) {
            pair.second = !pair.second;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        if (item.getItemId() == R.id.i7) {
            // Inverts rather than selects everything. With A selected and B not, A ends unselected
            // and B selected, and downloaded chapters are left unchanged.
            for (Object data : adapter.getData()) {
                final Pair<Chapter, Boolean> pair = (Pair<Chapter, Boolean>) data;
                if (!pair.first.isDownload) {
                    pair.second = !pair.second;
                }
            }
            // Many rows may change at once, so the whole list is refreshed instead of single
            // items.
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.i8) {
            adapter.reverseData();
        } else {
            // Any other item, such as the home button, is left to the base implementation to
            // handle.
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
}
