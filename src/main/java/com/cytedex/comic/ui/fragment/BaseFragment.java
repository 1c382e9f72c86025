/*
 * Gives subclass fragments one lifecycle. onCreateView inflates the layout from getLayoutId and
 * binds ButterKnife fields to it; onViewCreated then calls initViews, createPresenter and initData
 * in that order, so the views exist before the presenter and data loading use them. onDestroyView
 * releases the bindings and onDestroy detaches the presenter. onResume and onPause report page
 * start and end to Umeng analytics under the subclass's simple name.
 */
package com.cytedex.comic.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytedex.comic.presenter.BasePresenter;

public abstract class BaseFragment extends Fragment {
    protected abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initViews();

    private BasePresenter presenter;
    private Unbinder unbinder;
    /**
     * Set in onCreateView and dereferenced by findView, so findView works only from onCreateView
     * onward.
     */
    View rootView;

    protected View findView(int id) {
        return this.rootView.findViewById(id);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        this.unbinder = ButterKnife.bind(this, this.rootView);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        if (this.presenter != null) {
            this.presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Kept here so onDestroy can detach it; subclasses also keep their own typed reference to
        // the same object.
        this.presenter = createPresenter();
        initData();
    }
}
