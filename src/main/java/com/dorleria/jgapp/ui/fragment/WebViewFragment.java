/*
 * Hosts a WebView that runs the HTML app bundled in the assets, together with a title bar, back
 * and close buttons, and a progress indicator that outside callers switch on and off. The host
 * activity must be a BaseWebViewActivity: the JavaScript bridge is built on it, and back and close
 * hide the web view through it. file: URLs stay inside the WebView, while other links and
 * downloads go to outside apps through ACTION_VIEW intents. reload opens the bundled page at a
 * hash route taken from targetUrl.
 */
package com.dorleria.jgapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorleria.jgapp.BuildConfig;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.JavascriptInterface2;
import com.dorleria.jgapp.ui.activity.BaseWebViewActivity;
import com.dorleria.jgapp.ui.widget.MyProgressView;

public class WebViewFragment extends BaseChildFragment {

    /**
     * True until the first history update. At that point history is cleared once, so the first
     * page has nothing behind it and back hides the view instead.
     */
    private boolean firstLoad = true;
    /**
     * 要打开的页面路由，reload 时带在首页地址后
     */
    private String targetUrl;

    private WebView webView;
    private TextView titleView;
    private MyProgressView progressView;

    @SuppressLint("NewApi")
    private void configureCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Drops session cookies left from earlier sessions before any page loads.
        cookieManager.removeSessionCookie();
        // Per-WebView third-party cookie control exists only from Lollipop; older devices fall
        // back to the global accept switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
    }

    public void loadHomePage() {
        webView.loadUrl("file:///android_asset/www/index.html");
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    // 按目标路由重新加载首页，没有目标时加载首页
    public void reload() {
        // A null or empty target loads the plain index page. For example, the target "detail"
        // loads index.html#detail.
        if (targetUrl == null || targetUrl.length() == 0) {
            loadHomePage();
        } else {
            webView.loadUrl("file:///android_asset/www/index.html#" + targetUrl);
        }
    }

    /**
     * Only status 1 shows the indicator; any other value hides it.
     */
    public void updateProgress(int status) {
        if (status == 1) {
            progressView.show();
        } else {
            progressView.hide();
        }
    }

    public void loadUrl(final String url) {
        // Posting to the WebView queues the load on its UI thread, so this can be called from
        // other threads.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    public void clearHistoryAndCache() {
        // Runs 50 ms later on the view's thread. clearCache(false) clears only the in-memory cache
        // and keeps disk files.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
                webView.clearCache(false);
            }
        }, 50);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void goBack() {
        // With no page to return to, the whole web view is hidden through the host activity
        // instead.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            ((BaseWebViewActivity) getActivity()).hideWebView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        titleView = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView rightButton = view.findViewById(R.id.btn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("关闭");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home page is loaded before hiding, so the next time the view is shown it
                // starts from the index page.
                loadHomePage();
                ((BaseWebViewActivity) getActivity()).hideWebView();
            }
        });

        webView = view.findViewById(R.id.common_webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The file-URL access setting needs API level 16 or later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is switched on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        String appCacheDir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        JavascriptInterface2 javascriptInterface = new JavascriptInterface2((BaseWebViewActivity) getActivity());
        // Page scripts reach the native bridge through the global name jsInterface.
        webView.addJavascriptInterface(javascriptInterface, "jsInterface");
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean reLoad) {
                super.doUpdateVisitedHistory(webView, url, reLoad);
                if (firstLoad) {
                    WebViewFragment.this.webView.clearHistory();
                    firstLoad = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true in both branches means the WebView never follows a link on its
                // own; file: links are loaded explicitly, and every other scheme is handed to the
                // system.
                if (!url.startsWith("file:")) { //外部网页（含 officeweb365.com 预览）交给系统打开
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });

        progressView = view.findViewById(R.id.layout_progress);

        configureCookies();
        loadHomePage();

        return view;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView ran; the WebView is
        // emptied and destroyed before super.onDestroy.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Ignores type and size and opens the download URL in whatever outside app handles
     * ACTION_VIEW.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
