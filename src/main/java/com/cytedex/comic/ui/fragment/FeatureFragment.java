/*
 * Shows the feature page as a list of subjects driven by FeaturePresenter. BaseFragment's order
 * applies: initViews finds the refresh layout and list and builds the adapter, createPresenter
 * attaches the presenter to this view, and initData asks it to load. The presenter answers through
 * onLoadStarted, onFeaturePageLoaded or onLoadError. On success the page is flattened into header,
 * subject and ad entries, and only then is the adapter attached to the list. Taps on an item's
 * child view open a web page for ads or MoreActivity for ordinary subjects.
 */
package com.cytedex.comic.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.AppConfig;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.FeaturePresenter;
import com.cytedex.comic.ui.adapter.MultiItemAdapter;
import com.cytedex.comic.ui.adapter.SubjectAdapter;
import com.cytedex.comic.ui.adapter.entity.SubjectEntity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.MoreActivity;
import com.cytedex.comic.ui.activity.WebViewActivity;
import com.cytedex.comic.ui.callback.FeaturePageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeatureFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, FeaturePageView {
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;

    SubjectAdapter adapter;
    /**
     * Typed copy of the presenter; BaseFragment holds the same object for detaching in onDestroy.
     */
    private FeaturePresenter presenter;

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setBarColor(int barColor) {
    }

    @Override
    public void onFeaturePageLoaded(FeaturePage page) {
        // A null page skips the list and only stops the spinner below.
        if (page != null) {
            if (!TextUtils.isEmpty(page.notification)) {
                // A non-empty notification string is opened as the address of a web page before
                // the list is filled.
                WebViewActivity.start(getActivity(), page.notification);
            }
            List<SubjectEntity> source = new ArrayList<>();
            // The header always comes first with type 1, followed by each subject with type 2 in
            // page order.
            source.add(new SubjectEntity(1, page.header));
            for (Subject subject : page.subjects) {
                source.add(new SubjectEntity(2, subject));
            }
            // Ad subjects go to their own index when it is within the list, otherwise at the end
            if (!(page.adSubjects == null || AppConfig.adFree)) {
                for (Subject adSubject : page.adSubjects) {
                    SubjectEntity entity = new SubjectEntity(3, adSubject);
                    // Bounds are checked against the list as it grows. With a header and three
                    // subjects (size 4), an ad at index 2 lands between the first and second
                    // subject, while index -1 or 10 appends it. Each insert shifts the later
                    // entries.
                    if (adSubject.index < 0 || adSubject.index >= source.size()) {
                        source.add(entity);
                    } else {
                        source.add(adSubject.index, entity);
                    }
                }
            }
            this.adapter.addData(source);
            // addData appends to whatever the adapter already holds, so a second successful load
            // adds its entries after the first.
            this.recyclerView.setAdapter(this.adapter);
        }
        // Stopped for every result, null page or not.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoadError(Throwable e) {
        Logger.debug(MainActivity.class.getSimpleName(), "error = %s", e.getMessage());
        this.swipeRefresh.setRefreshing(false);
        Toast.makeText(ComicApplication.instance, "数据加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bg;
    }

    @Override
    protected void initViews() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.swipeRefresh = (SwipeRefreshLayout) findView(R.id.fb);
        // Pull-to-refresh is disabled, so the spinner only shows from onLoadStarted.
        this.swipeRefresh.setEnabled(false);
        this.recyclerView = (RecyclerView) findView(R.id.fh);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new SubjectAdapter();
        this.adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData() {
        this.presenter.loadFeatures();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Attached here so it is ready when initData calls loadFeatures right after.
        this.presenter = new FeaturePresenter();
        this.presenter.attach(this);
        return this.presenter;
    }

    @Override
    public void onLoadStarted() {
        this.swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MultiItemAdapter multiAdapter = (MultiItemAdapter) adapter;
        int id = view.getId();
        try {
            // Only the child view with id ei reacts; clicks on other child views do nothing.
            if (id == R.id.ei) {
                HashMap<String, String> map = new HashMap<>(1);
                Intent intent = new Intent();
                Subject subject = (Subject) ((SubjectEntity) multiAdapter.getItem(position)).getData();
                // For ad subjects the web view is opened directly and the intent stays empty, yet
                // the intent is still passed to startActivitySafely below.
                if (subject.ads != null) {
                    if (TextUtils.isEmpty(subject.actionUrl)) {
                        // Without an action URL the ad falls back to a fixed page.
                        WebViewActivity.start(getActivity(), "https://cpu.baidu.com/1003/YOUR_APP_ID");
                    } else {
                        WebViewActivity.start(getActivity(), subject.actionUrl);
                    }
                } else {
                    intent.putExtra("query", subject.query);
                    intent.setClass(view.getContext(), MoreActivity.class);
                }
                // The subject name is sent as the title of the Action_More analytics event for
                // both ads and ordinary subjects.
                map.put("title", subject.name);
                ComicApplication.startActivitySafely(view.getContext(), intent);
                com.umeng.analytics.MobclickAgent.onEvent(view.getContext(), "Action_More", map);
            }
        } catch (Exception e) {
            // Any failure in item lookup, casting or launching is printed and swallowed here
            // instead of propagating out of the click handler.
            e.printStackTrace();
        }
    }
}
