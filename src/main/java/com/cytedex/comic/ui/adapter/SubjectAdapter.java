/*
 * Builds a feed where each row hosts its own nested RecyclerView or an ad view. onCreateViewHolder
 * gives new holders their layout managers once. bindSection then builds a fresh inner adapter on
 * each bind, sizes ad grids to their content, and wires clicks that open a comic's detail screen
 * or a browser. Click handlers catch and print any exception, so a failing item does not propagate
 * out of the click.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;
import com.cytedex.comic.ui.adapter.entity.SubjectEntity;
import com.cytedex.comic.ui.customview.SpacingItemDecoration;
import com.cytedex.comic.util.CommonUtils;
import com.cytedex.comic.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a feed of sections keyed by view type: 1 a horizontal card strip, 2 a comic grid, 3 an ad
 * grid, 4 a single ad view. Each item must be a SubjectEntity whose data matches its type.
 */
public class SubjectAdapter extends MultiItemAdapter {

    public SubjectAdapter() {
        super(new ArrayList<>());
        addItemType(1, R.layout.bl);
        addItemType(2, R.layout.cb);
        addItemType(3, R.layout.cb);
        addItemType(4, R.layout.ai);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the last item gets offsets, half the padding above and below and full
                // padding at the sides; every other item keeps zero offsets.
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                int padding = DensityUtils.dpToPx(view.getContext(), 4.0F);
                if (pos == count - 1) {
                    outRect.set(padding, padding / 2, padding, padding / 2);
                }
            }
        };
    }

    protected void bindSection(BaseViewHolder holder, final SubjectEntity entity) {
        switch (holder.getItemViewType()) {
            case 1: {
                final RecyclerView card = holder.getView(R.id.e3);
                final ArrayList<Subject> hots = (ArrayList<Subject>) entity.getData();
                // A new card adapter is created on every bind, so the strip never shows a previous
                // section's subjects.
                final SubjectCardAdapter adapter = new SubjectCardAdapter();
                // The subjects are inserted at position 0 of the empty new adapter, so they keep
                // their list order.
                adapter.addData(0, hots);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                        try {
                            Subject subject = (Subject) adapter.getItem(position);
                            // Without an action url the subject opens its first comic's details,
                            // with the subject cover copied onto that comic. An empty comics list
                            // throws here, and the catch below handles it.
                            if (TextUtils.isEmpty(subject.actionUrl)) {
                                final Comic comic = subject.comics.get(0);
                                comic.cover = subject.cover;
                                DetailActivity.start(view.getContext(), comic);
                            } else {
                                CommonUtils.openInBrowser(view.getContext(), subject.actionUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                card.setAdapter(adapter);
            }
            break;
            case 2: {
                final RecyclerView list = holder.getView(R.id.h1);
                final Subject subject = (Subject) entity.getData();
                final ComicAdapter entityAdapter = new ComicAdapter();
                // Each comic is wrapped as a type 1 ComicEntity so that ComicAdapter binds it as a
                // comic card.
                List<ComicEntity> comics = new ArrayList<>(subject.comics.size());
                for (final Comic comic : subject.comics) {
                    comics.add(new ComicEntity(1, comic));
                }
                entityAdapter.addData(comics);

                list.setAdapter(entityAdapter);
                holder.setText(R.id.eh, subject.name);
                entityAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                        try {
                            ComicEntity comicEntity = (ComicEntity) entityAdapter.getItem(position);
                            // Only Comic data is acted on; a comic with an action url opens in the
                            // browser instead of the detail screen.
                            if (comicEntity.getData() instanceof Comic) {
                                Comic comic = (Comic) comicEntity.getData();
                                if (TextUtils.isEmpty(comic.actionUrl)) {
                                    DetailActivity.start(view.getContext(), comic);
                                } else {
                                    CommonUtils.openInBrowser(view.getContext(), comic.actionUrl);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            case 3: {
                final RecyclerView list = holder.getView(R.id.h1);
                final Subject subject = (Subject) entity.getData();
                // Relies on the GridLayoutManager set in onCreateViewHolder for types 2 and 3; the
                // cast fails if the list has any other manager.
                final GridLayoutManager layoutManager = (GridLayoutManager) list.getLayoutManager();
                // The span count follows the number of ads, capped at 3. For example, 2 ads give 2
                // spans and 5 ads give 3. Zero ads keep 1 span, since GridLayoutManager rejects 0.
                if (subject.ads.size() < 3) {
                    layoutManager.setSpanCount(Math.max(1, subject.ads.size()));
                } else {
                    layoutManager.setSpanCount(3);
                }

                // The shop adapter is given the span count just chosen.
                final ShopAdapter shopAdapter = new ShopAdapter(R.layout.ak, layoutManager.getSpanCount());
                shopAdapter.addData(subject.ads);
                list.setAdapter(shopAdapter);
                holder.setText(R.id.eh, subject.name);
                shopAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            Ad ad = (Ad) shopAdapter.getItem(position);
                            // Opens the ad's track url and then logs a featured-ad click event for
                            // analytics; if opening throws, no event is logged.
                            CommonUtils.openInBrowser(view.getContext(), ad.trackUrl);
                            MobclickAgent.onEvent(ComicApplication.instance, "Featured_Ad_Click");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;

            case 4: {
                // ad
                final ViewGroup layer = holder.getView(R.id.e2);
                // Old children are cleared first, because a recycled holder may still hold the
                // previous ad view, and the ad view leaves any other holder, since a view cannot
                // have two parents.
                layer.removeAllViews();
                final View adView = (View) entity.getData();
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                layer.addView(adView);
            }
            break;
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Items must be SubjectEntity, or the cast here throws.
        bindSection(holder, (SubjectEntity) item);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The base class inflates the layout for the view type; this override then configures the
        // inner list once per holder, so later binds can reuse its layout manager.
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 1: {
                final RecyclerView list = holder.getView(R.id.e3);
                // setHasFixedSize tells RecyclerView that adapter changes will not change the
                // inner list's own size, so the row need not be laid out again.
                list.setHasFixedSize(true);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                list.setLayoutManager(layoutManager);
                // Card spacing comes from a dimension resource and is added once here; adding it
                // in bindSection would stack one more decoration on every bind.
                int spacing = list.getResources().getDimensionPixelOffset(R.dimen.p);
                list.addItemDecoration(new SpacingItemDecoration(spacing));
            }
            break;
            case 2:
            case 3:
                final RecyclerView list = holder.getView(R.id.h1);
                list.setHasFixedSize(true);
                // Types 2 and 3 share one setup: a vertical grid starting at 3 spans, which
                // bindSection resets for ad grids, and a click listener registered on a child
                // view.
                final GridLayoutManager layoutManager = new GridLayoutManager(parent.getContext(), 3);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                list.setLayoutManager(layoutManager);
                holder.addOnClickListener(R.id.ei);
                break;
        }
        return holder;
    }
}
