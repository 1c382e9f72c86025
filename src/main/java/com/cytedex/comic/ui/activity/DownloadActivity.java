/*
 * Shows downloaded comics from the database in a three-column grid. A tap rebuilds a Comic from
 * the stored Download record and opens TaskActivity with it under the "COMIC" extra. A long press
 * asks for confirmation, then deletes the download record, the comic's tasks, its download folder
 * and the grid item. The grid and its adapter are built in initView, while the floating button is
 * set up and hidden in initListeners.
 */
package com.cytedex.comic.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.core.DownloadPathResolver;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.favorite.DownloadStore;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.adapter.DownloadAdapter;

import java.util.List;

public class DownloadActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        recyclerView = (RecyclerView) findViewById(R.id.d5);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DownloadAdapter();
        List<Download> downloads = DatabaseMaster.instance().getDownloadDao().loadAll();
        // All saved downloads are read from the database in one call and inserted starting at
        // position 0; an empty table gives an empty grid.
        adapter.addData(0, downloads);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a2;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The click handler only logs the "Action_Download" analytics event, and the GONE
        // visibility set below hides the button on this screen.
        FloatingActionButton download = (FloatingActionButton) findViewById(R.id.d6);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ComicApplication.instance, "Action_Download");
            }
        });
        download.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        // Reads from the activity's adapter field rather than the callback parameter; both are the
        // same adapter, since this activity registers itself as its listener.
        Download download = this.adapter.getItem(position);
        Comic comic = new Comic();
        comic.comicId = download.getComicId();
        comic.cover = download.getCover();
        comic.trackUrl = download.getTrackUrl();
        comic.name = download.getTitle();
        comic.description = download.getDesc();
        comic.author = download.getAuthor();
        comic.status = download.getStatus();
        comic.ratings = download.getScore();
        comic.genre = download.getGenre();
        // Tags are stored as one comma-separated string, so "action,comedy" becomes the array
        // {"action", "comedy"}.
        comic.tags = download.getTags().split(",");
        intent.putExtra("COMIC", comic);
        intent.setClass(this, TaskActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要删除下载的漫画吗")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // position is the value captured when the dialog opened; the item is read again
                // only when the user confirms.
                Download download = adapter.getItem(position);
                DownloadStore.getInstance().delete(download);
                // The task store and the download folder are keyed by the comic id unboxed to an
                // int.
                TaskStore.getInstance().deleteByComicId(download.getComicId().intValue());
                // DocumentFile.delete removes the folder with its files; its boolean result is
                // ignored here.
                DownloadPathResolver.getDownloadDir(download.getComicId().intValue()).delete();
                // The grid item is removed last, so position still points at the same download for
                // the getItem call above.
                adapter.remove(position);
            }
        })
                .show();
        // Returning true consumes the long press, so the normal item click does not fire as well.
        return true;
    }
}
