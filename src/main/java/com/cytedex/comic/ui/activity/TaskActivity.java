/*
 * Shows one comic's download tasks and controls them. initView reads the comic from the intent,
 * fills the header and asks TaskPresenter for tasks, which arrive through onTasksLoaded. The
 * download service then reports progress, pause and removal through the DownloadView callbacks,
 * and each callback finds the row by task id and updates its state number. Tapping a row starts,
 * pauses or resumes its download or opens its chapter, depending on that state. The floating
 * button restarts every task in state 1 or 5, and the title or cover opens the chapter from the
 * latest reading history; starting downloads first asks for external storage write permission.
 */
package com.cytedex.comic.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.permission.request.PermissionRequester;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.core.DownloadPathResolver;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.TaskPresenter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.adapter.DownloadTaskAdapter;
import com.cytedex.comic.ui.callback.DownloadView;
import com.cytedex.comic.ui.customview.ItemClickListener;
import com.cytedex.comic.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class TaskActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, DownloadView, ItemClickListener {
    private TaskPresenter downloadPresenter;
    private RecyclerView recyclerView;
    private DownloadTaskAdapter adapter;
    Comic comic;
    /**
     * Fetched in onCreate only after super.onCreate has already run initView, so it is null while
     * initView runs; it is used only from later clicks.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private TextView titleView;
    private ImageView coverView;
    private TextView descriptionView;
    private LinearLayout tagsLayout;


    private void refreshAdapter(int pos) {
        // Skipping the notify while RecyclerView computes layout avoids the exception it throws
        // for changes made then; the skipped change shows on the next refresh.
        if (!recyclerView.isComputingLayout()) adapter.notifyDataSetChanged();
    }

    private void openChapter(final Task task) {
        // The callback's parameter shadows the comic field, which is why the origin id below is
        // read through TaskActivity.this.comic.
        downloadPresenter.loadDownloadedComic(comic, task.getSourceId(), new Action1<Comic>() {
            @Override
            public void call(Comic comic) {
                Intent intent = new Intent();
                // The task's chapter index is converted by positionOfIndex of the loaded comic
                // before it is passed as ChapterIndex.
                intent.putExtra("ChapterIndex", comic.positionOfIndex(task.getIndex()));
                intent.putExtra("Comic", comic);
                intent.putExtra("OriginComicId", TaskActivity.this.comic.comicId);
                intent.setClass(TaskActivity.this, BaseReaderActivity.getReaderClass());
                ComicApplication.startActivitySafely(TaskActivity.this, intent);
            }
        });

    }

    private void openLastWatched() {
        // Asks for this comic's latest history row, whichever source it was read in.
        SourceHistory history = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(comic.comicId))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime).limit(1).unique();
        if (history != null) {
            final int idx = history.getIndex();
            Task task = adapter.findByIndex(idx);
            // A chapter that is absent from the list or not finished cannot be opened, so the user
            // only gets a toast.
            if (task == null || !task.isFinish()) {
                showToast("观看记录所在的章节没有完成下载");
                return;
            } else openChapter(task);
        } else showToast("没有观看记录");
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void onTaskRemoved(long taskId) {
        int pos = adapter.indexOfId(taskId);
        if (pos != -1) {
            Task task = adapter.getItem(pos);
            // A row in state 1, which onTaskPaused sets, keeps that state; any other row is marked
            // 5.
            if (task.getState() != 1) {
                task.setState(5);
                refreshAdapter(pos);
            }
        }
    }

    @Override
    public void onTaskProgress(long taskId, int progress, int total) {
        int pos = adapter.indexOfId(taskId);
        if (pos != -1) {
            Task task = adapter.getItem(pos);
            task.setMax(total);
            task.setProgress(progress);
            // State 1 is kept. Otherwise a finished count becomes 0 and a partial one 3: 10 of 10
            // gives 0, and 4 of 10 gives 3.
            if (task.getState() != 1)
                task.setState(progress == total ? 0 : 3);
            refreshAdapter(pos);
        }
    }


    /**
     * Deletes the task record and its chapter directory, calls controlTask on the service, then
     * drops the row. DocumentFile.delete removes the chapter folder together with its page files.
     */
    @Override
    public void onItemClick(View view, int pos) {
        final Task task = adapter.getItem(pos);
        TaskStore.getInstance().delete(task);
        DownloadPathResolver.getChapterDir(task.getComicId(), task.getSourceId(), task.getIndex()).delete();
        // Runs after the task record and chapter directory are deleted, and passes only the task
        // id.
        downloadBinder.getTaskManager().controlTask(task.getId());
        adapter.remove(pos);
    }

    /**
     * Once write permission is granted, sets state 4 and hands this single task to
     * DownloadService. On denial the task is left untouched and a toast asks for the permission.
     */
    public void startDownload(final Task task) {
        requestStoragePermission(new Action1<Boolean>() {
            @Override
            public void call(Boolean response) {
                if (response) {
                    task.setState(4);
                    Intent intent = DownloadService.createStartIntent(TaskActivity.this, task);
                    startService(intent);
                } else TaskActivity.this.showToast("请授权开启外部设备读写权限");
            }
        });
    }

    public void requestStoragePermission(Action1<Boolean> callback) {
        // Asks only for external storage write access; the callback receives the outcome as a
        // Boolean.
        new PermissionRequester(this)
                .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(callback);
    }

    @Override
    public void onLoadError(Throwable throwable) {

    }

    @Override
    public void onTasksLoaded(List<Task> response) {
        // Inserts the loaded tasks at the top, ahead of any rows the adapter already holds.
        adapter.addData(0,response);
    }

    @Override
    protected void initView() {
        super.initView();
        // The comic extra must be present, because the adapter, the task query and every header
        // field below read from it.
        comic = (Comic) getIntent().getSerializableExtra("COMIC");
        recyclerView = (RecyclerView) findViewById(R.id.d5);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadTaskAdapter(comic);
        adapter.setOnItemClickListener(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Needs downloadPresenter, which BaseActivity.onCreate set through createPresenter before
        // calling initView.
        downloadPresenter.loadTasks(comic.comicId);
        titleView = (TextView) findViewById(R.id.bt);
        titleView.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.db);
        coverView.setOnClickListener(this);
        descriptionView = (TextView) findViewById(R.id.e5);
        tagsLayout = (LinearLayout) findViewById(R.id.e6);
        titleView.setText(comic.name);
        descriptionView.setText(comic.description);
        if (!TextUtils.isEmpty(comic.cover)) {
            Glide.with(ComicApplication.instance).load(new GlideUrl(comic.cover, new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<> ();
                    String referer;
                    // Referer choice: the comic's track URL, else the default for its source, else
                    // one derived from the cover URL itself.
                    if (TextUtils.isEmpty(comic.trackUrl)) {
                        referer = Comic.defaultReferrer(comic.source);
                    } else {
                        referer = comic.trackUrl;
                    }
                    if (TextUtils.isEmpty(referer)) {
                        referer=Comic.referrerFromUrl(comic.cover);
                    }
                    headers.put("Referer", referer);
                    return headers;
                }
            })).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(this.coverView);
        }
        tagsLayout.removeAllViews();
        // One LayoutParams instance is shared by every tag view, with the same 4dp side margins
        // each time.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dp2px(ComicApplication.instance, 4.0F);
        // Genre is a fallback only when there is no tags array or it is empty. A non-empty array
        // whose entries are all empty shows no tag at all.
        if (comic.tags != null && comic.tags.length > 0) {
            for (String tag : comic.tags) {
                if (!TextUtils.isEmpty(tag)) {
                    View v = LayoutInflater.from(tagsLayout.getContext()).inflate(R.layout.cf, null);
                    TextView tagView = (TextView) v.findViewById(R.id.h3);
                    tagView.setText(tag);
                    lp.setMargins(margin, 0, margin, 0);
                    tagView.setLayoutParams(lp);

                    tagsLayout.addView(v);
                }
            }
        } else if (!TextUtils.isEmpty(comic.genre)) {
            View v = LayoutInflater.from(tagsLayout.getContext()).inflate(R.layout.cf, null);
            TextView tagView = (TextView) v.findViewById(R.id.h3);
            lp.setMargins(margin, 0, margin, 0);
            tagView.setLayoutParams(lp);
            tagView.setText(comic.genre);
            tagsLayout.addView(v);
        }

    }


    @Override
    public void onTaskPaused(long taskId) {
        int pos = adapter.indexOfId(taskId);
        if (pos != -1) {
            Task task = adapter.getItem(pos);
            task.setState(1);
            refreshAdapter(pos);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ag;
    }

    public void restartTasks() {
        requestStoragePermission(new Action1<Boolean>() {
            @Override
            public void call(Boolean response) {
                if (response) {
                    ArrayList<Task> tasks = new ArrayList<>();
                    for (Task task : adapter.getData()) {
                        int state = task.getState();
                        // Only rows in state 1, set by onTaskPaused, or state 5, set by
                        // onTaskRemoved, are restarted, and each is marked 4 before the service
                        // starts.
                        if (state == 1 || state == 5) {
                            task.setState(4);
                            tasks.add(task);
                        }
                    }
                    if (tasks.size() > 0) {
                        // One full refresh covers every changed row, and all collected tasks go to
                        // the service in a single intent.
                        adapter.notifyDataSetChanged();
                        Intent intent = DownloadService.createStartIntent(TaskActivity.this, tasks);
                        startService(intent);
                    } else
                        TaskActivity.this.showToast("没有找到需要重启的任务");
                } else {
                    TaskActivity.this.showToast("请授权开启外部设备读写权限");
                }
            }
        });

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        FloatingActionButton fabButton = (FloatingActionButton) findViewById(R.id.d6);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event before restarting.
                MobclickAgent.onEvent(ComicApplication.instance, "Action_Resume_TASK");
                restartTasks();
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        downloadPresenter = new TaskPresenter();
        // The typed reference is kept for direct calls. BaseActivity holds the same presenter and
        // detaches it in onDestroy.
        downloadPresenter.attach(this);
        return downloadPresenter;
    }

    @Override
    public void onClick(View view) {
        // Title and cover both route here.
        openLastWatched();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadBinder = ComicApplication.instance.getDownloadBinder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.e, menu);
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Task task = this.adapter.getItem(position);
        // State 0 opens the chapter, and 1 or 5 starts a new download. States 2 and 3 call
        // controlTask and show 4, while 4 shows 1 and then calls controlTask.
        switch (task.getState()) {
            case 0:
                openChapter(task);
                break;
            case 1:
            case 5:
                startDownload(task);
                this.adapter.notifyItemChanged(position);
                break;
            case 2:
            case 3:
                downloadBinder.getTaskManager().controlTask(task.getId());
                task.setState(4);
                this.adapter.notifyItemChanged(position);
                break;
            case 4:
                task.setState(1);
                this.adapter.notifyItemChanged(position);
                downloadBinder.getTaskManager().controlTask(task.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This menu item flips the row order; other items, including home, fall through to
        // BaseActivity.
        if (item.getItemId() == R.id.i8) {
            this.adapter.reverseData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
