/*
 * Fills each grid cell of a category list: convert hands every item to bindCategory, which sets
 * the name text and loads the cover image with Glide.
 */
package com.cytedex.comic.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.model.Category;

/**
 * Category grid cells: cover and name. Items must be Category.
 */
public class CategoryAdapter extends SimpleAdapter<Category, BaseViewHolder> {

    public CategoryAdapter() {
        super(R.layout.cg);
    }

    protected void bindCategory(BaseViewHolder holder, Category category) {
        holder.setText(R.id.bt, category.name);
        final ImageView cover = holder.getView(R.id.db);
        // A null or empty cover starts no load and leaves the image view as it is.
        if (!TextUtils.isEmpty(category.cover)) {
            // Crops to fill the view, keeps both the source and the resized image in the disk
            // cache, and fades the image in.
            Glide.with(cover.getContext())
                    .load(category.cover)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(cover);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Category item) {
        bindCategory(holder, item);
    }
}
