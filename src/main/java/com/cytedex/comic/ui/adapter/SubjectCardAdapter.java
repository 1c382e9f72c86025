package com.cytedex.comic.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.model.Subject;

/**
 * Cards of the feature page's horizontal strip: the subject's cover, title and subtitle. Items
 * must be Subject; the host decides what a click opens.
 */
public class SubjectCardAdapter extends SimpleAdapter<Subject, BaseViewHolder> {

    public SubjectCardAdapter() {
        // R.layout.ch must hold R.id.bt, R.id.e5 and R.id.db.
        super(R.layout.ch);
    }

    protected void bindSubject(BaseViewHolder holder, Subject subject) {
        holder.setText(R.id.bt, subject.title)
                .setText(R.id.e5, subject.subTitle);
        final ImageView cover = holder.getView(R.id.db);
        // Loaded straight from subject.cover, with no Referer header.
        Glide.with(cover.getContext())
                .load(subject.cover)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(cover);
    }

    @Override
    protected void convert(BaseViewHolder holder, Subject item) {
        bindSubject(holder, item);
    }
}
