/*
 * Binds reader pages: type 1 items are ImageUrl pages loaded into a zoomable drawee view, and type
 * 2 items are ad views placed in a centred container. The builder supplier, listeners, orientation
 * and mode flags must be set before items are bound, because bindImage reads them on every bind. A
 * lazy page is not drawn; while its loading flag stays set, it is handed to the image click
 * listener only once. findPositionById maps a page id back to its adapter position.
 */
package com.cytedex.comic.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.fresco.processor.ImageProcessor;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.entity.SectionEntity;
import com.cytedex.comic.ui.customview.GestureListener;
import com.cytedex.comic.ui.customview.photo.PhotoDraweeView;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class PhotoAdapter extends MultiItemAdapter {

    public interface ImageClickListener {
        void onImageClick(ImageUrl imageUrl);
    }

    /**
     * Supplies a builder for each bind; it must be set before any image page is bound, or
     * bindImage fails.
     */
    private PipelineDraweeControllerBuilderSupplier controllerBuilder;
    private GestureListener tapListener;
    /**
     * True for top-to-bottom reading; it picks which dimension wraps content and the orientation
     * of the resize options.
     */
    private boolean vertical;
    private boolean enableProgressive;
    private boolean enableResize;
    /**
     * Modes 0 and 1 are the ones handled by getItemDecoration and bindImage. Mode 1 sizes pages by
     * their own aspect ratio with a 10 px gap, and mode 0 uses no gap.
     */
    private int scrollMode;
    private ImageClickListener imageListener;


    public PhotoAdapter(List<SectionEntity> data) {
        super(data);
        addItemType(1, R.layout.bq);
        addItemType(2, R.layout.ao);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // A new decoration is built on each call, and any scroll mode other than 0 or 1 yields
        // null.
        RecyclerView.ItemDecoration itemDecoration = null;
        switch (scrollMode) {
            case 0:
                if (itemDecoration == null) {
                    itemDecoration = new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            outRect.set(0, 0, 0, 0);
                        }
                    };
                }
                break;
            case 1:
                if (itemDecoration == null) {
                    itemDecoration = new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // The 10 px gap lies along the scroll axis: above and below pages when
                            // vertical, left and right otherwise.
                            if (vertical) {
                                outRect.set(0, 10, 0, 10);
                            } else {
                                outRect.set(10, 0, 10, 0);
                            }
                        }
                    };
                }
                break;
        }
        return itemDecoration;
    }

    public void setScrollMode(final int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void bindImage(BaseViewHolder holder, final ImageUrl imageUrl) {
        // A lazy page has no usable url yet. Setting the loading flag before calling the listener
        // makes later binds of the same page skip it while the flag stays set.
        if (imageUrl.isLazy()) {
            if (!imageUrl.isLoading() && imageListener != null) {
                imageUrl.setLoading(true);
                imageListener.onImageClick(imageUrl);
            }
        } else {
            final PhotoDraweeView photoView = holder.getView(R.id.fo);
            // The view's own scroll mode is 0 when vertical and 1 otherwise, independent of the
            // adapter's scrollMode.
            photoView.setScrollMode(vertical ? 0 : 1);
            // Each bind takes a new builder from the supplier, so the listeners set below apply to
            // this page only.
            final PipelineDraweeControllerBuilder builder = controllerBuilder.get();
            photoView.setTapListener(tapListener);
            switch (this.scrollMode) {
                case 0: {
                    photoView.setScrollMode(vertical ? 0 : 1);
                    builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String s, ImageInfo info, Animatable anim) {
                            // Once a final image with info arrives, the photo view is updated with
                            // this page's id.
                            if (info != null) {
                                photoView.update(imageUrl.getId());
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            Logger.debug(PhotoAdapter.class.getSimpleName(), "failure = %s", id);
                        }
                    });
                }
                break;
                case 1: {
                    builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String s, ImageInfo info, Animatable anim) {
                            if (info != null) {
                                // The size along the scroll axis is released to wrap content so
                                // that the aspect ratio set below decides it; a 1000 by 1500 image
                                // gives a ratio of about 0.67.
                                if (vertical) {
                                    photoView.getLayoutParams().height = ViewGroup.LayoutParams
                                            .WRAP_CONTENT;
                                } else {
                                    photoView.getLayoutParams().width = ViewGroup.LayoutParams
                                            .WRAP_CONTENT;
                                }
                                // 设置图片长宽比
                                photoView.setAspectRatio((float) info.getWidth() / info.getHeight());
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            Logger.debug(PhotoAdapter.class.getSimpleName(), "failure = %s", id);
                        }
                    });
                }
                break;
            }

            // A page may list several candidate urls; one request is built per url, and the
            // controller shows the first of them that is available.
            final String[] images = imageUrl.getUrl();
            final ImageRequest[] requests = new ImageRequest[images.length];
            for (int i = 0; i != images.length; i++) {
                final String url = images[i];
                final ImageRequestBuilder requestBuilder = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url));
                // Each request gets its own processor built from the page, carrying the adapter's
                // progressive and resize flags.
                final ImageProcessor processor = new ImageProcessor(imageUrl);
                processor.setEnableProgressive(enableProgressive);
                processor.setEnableResize(enableResize);
                requestBuilder.setPostprocessor(processor);
                requestBuilder.setProgressiveRenderingEnabled(processor.isEnableProgressive());
                // Pages larger than the application's pixel count are decoded at screen size, with
                // width and height swapped when reading horizontally.
                if (imageUrl.getSize() > ComicApplication.pixelCount) {
                    requestBuilder.setResizeOptions(vertical ? new ResizeOptions(ComicApplication.screenWidth,
                            ComicApplication.screenHeight) : new ResizeOptions
                            (ComicApplication.screenHeight, ComicApplication.screenWidth));
                }
                // Each listener closes over its own loop url, so the value written back is exactly
                // the candidate whose request succeeded.
                requestBuilder.setRequestListener(new BaseRequestListener() {

                    @Override
                    public void onRequestSuccess(final ImageRequest request, String requestId,
                                  boolean isLast) {
                        // remember which of the candidate urls loaded successfully
                        imageUrl.setUrl(url);
                    }
                });
                requests[i] = requestBuilder.build();
            }
            // Passing the old controller lets the view reuse it across recycled binds, and
            // tap-to-retry lets a failed page be reloaded with a tap.
            builder.setOldController(photoView.getController()).setTapToRetryEnabled(true);
            photoView.setController(builder.setFirstAvailableImageRequests(requests).build());
        }
    }


    protected void bindItem(BaseViewHolder holder, SectionEntity item) {
        switch (holder.getItemViewType()) {
            case 1:
                bindImage(holder, (ImageUrl) item.getData());
                break;
            case 2:
                bindAd(holder, item);
                break;
        }
    }

    public void setControllerBuilder(final PipelineDraweeControllerBuilderSupplier controllerBuilder) {
        this.controllerBuilder = controllerBuilder;
    }

    public void setTapListener(final GestureListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public int findPositionById(int id) {
        // Returns the first position whose item is an ImageUrl with this id, or -1 if there is
        // none; ad items are skipped by the instanceof check.
        final int n = getItemCount();
        int position = -1;
        for (int i = 0; i < n; i++) {
            if (((SectionEntity) getItem(i)).getData() instanceof ImageUrl
                    && ((ImageUrl) ((SectionEntity) getItem(i)).getData()).getId() == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void bindAd(BaseViewHolder holder, SectionEntity item) {
        final com.baidu.mobads.c_2 adView = (com.baidu.mobads.c_2) item.getData();
        final LinearLayout adContainer = holder.getView(R.id.dy);
        final ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        // The container fills the height in horizontal mode, where pages sit side by side, and
        // wraps its content in vertical mode.
        if (!vertical) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        adContainer.removeAllViews();
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) ComicApplication.instance.getSystemService(Context
                .WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The ad is sized from the shorter screen side in a 3:2 shape: on a 1080 by 1920 screen it
        // is 1080 wide and 720 high, centred in the container.
        final int W = Math.min(metrics.widthPixels, metrics.heightPixels);
        final int H = W * 2 / 3;
        final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(W, H);
        adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // A recycled ad view may still sit in another container, so that parent is emptied first,
        // because a view that has a parent cannot be added again.
        final ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
        adContainer.addView(adView, adParams);
    }

    public void setEnableProgressive(boolean enableProgressive) {
        this.enableProgressive = enableProgressive;
    }

    public void setEnableResize(boolean enableResize) {
        this.enableResize = enableResize;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Items must be SectionEntity; the holder's view type then decides how the data is cast.
        bindItem(holder, (SectionEntity) item);
    }
}
