/*
 * Lists the download tasks of one comic, with a short title, source name, progress bar and state
 * line for each. Rows use a swipe layout. A tap on the surface goes to the adapter's item-click
 * listener, while the delete button goes to a separate ItemClickListener set through setListener.
 * indexOfId and findByIndex let callers find a task by its id or by its index value.
 */
package com.cytedex.comic.ui.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.customview.ItemClickListener;
import com.cytedex.comic.util.PercentUtils;

public class DownloadTaskAdapter extends SimpleAdapter<Task, BaseViewHolder> {

    ItemClickListener listener;
    private Comic comic;

    public DownloadTaskAdapter(Comic comic){
        super(R.layout.be);
        this.comic = comic;
    }
    /**
     * States 0, 2, 4 and 5 map to string resources, 3 shows progress against max, and any other
     * value uses the default text. For example, a task in state 3 with progress 5 and max 20 shows
     * PercentUtils.formatFraction(5, 20).
     */
    private String getStateText(Context context,Task task) {
        String msg = "";
        switch (task.getState()) {
            case 0:
                msg = context.getResources().getString(R.string.ec);
                break;
            case 2:
                msg = context.getResources().getString(R.string.ed);
                break;
            case 4:
                msg = context.getResources().getString(R.string.ef);
                break;
            case 3:
                msg = PercentUtils.formatFraction(task.getProgress().intValue(),
                        task.getMax().intValue());
                break;

            case 5:
                msg = context.getResources().getString(R.string.eb);
                break;
            default:
                msg = context.getResources().getString(R.string.ee);
        }
        return msg;
    }
    /**
     * Linear scan that returns the first position whose id matches, or -1 when none does.
     */
    public int indexOfId(long id) {
        int count = mData.size();
        for (int i = 0; i != count; i++) {
            if(mData.get(i).getId().longValue() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first task whose index equals the argument, or null.
     */
    public Task findByIndex(int index) {
        for(Task task : mData){
            if(task.getIndex().intValue() == index) {
                return task;
            }
        }
        return null;
    }
    protected void bindTask(BaseViewHolder holder, Task task) {
        SwipeLayout swipeLayout = holder.getView(R.id.fb);
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can fall outside the list after a change, so the click is
                // passed on only for a position still in range.
                if(getOnItemClickListener() != null
                        && holder.getAdapterPosition() >= 0
                        && holder.getAdapterPosition() < getItemCount()){
                    getOnItemClickListener().onItemClick(DownloadTaskAdapter.this,v,holder.getAdapterPosition());
                }
            }
        });
        final View deleteButton = holder.getView(R.id.fc);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Unlike the surface click, this position is passed on unchecked.
                    listener.onItemClick(deleteButton,holder.getAdapterPosition());
                }
            }
        });

        // Resources come from the application instance, not from the row's context.
        holder.setText(R.id.bt, task.getShortTitle(comic.name))
                .setText(R.id.ff, getStateText(ComicApplication.instance,task))
                .setText(R.id.fe, task.getSourceName());
        holder.setProgress(R.id.e8, task.getProgress().intValue(),
                task.getMax().intValue());
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, Task o) {
        bindTask(holder,o);
    }

}
