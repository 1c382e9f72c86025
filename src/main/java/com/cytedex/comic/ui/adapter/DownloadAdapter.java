/*
 * Binds each Download record to a card, filling the title and description views and loading the
 * cover through Glide with a Referer header attached. convert, the adapter's bind hook, only hands
 * off to bindDownload.
 */
package com.cytedex.comic.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.model.Comic;

import java.util.HashMap;
import java.util.Map;

/**
 * Grid of the downloaded comics, in the comic card layout: title, description and cover.
 */
public class DownloadAdapter extends SimpleAdapter<Download, BaseViewHolder> {

    public DownloadAdapter() {
        super(R.layout.aw);
    }

    protected void bindDownload(BaseViewHolder holder, final Download download) {
        holder.setText(R.id.bt, download.getTitle())
                .setText(R.id.e5, download.getDesc());
        final ImageView cover = holder.getView(R.id.db);
        // TextUtils.isEmpty is true for null as well as "", so a download without a cover url
        // starts no image load.
        if (!TextUtils.isEmpty(download.getCover())) {
            // The Referer is the comic's track url, else one derived from the cover url.
            final GlideUrl glideUrl = new GlideUrl(download.getCover(), new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    // Glide calls this when it makes the request, so the map is built then and the
                    // track url is read at that time.
                    Map<String, String> headers = new HashMap<>();
                    String ref = download.getTrackUrl();
                    if (TextUtils.isEmpty(ref)) {
                        ref = Comic.referrerFromUrl(download.getCover());
                    }
                    headers.put("Referer", ref);
                    return headers;
                }
            });
            // DiskCacheStrategy.ALL keeps both the fetched image and the cropped result on disk.
            Glide.with(cover.getContext())
                    .load(glideUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(cover);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Download item) {
        bindDownload(holder, item);
    }
}
