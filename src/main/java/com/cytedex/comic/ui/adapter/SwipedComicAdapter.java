/*
 * Shows comics as swipeable cards with cover, name, description and tags, plus an update mark. The
 * mark compares each bound comic with the entry of the same comicId in the map given to setComics.
 * Surface taps go to the adapter's item-click listener and the delete button to the
 * ItemClickListener from setListener. createItemDecoration supplies the spacing around cards.
 */
package com.cytedex.comic.ui.adapter;

import android.content.Context;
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
import com.daimajia.swipe.SwipeLayout;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.customview.ItemClickListener;
import com.cytedex.comic.util.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class SwipedComicAdapter extends SimpleAdapter {


    /**
     * Starts empty, so no row shows the update mark until setComics is called.
     */
    SparseArray<Comic> comics = new SparseArray<>();
    ItemClickListener listener;
    public RecyclerView.ItemDecoration createItemDecoration(){
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                int itemPosition = parent.getChildAdapterPosition(view);
                // Example with 4dp equal to 8px: the first card gets 8px above and 4px below,
                // middle cards 4px on both sides, and the last card 4px above and 8px below, so
                // adjacent cards end up 8px apart, like the outer edges. A single card takes the
                // first branch, and a view with no adapter position (-1) takes the middle one.
                int padding = DensityUtils.dp2px(view.getContext(), 4.0F);
                if (itemPosition == 0){
                    outRect.set(padding, padding, padding, padding / 2);
                }else if (itemPosition == parent.getAdapter().getItemCount() - 1){
                    outRect.set(padding, padding/2, padding, padding);

                }else{
                    outRect.set(padding, padding/2, padding, padding/2);
                }
            }
        };
    }
    public SwipedComicAdapter() {
        super(R.layout.ce);
    }

    /**
     * The lookup is by comicId, not by adapter position. Returns null when
     * there is no entry.
     */
    public Comic getComic(int comicId){
        return comics.get(comicId);
    }
    public void setComics(SparseArray<Comic> comics) {
        this.comics = comics;
    }

    protected void bindComic(final BaseViewHolder holder,final Comic comic) {
        Logger.debug("SwipedComicHorizAdapter","convert pos= %s", comic.comicId);
        SwipeLayout swipeLayout = holder.getView(R.id.fb);
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passed on only while the holder's position is inside the list, since it can be
                // stale after items are removed.
                if(getOnItemClickListener() != null
                        && holder.getAdapterPosition() >= 0
                        && holder.getAdapterPosition() < getItemCount()){
                    getOnItemClickListener().onItemClick(SwipedComicAdapter.this,v,holder.getAdapterPosition());
                }
            }
        });
        final View deleteButton = holder.getView(R.id.fc);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The position is passed as it is; BaseRecordActivity uses it to remove the
                    // row.
                    listener.onItemClick(deleteButton,holder.getAdapterPosition());
                }
            }
        });
        holder.setText(R.id.bt, comic.name)
                .setText(R.id.e5, comic.description);
        final ImageView cover = holder.getView(R.id.db);
        String url = comic.cover;
        if(!TextUtils.isEmpty(url)) {
            // Headers are computed when Glide asks for them: trackUrl if set, else the source's
            // default referrer, and if that is empty, a referrer taken from the cover URL.
            GlideUrl glideUrl = new GlideUrl(url, new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    String referer = TextUtils.isEmpty(comic.trackUrl) ? Comic.defaultReferrer(comic.source) : comic.trackUrl;
                    headers.put("Referer", TextUtils.isEmpty(referer) ? Comic.referrerFromUrl(comic.cover) : referer);
                    return headers;
                }
            });
            Context context = cover.getContext();

            // DiskCacheStrategy.ALL keeps both the source image and the cropped result on disk.
            Glide.with(context)
                    .load(glideUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(cover);
        } else {
            // Clearing cancels any load still tied to this recycled view, so an old cover cannot
            // appear on a card that has none.
            Glide.clear(cover);
            cover.setImageDrawable(null);
        }
        ViewGroup tagContainer = holder.getView(R.id.e6);
        // Rows are recycled, so the previous comic's tags must be removed first.
        tagContainer.removeAllViews();

        // One params object is shared by every tag view, so all of them get the same 4dp side
        // margins.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = DensityUtils.dp2px(ComicApplication.instance, 4.0F);
        // Non-empty tags take precedence, and empty strings among them are skipped; genre is shown
        // as a single tag only when there are no tags.
        if(comic.tags != null && comic.tags.length > 0) {
            for (String s : comic.tags) {
                if(!TextUtils.isEmpty(s)) {
                    View tagView = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.cf, null);
                    TextView textView = (TextView) tagView.findViewById(R.id.h3);
                    textView.setText(s);
                    ((LinearLayout.LayoutParams)lp).setMargins(padding,0,padding,0);
                    textView.setLayoutParams(lp);
                    tagContainer.addView(tagView);
                }
            }
        }else if(!TextUtils.isEmpty(comic.genre)){
            View tagView = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.cf, null);
            TextView textView = (TextView) tagView.findViewById(R.id.h3);
            ((LinearLayout.LayoutParams)lp).setMargins(padding,0,padding,0);
            textView.setLayoutParams(lp);
            textView.setText(comic.genre);
            tagContainer.addView(tagView);
        }
        final Comic lastComic = comics.get(comic.comicId);
        Logger.debug("SwipedComicHorizAdapter","refreshData = %s",lastComic == null ? "null" : String.valueOf(lastComic.hashCode()));
        if(lastComic != null) {

            Logger.debug("SwipedComicHorizAdapter","Update tag = %s,pos = %s,id = %s",
                    lastComic.updateAt > comic.updateAt,holder.getAdapterPosition(),comic.comicId);
            // The mark shows only when the mapped entry is newer and this comic's time is
            // non-zero. Example: stored updateAt 100 with a mapped 250 shows it, while a stored 0
            // hides it even when the map holds a newer value.
            if(lastComic.updateAt > comic.updateAt && comic.updateAt != 0) {
                holder.setVisible(R.id.h2,true);
            }else{
                holder.setVisible(R.id.h2,false);
            }
        }else{
            // With no mapped entry there is nothing to compare, so the mark is hidden.
            holder.setVisible(R.id.h2,false);
        }

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindComic(holder,(Comic) o);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts and delegates, so every holder must be a BaseViewHolder.
        onBindViewHolder((BaseViewHolder)holder,position);

    }
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Logger.debug("SwipedComicHorizAdapter","onBindViewHolder pos= %s",position);
    }
}
