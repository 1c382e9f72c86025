/*
 * Backs the main screen. It manages the search-suggestion dropdown built from saved searches,
 * reopens the most recently read comic from reading history, and starts the search, settings,
 * web-view and share flows. Suggestions live in a MatrixCursor rebuilt by loadSearchHistory. The
 * adapter from createSearchAdapter calls back into that method after a saved search is deleted, so
 * the two work as a pair. Database reads here run on the calling thread; only the deletion is
 * moved to the io scheduler.
 */
package com.cytedex.comic.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.Search;
import com.cytedex.comic.dao.SearchDao;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.SearchActivity;
import com.cytedex.comic.ui.activity.SettingsActivity;
import com.cytedex.comic.ui.activity.WebViewActivity;
import com.cytedex.comic.ui.adapter.CloseableCursorAdapter;
import com.cytedex.comic.ui.callback.MainView;
import com.cytedex.comic.util.CommonUtils;
import com.permission.request.PermissionRequester;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainPresenter extends BasePresenter<MainView> {

    /**
     * Builds the suggestion adapter with no cursor and binds the query column to the view ids in
     * to. Rows appear only after loadSearchHistory is called with this adapter.
     */
    public SimpleCursorAdapter createSearchAdapter(Context context, int[] to, int layout) {
        final String[] from = new String[]{"query"};
        return new CloseableCursorAdapter(context, layout,
                null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                new CloseableCursorAdapter.OnCloseListener() {
                    @Override
                    public void onClose(String query, final SimpleCursorAdapter adapter) {
                        // Finds the saved search whose text equals the dismissed query. If none
                        // matches, nothing is deleted and the list is left as it is.
                        Search search = DatabaseMaster.instance().getSearchDao().queryBuilder()
                                .where(SearchDao.Properties.Query.eq(query)).unique();
                        if (search != null) {
                            // The delete runs on the io scheduler, and the list is rebuilt on the
                            // main thread only after it completes, so the removed entry is not
                            // read back.
                            DatabaseMaster.instance().getSearchDao().rx().delete(search)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Void>() {
                                        @Override
                                        public void call(Void aVoid) {
                                            loadSearchHistory(adapter);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Returns the query text in the given row, or null when index is outside the cursor.
     */
    public String getSuggestion(MatrixCursor matrixCursor, int index) {
        if (matrixCursor.moveToPosition(index)) {
            return matrixCursor.getString(matrixCursor.getColumnIndex("query"));
        } else {
            return null;
        }
    }

    /**
     * Reopens the comic whose history entry has the latest update time. It rebuilds a Comic from
     * the stored fields and passes it to DetailActivity under the "Comic" extra.
     */
    public void openLatestHistory(Activity activity) {
        List<History> histories = DatabaseMaster.instance().getHistoryDao().loadAll();
        if (histories != null && histories.size() > 0) {
            // Sorted newest first, so index 0 is the most recent; for update times t1 earlier than
            // t2, the t2 entry comes first.
            Collections.sort(histories, new Comparator<History>() {
                @Override
                public int compare(History o1, History o2) {
                    return o2.getUpdateTime().compareTo(o1.getUpdateTime());
                }
            });
            Comic comic = new Comic();
            History history = histories.get(0);
            comic.comicId = history.getComicId();
            comic.description = history.getDesc();
            comic.author = history.getAuthor();
            comic.name = history.getTitle();
            comic.cover = history.getCoverUrl();
            comic.status = history.getStatus();
            comic.genre = history.getGenre();
            comic.ratings = history.getScore();
            comic.trackUrl = history.getTrackUrl();
            final Intent intent = new Intent();
            intent.setClass(activity.getApplication(), DetailActivity.class);
            intent.putExtra("Comic", comic);
            ComicApplication.startActivitySafely(activity, intent);
        } else {
            // With no history there is nothing to open, so only a short toast is shown.
            Toast.makeText(activity.getApplication(), R.string.cf, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the installed package file itself, since sourceDir is the path of the app's own APK.
     * If the package lookup fails, the error is only printed.
     */
    public void shareApp(Activity activity, String title) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES);
            String sharedFile = applicationInfo.sourceDir;
            CommonUtils.shareFile(activity, title, sharedFile);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void search(Context context, String title) {
        // The search is passed as a relative API path with the title appended as given; for
        // example, title Moon gives comics?q[name_cont]=Moon.
        String query = "comics?q[name_cont]="+title;
        Intent intent = new Intent();
        intent.putExtra("query", query);
        intent.setClass(context, SearchActivity.class);
        ComicApplication.startActivitySafely(context, intent);
    }

    /**
     * Rebuilds the suggestion list from saved searches, newest first by create time, capped at
     * five rows with row ids 0 to 4.
     */
    public void loadSearchHistory(SimpleCursorAdapter source) {
        MatrixCursor matrixCursor= new MatrixCursor(new String[]{ BaseColumns._ID, "query" });
        final List<Search> searches = DatabaseMaster.instance().getSearchDao().loadAll();
        // With no saved searches the cursor stays empty, and setting it still clears what the
        // adapter showed.
        if (searches != null) {
            Collections.sort(searches, new Comparator<Search>() {
                @Override
                public int compare(Search o1, Search o2) {
                    return o2.getCreateTime().compareTo(o1.getCreateTime());
                }
            });
            for(int i=0; i<searches.size() && i<5; ++i)
            {
                matrixCursor.addRow(new Object[] { i, searches.get(i).getQuery() });
            }
        }
        // changeCursor swaps in the new cursor and closes the previous one, so repeated rebuilds
        // do not leave old cursors open.
        source.changeCursor(matrixCursor);
    }

    /**
     * Asks in one request for storage write, storage read and phone state permissions.
     */
    public void requestPermissions(PermissionRequester requester) {
        requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

            }
        });
    }

    public void openSettings(Activity activity) {
        final Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        ComicApplication.startActivitySafely(activity, intent);
    }

    public void openCopyrightPage(Activity activity) {
        WebViewActivity.start(activity, "https://cpu.baidu.com/1003/YOUR_APP_ID");
    }

    public void openAboutPage(Activity activity) {
        // The about page is a path under the API base URL, shown in WebViewActivity.
        WebViewActivity.start(activity, ApiClient.API_BASE_URL + "statics/about");
    }
}
