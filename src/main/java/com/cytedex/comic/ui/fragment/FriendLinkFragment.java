/*
 * Lists recommended links in one vertical column, loaded by a FriendPresenter through the
 * RecommendView callbacks. The banner is hidden and pull-to-refresh is disabled, so the list is
 * fetched once, in initData, and each result is appended. Tapping an entry logs an analytics
 * event, then opens the entry's downloadUrl with an ACTION_VIEW intent.
 */
package com.cytedex.comic.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Recommend;
import com.cytedex.comic.presenter.FriendPresenter;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.ui.adapter.RecommendAdapter;
import com.cytedex.comic.ui.callback.RecommendView;
import com.cytedex.comic.log.Logger;

import java.util.List;

public class FriendLinkFragment extends BaseFragment implements RecommendView {

    @BindView(R.id.fh)
    RecyclerView recyclerView;
    @BindView(R.id.el)
    View banner;
    @BindView(R.id.fb)
    SwipeRefreshLayout swipeRefresh;
    private RecommendAdapter adapter;
    private FriendPresenter presenter;

    /**
     * The URL goes to whatever app handles ACTION_VIEW for it; if none does, the
     * ActivityNotFoundException is printed and nothing opens.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setBarColor(int colorRes) {

    }

    @Override
    public void onLoadError(Throwable e) {

    }

    @Override
    public void onRecommendsLoaded(List<Recommend> recommendList) {
        // Appends rather than replaces; no code in this class clears the adapter.
        adapter.addData(recommendList);
        Logger.debug(FriendLinkFragment.class.getSimpleName(), "recommends size = %s", recommendList.size());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bg;
    }

    @Override
    protected void initViews() {
        banner.setVisibility(View.GONE);
        // Disabled because this screen sets no refresh listener and has no reload path.
        swipeRefresh.setEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getComicApplication());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                // Both calls need getActivity() to be non-null; the event is sent before the URL
                // opens.
                com.umeng.analytics.MobclickAgent.onEvent(getActivity().getApplication(), "Action_FriendLink_ItemClick");
                // adapter here is the fragment's field, because the listener's parameter is named
                // adapter1; the item is cast to Recommend.
                openUrl(getActivity(), ((Recommend) adapter.getItem(position)).downloadUrl);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        presenter.loadFriends();
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new FriendPresenter();
        presenter.attach(this);
        return presenter;
    }
}
