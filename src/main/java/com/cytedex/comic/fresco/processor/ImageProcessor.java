package com.cytedex.comic.fresco.processor;

import android.graphics.Bitmap;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.ImageUrl;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Postprocessor for reader pages. It records the decoded pixel count on the page's ImageUrl, so
 * the next load of an oversized page asks the pipeline for a resized decode, and, when resizing
 * is enabled, scales a page above ComicApplication.pixelCount down to that limit, keeping its
 * aspect ratio.
 */
public class ImageProcessor extends BasePostprocessor {

    private final ImageUrl imageUrl;
    private boolean enableProgressive;
    private boolean enableResize;

    /**
     * Both flags start false, so no resizing happens until setEnableResize(true) is called.
     */
    public ImageProcessor(ImageUrl imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Only stored here; process never reads it.
     */
    public void setEnableProgressive(boolean enableProgressive) {
        this.enableProgressive = enableProgressive;
    }

    public boolean isEnableProgressive() {
        return enableProgressive;
    }

    public void setEnableResize(boolean enableResize) {
        this.enableResize = enableResize;
    }

    @Override
    public String getName() {
        return "ImageProcessor";
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        final int width = sourceBitmap.getWidth();
        final int height = sourceBitmap.getHeight();
        final int size = width * height;
        // The size is recorded before the resize check, so it is set for every decoded page,
        // resized or not.
        imageUrl.setSize(size);
        final int limit = ComicApplication.pixelCount;
        if (enableResize && limit > 0 && size > limit) {
            // e.g. a limit of 4,147,200 pixels scales an 1800 x 4000 page by about 0.76.
            final double ratio = Math.sqrt((double) limit / size);
            // Truncation could yield 0 for a very thin page; clamping keeps each side at least 1
            // pixel.
            final int dstWidth = Math.max(1, (int) (width * ratio));
            final int dstHeight = Math.max(1, (int) (height * ratio));
            return bitmapFactory.createScaledBitmap(sourceBitmap, dstWidth, dstHeight, true);
        }
        // Pages at or under the limit, or any page while resizing is off, pass through unscaled.
        return super.process(sourceBitmap, bitmapFactory);
    }
}
