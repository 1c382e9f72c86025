/*
 * Binds recommended-app rows. Each Recommend fills three text views with its app name, package
 * name and description, and its icon url loads through Glide, center-cropped, with full disk
 * caching and a cross-fade.
 */
package com.cytedex.comic.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.model.Recommend;

public class RecommendAdapter extends SimpleAdapter {
    public RecommendAdapter() {
        super(R.layout.c6);
    }

    protected void bindRecommend(BaseViewHolder holder, Recommend recommend) {
        final ImageView icon = holder.getView(R.id.gx);
        holder.setText(R.id.gy, recommend.appName)
                .setText(R.id.gz, recommend.packageName)
                .setText(R.id.h0, recommend.description);

        Glide.with(icon.getContext())
                .load(recommend.iconUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(icon);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Items must be Recommend objects; anything else fails the cast here.
        bindRecommend(holder, (Recommend) item);
    }
}
