/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the "urlList" intent extra,
 * opening on the page given by "selectedIndex". initView reads both extras and calls setupAdapter,
 * which builds a pager adapter that inflates one image view per page and loads its URL through
 * Fresco; tapping any image closes the activity. viewPager is only looked up in initListeners, so
 * setupAdapter needs initListeners to have run first. Immersive mode is enabled on create, and
 * full screen follows window focus.
 */
package com.cytedex.comic.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cytedex.anime.R;
import com.cytedex.comic.log.Logger;

import java.util.ArrayList;

public class ImageShowActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Page shown first; stays 0 when the intent has no "selectedIndex" extra.
     */
    private int currentIndex = 0;
    private ArrayList<String> urls;

    private void setupAdapter() {
        // A null or empty URL list leaves the pager without an adapter, so an empty screen is
        // shown.
        if (urls != null && urls.size() != 0) {
            PagerAdapter adapter = new PagerAdapter() {
                LayoutInflater inflater = LayoutInflater.from(ImageShowActivity.this);

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Each page's key object is its own view, so removing it undoes the addView
                    // done in instantiateItem.
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return urls.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Inflated without a parent and attached by container.addView below; the view
                    // itself is returned as the page key that isViewFromObject compares against.
                    SimpleDraweeView draweeView = (SimpleDraweeView) inflater.inflate(R.layout.bn, null);
                    loadImage(draweeView, urls.get(position));
                    draweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    container.addView(draweeView);
                    return draweeView;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            viewPager.setAdapter(adapter);
            // ViewPager clamps an index outside the list, so a "selectedIndex" of 10 with 4 URLs
            // opens the last page.
            viewPager.setCurrentItem(currentIndex);
        }
    }

    public void loadImage(SimpleDraweeView draweeView, String url) {
        Logger.debug(ImageShowActivity.class.getSimpleName(), "img url = %s", url);
        // Decoding is downsized to fit within 2048 by 2048 pixels to limit memory for large pages,
        // and progressive rendering shows partial images while they load.
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(new ResizeOptions(2048, 2048))
                .build();

        BaseControllerListener<Object> controllerListener = new BaseControllerListener<Object>() {
            @Override
            public void onRelease(String id) {

            }

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            }
        };
        // Passing the old controller lets Fresco reuse it for this view; on failure the previous
        // image stays visible, and animated images start playing by themselves.
        draweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(draweeView.getController())
                .setRetainImageOnFailure(true).setAutoPlayAnimations(true)
                .setControllerListener(controllerListener)
                .build());
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra("urlList");
        currentIndex = intent.getIntExtra("selectedIndex", 0);
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a5;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        viewPager = (ViewPager) findViewById(R.id.de);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableImmersive();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes the focus state on, so full screen is requested again each time the window
        // regains focus, for example after a dialog closes.
        setFullScreen(hasFocus);
    }
}
