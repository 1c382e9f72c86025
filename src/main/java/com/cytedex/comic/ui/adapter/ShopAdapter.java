package com.cytedex.comic.ui.adapter;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Ad;

/**
 * Shop ads in a grid of spanCount columns: cover, title, price and sales. Items must be Ad. Each
 * cover is as high as two thirds of a column's width, the 3:2 shape ads have elsewhere.
 */
public class ShopAdapter extends SimpleAdapter<Ad, BaseViewHolder> {

    private final int spanCount;

    /**
     * spanCount must match the grid's column count, or the covers get the wrong height.
     */
    public ShopAdapter(@LayoutRes int layoutResId, int spanCount) {
        super(layoutResId);
        this.spanCount = spanCount;
    }

    protected void bindAd(BaseViewHolder holder, final Ad ad) {
        holder.setText(R.id.bt, ad.title)
                .setText(R.id.ef, "¥" + String.valueOf(ad.price))
                .setVisible(R.id.ef, ad.price != 0.0)
                .setText(R.id.eg, "销量" + String.valueOf(ad.sales))
                .setVisible(R.id.eg, ad.sales != 0);
        final ImageView cover = holder.getView(R.id.db);
        // e.g. 1080px across 3 columns gives covers 240px high.
        final ViewGroup.LayoutParams params = cover.getLayoutParams();
        // No resize without LayoutParams or with a spanCount of 0 or less; the check also avoids a
        // division by zero.
        if (params != null && spanCount > 0) {
            // Integer steps from left to right round down at each division, e.g. 1000 / 3 = 333,
            // times 2 = 666, / 3 = 222.
            params.height = ComicApplication.screenWidth / spanCount * 2 / 3;
            cover.setLayoutParams(params);
        }
        Glide.with(cover.getContext())
                .load(ad.hCover())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(cover);
    }

    @Override
    protected void convert(BaseViewHolder holder, Ad item) {
        bindAd(holder, item);
    }
}
