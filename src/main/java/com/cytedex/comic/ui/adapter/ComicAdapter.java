/*
 * Binds a mixed feed of ComicEntity items by view type: type 1 shows a comic with its cover,
 * description and up to four tags, type 3 shows a shop ad with price and sales, and type 2 hosts a
 * prebuilt ad view. Covers and ad images load through Glide with full disk caching. convert is the
 * entry point and hands each item to bindComic, which relies on the entity's data matching its
 * view type.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;
import com.cytedex.comic.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComicAdapter extends MultiItemAdapter {

    private SparseArray<Comic> comicsById;

    public ComicAdapter() {
        super(new ArrayList<>());
        comicsById = new SparseArray<>();
        // Each view type is tied to its layout here, and bindComic switches on the same three
        // numbers, so a new type needs an entry in both places.
        addItemType(1, R.layout.aw);
        addItemType(3, R.layout.ak);
        addItemType(2, R.layout.ai);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets full padding on top and half below, the last item the
                // reverse, and every other item half on both sides, so two neighbours add up to
                // one full padding between them. If 4 dp comes out as 8 px, middle items get 4 px
                // above and 4 px below. A single item matches the first branch.
                int pos = parent.getChildAdapterPosition(view);
                int padding = DensityUtils.dpToPx(view.getContext(), 4.0F);
                if (pos == 0) {
                    outRect.set(padding, padding, padding, padding / 2);
                } else if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(padding, padding / 2, padding, padding);
                } else {
                    outRect.set(padding, padding / 2, padding, padding / 2);
                }
            }
        };
    }

    protected void bindComic(BaseViewHolder holder, final ComicEntity item) {
        switch (holder.getItemViewType()) {
            case 1: {
                final Comic comic = (Comic) item.getData();
                holder.setText(R.id.bt, comic.name)
                        .setText(R.id.e5, comic.description);
                final ImageView cover = holder.getView(R.id.db);
                // When the cover is empty no load is started, and a recycled holder's previous
                // image is cleared.
                if (!TextUtils.isEmpty(comic.cover)) {
                    final GlideUrl glideUrl = new GlideUrl(comic.cover,
                            new Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            String ref;
                            if (TextUtils.isEmpty(comic.trackUrl)) {
                                ref = Comic.defaultReferrer(comic.source);
                            } else {
                                ref = comic.trackUrl;
                            }
                            if (TextUtils.isEmpty(ref)) {
                                ref = Comic.referrerFromUrl(comic.cover);
                            }
                            headers.put("Referer", ref);
                            return headers;
                        }
                    });
                    Glide.with(cover.getContext())
                            .load(glideUrl)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .into(cover);
                } else {
                    Glide.clear(cover);
                    cover.setImageDrawable(null);
                }

                final ViewGroup tagGroup = holder.getView(R.id.e6);
                // Tag views are rebuilt on every bind, because a recycled holder still carries the
                // previous comic's tags.
                tagGroup.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                int margin = DensityUtils.dpToPx(ComicApplication.instance, 4.0F);
                if (comic.tags != null && comic.tags.length > 0) {
                    int count = 0;
                    for (String tagString : comic.tags) {
                        // Empty tag strings are skipped and not counted, so up to four non-empty
                        // tags are shown; tags {"a", "", "b"} add two views.
                        if (!TextUtils.isEmpty(tagString) && count < 4) {
                            View tagView = LayoutInflater.from(tagGroup.getContext()).inflate(R.layout.cf, null);
                            TextView tag = (TextView) tagView.findViewById(R.id.h3);
                            tag.setText(tagString);
                            // One params object is reused for every tag view, with the same
                            // horizontal margins set on it each time.
                            params.setMargins(margin, 0, margin, 0);
                            tag.setLayoutParams(params);
                            tagGroup.addView(tagView);
                            count++;
                        }
                    }
                } else if (!TextUtils.isEmpty(comic.genre)) {
                    View tagView = LayoutInflater.from(tagGroup.getContext()).inflate(R.layout.cf, null);
                    TextView tag = (TextView) tagView.findViewById(R.id.h3);
                    params.setMargins(margin, 0, margin, 0);
                    tag.setLayoutParams(params);
                    tag.setText(comic.genre);
                    tagGroup.addView(tagView);
                }
                break;
            }
            case 3: {
                final Ad ad = (Ad) item.getData();
                // The price and sales labels are hidden when their value is zero, so an ad with no
                // sales figure shows just its title and price.
                holder.setText(R.id.bt, ad.title)
                        .setText(R.id.ef, "¥" + String.valueOf(ad.price))
                        .setVisible(R.id.ef, ad.price != 0.0)
                        .setText(R.id.eg, "销量" + String.valueOf(ad.sales))
                        .setVisible(R.id.eg, ad.sales != 0);
                final ImageView cover = holder.getView(R.id.db);
                final String url = ad.hCover();
                Glide.with(cover.getContext())
                        .load(url)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(cover);

            }
            break;
            case 2: {
                final ViewGroup layer = holder.getView(R.id.e2);
                layer.removeAllViews();
                // The ad view is moved rather than copied: if it already has a parent, all of that
                // parent's children are removed first, since a view cannot be added while it still
                // has a parent.
                final View adView = (View) item.getData();
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                layer.addView(adView);
            }
            default:
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Every item is cast to ComicEntity, so data of any other class fails here with a
        // ClassCastException.
        bindComic(holder, (ComicEntity) item);
    }
}
