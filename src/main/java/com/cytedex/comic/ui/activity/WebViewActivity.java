/*
 * Shows a web page in a WebView whose address arrives in the Url intent extra.
 * BaseActivity.onCreate runs initListeners before initView, so the WebView is found and configured
 * there and only loaded afterwards. A progress bar tracks loading and is hidden through an
 * animation once a page finishes. http and https links stay in the view, two app schemes are
 * handed to other apps, and downloads are queued with the system DownloadManager. The back key
 * walks the page history before leaving the activity.
 */
package com.cytedex.comic.ui.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    /**
     * Any exception from parsing or launching is printed and swallowed, so a bad url simply opens
     * nothing.
     */
    public static final void start(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Intent i = new Intent();
                i.setClass(context, WebViewActivity.class);
                i.putExtra("Url", url);
                ComicApplication.startActivitySafely(context, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        url = getIntent().getStringExtra("Url");
        // webView was set in initListeners, which BaseActivity runs before initView.
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ah;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void initListeners() {
        webView = (WebView) findViewById(R.id.e9);

        // false selects the no-cache branch of WebViewSettings.apply.
        WebViewSettings.apply(webView, false);

        progressBar = (ProgressBar) findViewById(R.id.e8);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides at once; below that it is shown with the current
                // percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                // The bar is hidden only when this animation ends, so it stays visible while the
                // animation plays.
                Animation animation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.r);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                progressBar.startAnimation(animation);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Web links load in this same view, and the two listed app schemes open through
                // ACTION_VIEW; any other scheme is dropped. Returning true in every case stops the
                // WebView from handling the URL itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else if ("alipays".equals(uri.getScheme()) || "weixin".equals(uri.getScheme())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // no installed app handles this scheme
                    }
                }
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.debug(WebViewActivity.class.getSimpleName(), "url = %s, agent = %s, contentDisposition=%s, mimetype=%s, contentlength=%s", url, userAgent, contentDisposition, mimetype, contentLength);
                // 指定下载地址
                DownloadManager.Request request = new DownloadManager.Request(Uri
                        .parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Every download is saved in the app's external Downloads folder under the same
                // file name and typed as an Android package, whatever the server sent.
                request.setDestinationInExternalFilesDir(WebViewActivity.this, Environment.DIRECTORY_DOWNLOADS, "cat");
                request.setTitle("应用推荐");
                request.setDescription("点击安装");
                request.setMimeType("application/vnd.android.package-archive");

                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists; otherwise the default key handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class WebViewSettings {
        /**
         * Does nothing for a null view. Both branches enable DOM storage, database and file
         * access. useCache chooses between app cache with cache-first loading and no cache with
         * network loading. JavaScript, single-column layout and disabled zoom apply in both cases.
         */
        public static void apply(WebView webView, boolean useCache) {
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                if (useCache) {
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    webSettings.setAppCacheEnabled(false);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webSettings.setUseWideViewPort(false);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDefaultTextEncodingName("utf-8");
            }
        }
    }
}
