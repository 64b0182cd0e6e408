/*
 * Hosts a WebView that shows bundled or downloaded web pages and lets them use native features:
 * two kinds of location lookup, camera capture with a watermark, photo and file picking, multipart
 * uploads, token refresh and a beep. The activity passes itself to the JavascriptInterface
 * registered under the name jsInterface. Its public methods start native work, such as launching a
 * picker, asking for permissions or starting location. Results come back through onActivityResult,
 * onPermissionGranted, onRequestPermissionsResult or the location listener. Each reply goes to the
 * page through loadCallback as a NativeUtil.NativeCallback(id, payload) script. The callback id
 * and options recorded by setCallback and setLatLngCallbackId are read when those later replies
 * are built, so they must be set before the work they answer.
 */
package com.dorleria.jgapp.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.ImageUtils;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.dorleria.jgapp.BuildConfig;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.JavascriptInterface;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.constant.ProjectConst;
import com.dorleria.jgapp.location.LocationService;
import com.dorleria.jgapp.ui.widget.loading.MyLoadingView;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ChinaLocationManager;
import com.dorleria.jgapp.util.CoordinateConverter;
import com.dorleria.jgapp.util.Glide4Engine;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.LocationUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.extension.BitmapUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Back navigation, URL routing, location, upload bookkeeping and activity results all go through
 * this one activity, which relies on PermissionActivity for hasPermission, requestPermission and
 * the onPermissionGranted hook.
 */
public class WebViewActivity extends PermissionActivity {
    private static final String TAG = "WebViewActivity";
    private WebView mWebView;
    private TextView titleTv;
    /**
     * html_path, html_title and html_source come from the launching intent's "path", "title" and
     * "source" extras. html_source picks both the page that loadUrl opens and how Back behaves.
     */
    private String html_path;
    private String html_title;
    private String html_source;
    /**
     * Absolute path of the photo the camera is asked to write. It is restored in onCreate and
     * saved in onSaveInstanceState, so it survives the activity being rebuilt while the camera app
     * is in front.
     */
    private String tempPhotoPath;
    private MyLoadingView myLoadingView;
    /**
     * Collects the server "resp" maps from a batch of typed image uploads (when callbackData has
     * an mType). It is sent to the page as a JSON array once the whole batch finishes, and
     * uploadMultipleFile empties it at the start of each batch.
     */
    private final List<Map<String, Object>> imageInfos = new ArrayList<>(); //项目应用， 使用结构化图片列表
    private ToneGenerator toneGenerator; //声音播放器
    //Js调用回调参数，NativeCallback使用，需要根据参数类型不同进行不同处理。
    private String callbackId = null;
    /**
     * Options parsed from the page's JSON by setCallback. The upload code reads the keys "mType",
     * "param" and "url". A null value selects the plain upload mode with the "img" form field and
     * the "|"-joined result string.
     */
    private Map<String, String> callbackData = null;
    /**
     * Callback id used by both location paths, the Baidu listener and getLastKnownLocation, kept
     * apart from callbackId so a location reply does not overwrite an upload reply.
     */
    private String latLngCallbackId = null;
    //文件上传处理
    private ProgressDialog fileProcessDialog;
    /**
     * Batch counters shared by every upload started from one uploadMultipleFile call. Each
     * upload's onFinish increments fileUploadCount, and the batch completes when it equals
     * fileTotalCount. A new batch resets them, so they only describe the most recent batch.
     */
    private int fileTotalCount;
    private int fileUploadCount;
    private int fileUploadSuccessCount;
    /**
     * Server file names of successful uploads in the current batch, joined with "|". For example,
     * "a.jpg" and then "b.jpg" give "a.jpg|b.jpg".
     */
    private String fileUrls;
    private ChinaLocationManager locationManager;
    /**
     * Starts true and is set false after the first recorded navigation has cleared the WebView
     * history, so that clearing happens only once per activity instance.
     */
    private boolean needClearHistory = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved photo path is restored before anything else runs, so a camera result delivered
        // to a rebuilt activity still finds the file it should upload.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (savedInstanceState != null) {
            tempPhotoPath = savedInstanceState.getString("tempPhotoPath");
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            html_path = bundle.getString("path");
            html_title = bundle.getString("title");
            html_source = bundle.getString("source");
        }


        titleTv = findViewById(R.id.tv_title);
        titleTv.setText(html_title);

        // For PROJECT pages the web app manages its own history through goBackForProject. Other
        // pages step back in WebView history and close the activity when there is nothing left.
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            if ("PROJECT".equalsIgnoreCase(html_source)) {
                this.goBackForProject();
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });

        TextView btn_right = findViewById(R.id.btn_right);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("关闭");
        btn_right.setOnClickListener(v -> finish());

        mWebView = findViewById(R.id.common_webView);
        WebSettings webSettings = mWebView.getSettings();

        // 针对不同品牌设备采用不同的缩放策略
        String brand = Build.BRAND;
        // Zoom is turned on only when the lower-cased Build.BRAND starts with one of the three
        // prefixes listed. If BRAND is null, the zoom settings are left at the WebView defaults.
        if (brand != null) {
            brand = brand.toLowerCase();
            if (brand.startsWith("huawei") || brand.startsWith("honor") || brand.startsWith("xiaomi")) {
                // 华为、荣耀、小米开启缩放
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
            } else {
                // 其他手机禁止缩放
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
            }
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);

        // 开启javascript
        webSettings.setJavaScriptEnabled(true);
        //支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 图片自动加载
        webSettings.setLoadsImagesAutomatically(true);
        // js可以让父窗口寻找子窗口并操作子窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote Chrome debugging of the WebView is on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        webSettings.setDomStorageEnabled(true); //开启本地DOM存储
        // 开启允许文件访问
        webSettings.setAllowFileAccess(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();

        // 注册JS调用Android代码的接口
        JavascriptInterface jsInterface = new JavascriptInterface(this);
        // Exposes the bridge object to page scripts as window.jsInterface. Because of the routing
        // in shouldOverrideUrlLoading, only pages accepted by isOwnPage are opened inside this
        // WebView.
        mWebView.addJavascriptInterface(jsInterface, "jsInterface");

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A blank page is loaded first. The needClearHistory handling below then drops the early
        // history entries, so Back on the first real page does not land on a blank screen.
        mWebView.loadUrl("about:blank");
        // 使WebView具有下载文件的能力。实现一个DownloadListener，WebView会调用DownloadListener来处理文件下载任务。
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is taken over, because the method always returns true. Own
                // pages are reloaded into this WebView explicitly, and any other URL goes to
                // jsInterface.openUrl, so this WebView never opens an outside page itself.
                if (isOwnPage(url)) {
                    view.loadUrl(url);
                } else { //外部网页交给系统打开，不带 jsInterface
                    jsInterface.openUrl(url);
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // 如果需要清除历史记录，则清除历史记录
                super.doUpdateVisitedHistory(view, url, isReload);
                // Runs only on the first history update, after which clearHistory removes the
                // entries recorded so far. Later navigations keep their history as normal.
                if (needClearHistory) {
                    // 清除自动加载的第一个页面的历史记录
                    WebViewActivity.this.mWebView.clearHistory();
                    needClearHistory = false;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        //页面加载loading动画
        myLoadingView = findViewById(R.id.layout_progress);
        // Cookies and the tone player are prepared before loadUrl, so the first page request
        // already uses the cookie settings and the page can call playVoice right away.
        this.initCookie();
        /**
         * 初始化音频播放项 ToneGenerator
         */
        this.initVoice();

        this.loadUrl(); //加载web页面
    }

    /**
     * 定位服务
     */
    private LocationService locationService;

    // 定位监听实现
    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Sends an empty payload when there is no fix, when the latitude equals the smallest
            // positive double (4.9E-324), or when no address or adcode came back. Otherwise the
            // page receives a JSON object with latitude, longitude, address and describe.
            if (location == null || 4.9E-324 == location.getLatitude() || location.getAddress() == null || location.getAddress().adcode == null) {
                loadCallback("javascript:NativeUtil.NativeCallback('" + latLngCallbackId + "','')");
            } else {
                //通过sdk返回的 city, province, district 等字段来拼接合并地址，如果遇到为null字符串得替换掉
                String address = location.getAddress().province + location.getAddress().city + location.getAddress().district + location.getAddress().street;
                // Java string concatenation turns a null part into the text "null", and this line
                // removes every such occurrence. For example, province "P", city "C", district
                // null and street null give "PCnullnull", which becomes "PC". Any real "null" text
                // inside a name would be removed as well.
                address = address.replaceAll("null", "");
                //获取位置信息 如纬度、经度、地址信息等

                Map<String, Object> locationResult = new HashMap<>();
                locationResult.put("latitude", location.getLatitude());
                locationResult.put("longitude", location.getLongitude());
                locationResult.put("address", address);
                locationResult.put("describe", location.getLocationDescribe());
                loadCallback("javascript:NativeUtil.NativeCallback('" + latLngCallbackId + "','" + JsonUtils.toJson(locationResult) + "')");
            }
            // The service is stopped after every callback, success or not, so each initLocation
            // call produces one reply, and a new lookup needs another start.
            locationService.stop(); //获取到位置后，马上停止定位。
        }

    };

    /**
     * Handler for the main thread, used only to dismiss the upload progress dialog 1.5 seconds
     * after a batch completes, so the final summary message stays visible.
     */
    private Handler handler = new Handler();

    public void toggleProgress(int loading) {
        // Only the value 1 shows the loading overlay. Any other value, including 0 and negative
        // numbers, hides it.
        if (loading == 1) {
            myLoadingView.show();
        } else {
            myLoadingView.dismiss();
        }
    }

    private void initCookie() {
        // 处理cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies from earlier WebView use are dropped on every launch. From Lollipop
        // third-party cookies must be accepted per WebView, and older versions only have the
        // global accept switch.
        cookieManager.removeSessionCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
    }

    private void initVoice() {
        /**
         * 音频播放器，使用系统声音通道，音量为最大值100
         */
        toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
    }

    /**
     * 百度定位
     */
    public void initLocation() {
        // If location services are off, the user is offered the system location settings, launched
        // for a result with REQUEST_CODE_LOCATION. When the user comes back, onActivityResult
        // calls initLocation again, so the whole check repeats.
        if (!LocationUtils.isLocationEnabled(getApplicationContext())) {
            new AlertDialog.Builder(WebViewActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("您尚未开启定位服务,请前往设置页面开启")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() { //点击该按钮跳转到GPS设置系统界面
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Const.REQUEST_CODE_LOCATION);
                        }
                    }).show();
            return;
        }

        // -----------location config ------------
        if (locationService == null) {
            locationService = new LocationService(getApplicationContext());
            //注册监听
            locationService.registerListener(listener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        }

        // 获取定位权限
        if (this.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationService.start(); //开始定位
        } else {
            // Request code 10 is matched in onPermissionGranted, which starts the service once the
            // user grants the permission, finishing this lookup.
            this.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 10);
        }
    }

    /**
     * 使用 ChinaLocationManager 定位
     */
    public void initLocationNotBaidu() {
        // Chain for the non-Baidu path: make sure the manager exists, then check the permission,
        // then check the location service, then read the last known position. Each step hands on
        // to the next only when its condition holds, and the permission result comes back through
        // onRequestPermissionsResult with code 1001.
        this.initLocationManager();

        // 检查权限
        if (!locationManager.hasLocationPermission()) {
            requestLocationPermission();
        } else {
            checkLocationService();
        }
    }

    /**
     * 检查定位服务是否开启
     */
    private void checkLocationService() {
        if (!locationManager.isLocationEnabled()) {
            showEnableLocationDialog();
        } else {
            getLastKnownLocation();
        }
    }

    /**
     * 初始化 ChinaLocationManager
     */
    private void initLocationManager() {
        if (locationManager == null) {
            locationManager = new ChinaLocationManager(this);
        }
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // From Android Q, if background location is missing, fine and coarse location are
        // requested and a dialog pointing to the app's settings page is also shown, because
        // background location is granted there. The method returns early so the same request is
        // not sent twice.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!locationManager.hasBackgroundLocationPermission()) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        1001);

                // 申请后台定位权限需要引导用户在设置页面操作
                showBackgroundLocationPermissionDialog();
                return;
            }
        }

        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                1001
        );
    }

    private void showBackgroundLocationPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("后台定位权限")
                .setMessage("为了在后台获取位置信息，需要授予后台定位权限")
                .setPositiveButton("去设置", (dialog, which) -> {
                    // Opens this app's system details page, identified by a "package:" URI built
                    // from the running package name.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1001, used by requestLocationPermission, is handled here. Other codes go to
        // the super implementation, which is called first. The lookup continues only if every
        // requested permission in grantResults was granted.
        if (requestCode == 1001) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                Toast.makeText(this, "定位权限已授予", Toast.LENGTH_SHORT).show();
                checkLocationService();
            } else {
                // A denial offers a retry dialog whose positive button calls
                // requestLocationPermission again.
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * 显示启用定位服务对话框
     */
    private void showEnableLocationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("定位服务未开启")
                .setMessage("请开启定位服务以获取位置信息")
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示权限被拒绝对话框
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("权限被拒绝")
                .setMessage("定位功能需要位置权限才能正常工作")
                .setPositiveButton("重新请求", (dialog, which) -> {
                    requestLocationPermission();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 获取最后已知位置
     */
    private void getLastKnownLocation() {
        if (!locationManager.hasLocationPermission()) {
            Toast.makeText(this, "请先授予定位权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // Returns a cached fix from ChinaLocationManager without starting new tracking. If it is
        // null, the user only sees a toast and the page gets no reply.
        Location location = locationManager.getLastKnownLocation();
        if (location != null) {
            Map<String, Object> locationResult = new HashMap<>();
            Double longitude = location.getLongitude();
            Double latitude = location.getLatitude();

            // The coordinates come from the platform Location object, which uses WGS-84. They are
            // converted to the BD-09 system named in locationCode. The converter returns an array
            // with longitude at index 0 and latitude at index 1.
            if (longitude != null && latitude != null) {
                // 将 gps 坐标系，转换百度map坐标系
                double[] coordinateResult = CoordinateConverter.wgs84ToBd09(longitude, latitude);
                longitude = coordinateResult[0];
                latitude = coordinateResult[1];
            }

            // The reply keys match the Baidu listener's keys (latitude, longitude, address,
            // describe), plus locationType, locationCode, provider and accuracy, so the page can
            // read either source. address and describe stay empty because this path does no
            // reverse geocoding.
            locationResult.put("locationType", "android");
            locationResult.put("locationCode", "BD-09");
            locationResult.put("provider", location.getProvider());
            locationResult.put("latitude", latitude);
            locationResult.put("longitude", longitude);
            locationResult.put("accuracy", location.getAccuracy());
            locationResult.put("address", "");
            locationResult.put("describe", "");

            // The log line holds the raw WGS-84 values from Location next to the converted BD-09
            // values, so the conversion can be checked.
            String result = "定位信息：" +
                    "provider = " + location.getProvider() + ", " +
                    "latitude = " + location.getLatitude() + ", " +
                    "longitude = " + location.getLongitude() + ", " +
                    "latitude百度 = " + latitude + ", " +
                    "longitude百度 = " + longitude + ", " +
                    "accuracy = " + location.getAccuracy();
            Log.i(TAG, result);

            loadCallback("javascript:NativeUtil.NativeCallback('" + latLngCallbackId + "','" + JsonUtils.toJson(locationResult) + "')");
        } else {
            Toast.makeText(this, "无缓存位置信息", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadUrl() {

        if (html_source != null) {
            // HR and PROJECT pages are single-page apps from assets. html_path is used as the
            // route after "#", and the stored auth_token is appended as a query parameter. For
            // example, "/list" becomes "#/list?token=T", and "/list?id=3" becomes
            // "#/list?id=3&token=T". These two sources need a non-null html_path.
            String token = AppUtils.getString(this, "auth_token", null);
            if ("HR".equalsIgnoreCase(html_source)) { //人事信息
                mWebView.loadUrl("file:///android_asset/jg-personal-ui-dist/index.html#" + html_path + (!html_path.contains("?") ? "?" : "&") + "token=" + token);
            } else if ("PROJECT".equalsIgnoreCase(html_source)) { //项目应用
                mWebView.loadUrl("file:///android_asset/jg-project-ui-dist/index.html#" + html_path + (!html_path.contains("?") ? "?" : "&") + "token=" + token);
            } else if ("MANAGE".equalsIgnoreCase(html_source)) { // 经营应用
                // MANAGE and a null source both prefer www/index.html in the app's files directory
                // over the bundled asset copy, so a page set written there replaces the built-in
                // one without a new app build. A non-null source that matches none of the three
                // names loads nothing after about:blank.
                File localFile = new File(this.getApplicationContext().getFilesDir(), "www/index.html");
                if (localFile.exists()) {
                    Log.d(TAG, "经营版加载本地文件: " + localFile.getAbsolutePath());
                    mWebView.loadUrl("file://" + localFile.getAbsolutePath());
                } else {
                    Log.d(TAG, "经营版加载asset文件: file:///android_asset/www/index.html");
                    mWebView.loadUrl("file:///android_asset/www/index.html");
                }
            }
        } else {

            // 检查本地文件是否存在，存在则使用本地文件，不存在则加载asset文件
            File localFile = new File(this.getApplicationContext().getFilesDir(), "www/index.html");
            if (localFile.exists()) {
                Log.d(TAG, "加载本地文件: " + localFile.getAbsolutePath());
                mWebView.loadUrl("file://" + localFile.getAbsolutePath());
            } else {
                Log.d(TAG, "加载asset文件: file:///android_asset/www/index.html");
                mWebView.loadUrl("file:///android_asset/www/index.html");
            }


        }

    }

    public void loadCallback(String url) {
        // Posting to the WebView runs loadUrl on the thread that owns the WebView, so upload,
        // location and bridge code on other threads can send "javascript:" URLs through here.
        mWebView.post(() -> mWebView.loadUrl(url));
    }

    public void login() {
        // Logout is also posted to the UI thread, for the same threading reason as loadCallback.
        mWebView.post(() -> {
            AppUtils.logout(this);
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Each call replaces both callbackId and callbackData. callbackData is reset to null first, so
     * a call without data switches later uploads back to the plain "img" mode instead of keeping
     * the previous options.
     */
    public void setCallback(String callbackid, String data) {
        this.callbackId = callbackid;
        this.callbackData = null;
        if (data != null) {
            this.callbackData = JsonUtils.parseObject(data, new TypeReference<Map<String, String>>() { });
        }
    }

    public void setLatLngCallbackId(String callbackId) {
        this.latLngCallbackId = callbackId;
    }

    public void playVoice() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    public void takePhoto() {
        // Each capture gets a unique name in the app's temp folder from the current millisecond
        // time. The path is kept in tempPhotoPath because the camera does not return it, and
        // onActivityResult passes it to uploadCameraImage.
        tempPhotoPath = AppUtils.getFileDirPath("temp") + File.separator + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri outputUri;
        File tempFile = new File(tempPhotoPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(this, "com.dorleria.jgapp.fileProvider", tempFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            outputUri = Uri.fromFile(tempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);


        //拍照结果在 onActivityResult 中处理
        startActivityForResult(intent, Const.REQUEST_CODE_IMAGE_CAPTURE);
    }

    public void pickPhoto(int count) {
        // From Android R, ImageSelector is used and returns paths under "select_result" with
        // REQUEST_CODE_CHOOSE_IMAGE_R. Older versions use Matisse with request code 13. Both cap
        // the selection at count, and onActivityResult sends both into uploadMultipleFile with
        // type 1.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android 11 及以上使用 ImageSelector 选择图片
            ImageSelector.builder()
                    .useCamera(false)
                    .setSingle(false)
                    .setMaxSelectCount(count)
                    .canPreview(true)
                    .start(WebViewActivity.this, Const.REQUEST_CODE_CHOOSE_IMAGE_R);
        } else {
            Matisse.from(this)
                    .choose(MimeType.ofImage()) // 显示哪种格式的资源
                    .countable(false)
                    .maxSelectable(count) //最大可选数
                    .showSingleMediaType(true)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.8f)
                    .imageEngine(new Glide4Engine())//适配Glide4Engine
                    .forResult(13);
        }
    }


    public void pickFile(int count) {
        //自定义文件选择页面
        Bundle bundle = new Bundle();
        // FileSelectorActivity reads the limit from "file_count" and sends back a list of paths
        // under "EXTRA_DATA_PATHS", which onActivityResult uploads as type 2.
        bundle.putInt("file_count", count);
        Intent intent = new Intent(WebViewActivity.this, FileSelectorActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, Const.REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * 上传传递进来的多图
     *
     * @param filePaths 文件地址
     * @param fileType  文件类型 1-图片 2-文件
     */
    public void uploadMultipleFile(List<String> filePaths, int fileType) {
        // A null or empty list only shows a toast, and no dialog or callback follows, so the page
        // hears nothing back.
        if (filePaths == null || filePaths.size() == 0) {
            ToastUtils.toast(WebViewActivity.this, "资源获取失败");
            return;
        }
        //启动进度条
        fileProcessDialog = new ProgressDialog(WebViewActivity.this);
        fileProcessDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        fileProcessDialog.setIndeterminate(false);
        fileProcessDialog.setMax(filePaths.size()); //总数
        fileProcessDialog.setMessage("正在上传...");
        fileProcessDialog.setProgress(0);    //当前位置
        fileProcessDialog.setCancelable(false); //禁止返回键
        fileProcessDialog.setCanceledOnTouchOutside(false); //点击外部不消失
        // The progress dialog cannot be dismissed by the user, and its maximum equals the number
        // of files, so it closes only through the delayed dismiss after the last upload's
        // onFinish.
        fileProcessDialog.show();

        //上传资源存储变量初始化
        fileTotalCount = filePaths.size();
        fileUploadCount = 0;
        fileUploadSuccessCount = 0;
        fileUrls = "";
        imageInfos.clear();
        //上传资源
        for (String filePath : filePaths) {
            //根据文件类型选择图片上传或文件上传
            if (fileType == 1) {
                this.uploadImage(filePath);
            } else if (fileType == 2) {
                this.uploadFile(filePath);
            }
        }
    }

    /**
     * 上传图片，后处理成上传的专用格式处理
     */
    public void uploadImage(String filePath) {
        File picFile = new File(filePath);
        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Void... params) {
                // Decoding and quality compression to Const.IMAGE_SIZE run off the main thread.
                // Only the resulting bytes are sent, under the original file name.
                Bitmap accBitmap = ImageUtils.getBitmap(filePath);
                return BitmapUtils.compressByQuality(accBitmap, Const.IMAGE_SIZE);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                Map<String, RequestBody> ps = new HashMap<>();
                String mType = null;
                if (callbackData != null) {
                    mType = callbackData.get("mType");
                }

                // Extra form fields come from the JSON in callbackData "param" only when
                // callbackData is set and mType is absent. Each entry becomes a text/plain part
                // named after its key.
                if (callbackData != null && mType == null) {
                    Map<String, String> param = JsonUtils.parseObject(callbackData.get("param"), new TypeReference<Map<String, String>>() { });
                    for (String key : param.keySet()) {
                        ps.put(key, RequestBody.create(MediaType.parse("text/plain"), param.get(key)));
                    }
                }

                RequestBody image = RequestBody.create(MediaType.parse("image/jpg"), bytes);
                // The form field name depends on the mode: "img" when callbackData is null, "file"
                // for a custom URL without mType, and "multipartFile" for invoice or picture
                // uploads.
                MultipartBody.Part body = MultipartBody.Part.createFormData(callbackData != null ? (mType == null ? "file" : "multipartFile") : "img", picFile.getName(), image);
                ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);

                // The endpoint is "public/upload-img.do" without callbackData, the project invoice
                // or image URL for mType "invoice" or "picture", and otherwise the page's own
                // "url". A relative value is made absolute below. For example,
                // "public/upload-img.do" becomes base_url_img_preview +
                // "api/public/upload-img.do".
                String uploadUrl;
                if (callbackData == null) {
                    uploadUrl = "public/upload-img.do";
                } else {
                    if ("invoice".equals(mType)) {
                        uploadUrl = ProjectConst.url.project_upload_invoice;
                    } else if ("picture".equals(mType)) {
                        uploadUrl = ProjectConst.url.project_upload_image;
                    } else {
                        uploadUrl = callbackData.get("url");
                    }
                }

                if (!uploadUrl.startsWith("http")) {
                    uploadUrl = Const.url.base_url_img_preview + "api/" + uploadUrl;
                }

                // mType is copied into a final local so the callback can use it. callbackData
                // itself is read again when the response arrives, so a setCallback call made in
                // between changes how the result is handled.
                final String finalMType = mType;
                apiStores.postOAFile(uploadUrl, ps, body).enqueue(new ApiCallback<OAResult>(WebViewActivity.this, null) {

                    @Override
                    public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                        // Success rules differ by mode. Typed uploads need code 0. Plain uploads
                        // accept code 1 or isSuccess and report getInfo on failure. A custom URL
                        // without mType needs isSuccess and reports getResult. For a 200 response
                        // onFinish runs after success or failure, while any other status goes to
                        // onFailure with the raw response text.
                        if (response.code() == 200) {    //服务器响应成功
                            if (response.body() != null) {
                                if (callbackData == null || finalMType != null) { //普通上传
                                    if ((finalMType != null && response.body().getCode() == 0) || (finalMType == null && response.body().getCode() == 1) || ((finalMType == null) && response.body().isSuccess())) {
                                        onSuccess(response);
                                    } else {
                                        onFail(response.body().getInfo());
                                    }
                                } else { //项目应用标准的上传方式
                                    if (response.body().isSuccess()) {
                                        onSuccess(response);
                                    } else {
                                        onFail(response.body().getResult());
                                    }
                                }
                                onFinish();
                            } else {
                                onFail("服务器错误");
                                onFinish();
                            }
                        } else {
                            onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
                        }
                    }

                    @Override
                    public void onSuccess(Response<OAResult> response) {
                        // Counts successes for the summary message. In plain mode the image name
                        // is read from the JSON string "res" when present, otherwise from the
                        // "data" map, and appended to fileUrls with "|".
                        fileUploadSuccessCount++;
                        //普通上传的结果处理
                        if (callbackData == null) {
                            String res = response.body().getRes();
                            if (res != null) {
                                try {
                                    //上传完成后，合并路径参数到指定字符串,以 | 分隔
                                    JSONObject resObject = new JSONObject(res);
                                    String imgName = resObject.getString("imgName");
                                    if (TextUtils.isEmpty(fileUrls)) {
                                        fileUrls = imgName;
                                    } else {
                                        fileUrls = fileUrls + "|" + imgName;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //上传完成后，合并路径参数到指定字符串,以 | 分隔
                                Map<String, Object> data = response.body().getData();
                                if (TextUtils.isEmpty(fileUrls)) {
                                    fileUrls = (String) data.get("imgName");
                                } else {
                                    fileUrls = fileUrls + "|" + data.get("imgName");
                                }
                            }
                        } else { //标准上传方式返回的信息
                            // Typed uploads keep the whole "resp" map for the batch reply. A
                            // custom URL without mType only adds to the success count.
                            if (finalMType != null) {
                                Map<String, Object> result = response.body().getResp();
                                imageInfos.add(result);
                            }
                        }
                    }

                    /**
                     * 上传完毕回调
                     */
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Every upload ends here once, whatever its outcome, so the progress bar
                        // moves one step per file and the last one sends the reply. Plain mode
                        // replies with the "|"-joined names, typed mode with the imageInfos JSON
                        // array, and a custom URL without mType with the id alone.
                        fileUploadCount++; //执行过+1
                        fileProcessDialog.setProgress(fileUploadCount); //更新进度条
                        if (fileUploadCount == fileTotalCount) { //执行完成后取消对话框
                            //上传完成回调
                            if (callbackData != null) {
                                if (finalMType == null) {
                                    loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "')");
                                } else {
                                    loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "','" + JsonUtils.toJson(imageInfos) + "')");
                                }
                            } else { //原有上传方式，返回以 | 分隔的图片路径
                                loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "','" + fileUrls + "')");
                            }

                            // The failure count is total minus successes. For example, 5 files
                            // with 4 successes shows "共5张,成功4张,失败1张" before the dialog closes 1.5
                            // seconds later.
                            fileProcessDialog.setMessage("上传完成! 共" + fileTotalCount + "张,成功" + fileUploadSuccessCount + "张,失败" + (fileTotalCount - fileUploadSuccessCount) + "张");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fileProcessDialog.dismiss();
                                }
                            }, 1500L);

                        }
                    }
                });
            }
        };
        task.execute();
    }

    /**
     * 文件上传处理
     */
    private void uploadFile(String filePath) {
        File file = new File(filePath);
        // The file is sent as it is, with no compression, in a part named "file". The request is
        // queued on the calling thread, with no background task as in uploadImage.
        RequestBody body = RequestBody.create(MultipartBody.FORM, file);
        String fileName = file.getName();
        MultipartBody.Part mPart = MultipartBody.Part.createFormData("file", fileName, body);
        Map<String, RequestBody> ps = new HashMap<>();

        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        String url = "public/upload-file.do";
        // The default endpoint is used unless callbackData gives a "url". The "param" fields are
        // added only for such a custom URL when mType is absent.
        if (callbackData != null) {
            url = callbackData.get("url");
            if (url == null) {
                url = "public/upload-file.do";
            }
            if (!"public/upload-file.do".equals(url)) { //自定义回调过来的url，非后台提供api
                String mType = callbackData != null ? callbackData.get("mType") : null;

                if (callbackData != null && mType == null) {
                    Map<String, String> param = JsonUtils.parseObject(callbackData.get("param"), new TypeReference<Map<String, String>>() { });
                    for (String key : param.keySet()) {
                        ps.put(key, RequestBody.create(MediaType.parse("text/plain"), param.get(key)));
                    }
                }
            }
        }

        // "Custom" is decided before the relative URL gets its base prefix, because afterwards the
        // default path would no longer match the plain string.
        final boolean custom = !"public/upload-file.do".equals(url); //加前缀之前判断是否为自定义接口
        if (!url.startsWith("http")) {
            url = Const.url.base_url_img_preview + "api/" + url;
        }

        final String finalUrl = url;
        apiStores.postOAFile(url, ps, mPart).enqueue(new ApiCallback<OAResult>(WebViewActivity.this, null) {

            @Override
            public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                if (response.code() == 200) {    //服务器响应成功
                    if (response.body() != null) {
                        // A custom endpoint counts as successful on isSuccess and reports
                        // getResult. The default endpoint needs code 1 and reports getInfo. As in
                        // uploadImage, onFinish follows for every 200 response.
                        if (custom) { //自定义接口
                            if (response.body().isSuccess()) {
                                onSuccess(response);
                            } else {
                                onFail(response.body().getResult());
                            }
                        } else { //标准上传接口
                            if (response.body().getCode() == 1) {
                                onSuccess(response);
                            } else {
                                onFail(response.body().getInfo());
                            }
                        }
                        onFinish();
                    } else {
                        onFail("服务器错误");
                        onFinish();
                    }
                } else {
                    onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
                }
            }

            @Override
            public void onSuccess(Response<OAResult> response) {
                fileUploadSuccessCount++;
                if (custom) { //自定义接口，仅解析图片服务器返回的文件名
                    // For a custom endpoint a file name is recorded only when the final URL starts
                    // with base_url_img_preview. A relative custom URL always passes, because it
                    // was given that prefix, while an absolute URL on another host only adds to
                    // the success count. A "res" that is not valid JSON is rethrown as a
                    // RuntimeException.
                    if (finalUrl.startsWith(Const.url.base_url_img_preview)) {
                        String res = response.body().getRes();
                        if (res != null) {
                            try {
                                //上传完成后，合并路径参数到指定字符串,以 | 分隔
                                String resFileName = new JSONObject(res).getString("fileName");
                                if (TextUtils.isEmpty(fileUrls)) {
                                    fileUrls = resFileName;
                                } else {
                                    fileUrls = fileUrls + "|" + resFileName;
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                } else { //标准上传方式返回的信息
                    // The default endpoint returns the stored name under "fileName" in the "data"
                    // map, and it is appended to fileUrls with "|".
                    Map<String, Object> data = response.body().getData();
                    //上传完成后，合并路径参数到指定字符串,以 | 分隔
                    if (TextUtils.isEmpty(fileUrls)) {
                        fileUrls = (String) data.get("fileName");
                    } else {
                        fileUrls = fileUrls + "|" + data.get("fileName");
                    }
                }
            }

            /**
             * 上传完毕回调
             */
            @Override
            public void onFinish() {
                super.onFinish();
                fileUploadCount++; //执行过+1
                fileProcessDialog.setProgress(fileUploadCount); //更新进度条
                // File batches always reply with the "|"-joined names, which may be empty,
                // regardless of callbackData, and then show a summary counted in files instead of
                // images.
                if (fileUploadCount == fileTotalCount) { //执行完成后取消对话框
                    //上传完成回调，返回以 | 分隔的文件路径
                    loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "','" + fileUrls + "')");
                    fileProcessDialog.setMessage("上传完成! 共" + fileTotalCount + "个文件,成功上传" + fileUploadSuccessCount + "个,失败" + (fileTotalCount - fileUploadSuccessCount) + "个");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fileProcessDialog.dismiss();
                        }
                    }, 1500L);

                }
            }
        });
    }

    /**
     * 相机加水印图片上传
     *
     * @param filePath 图片地址
     */
    public void uploadCameraImage(String filePath) {
        File picFile = new File(filePath);
        // If the camera wrote no file, the method returns without a dialog or a reply.
        // onActivityResult forwards the capture result whatever the resultCode, so this check is
        // what ends a cancelled capture.
        if (!picFile.exists()) {
            return;
        }

        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(WebViewActivity.this, null, "正在上传...");
            }

            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    // 水印图片，根据拍摄得照片大小设置大小
                    Bitmap bitmap = BitmapUtils.getBitmap(filePath, 720, 1280);
                    Bitmap logoBitmap = ImageUtils.getBitmap(getResources().getAssets().open("images/photo_logo.png"));
                    logoBitmap = ImageUtils.scale(logoBitmap, bitmap.getWidth() / 5, bitmap.getWidth() * logoBitmap.getHeight() / (5 * logoBitmap.getWidth()));

                    int textSize = (int) (logoBitmap.getHeight() * 0.8);
                    String nowTime = TimeUtil.getBeijingNowTime("yyyy-MM-dd HH:mm");

                    Paint mPaint = new Paint();
                    mPaint.setTextSize(textSize);
                    Rect bounds = new Rect();
                    mPaint.getTextBounds(nowTime, 0, nowTime.length(), bounds);

                    // The logo goes 20 px from the right edge and sits above the time text with a
                    // 30 px gap below it. The time text, measured with getTextBounds, is
                    // right-aligned 20 px from the right edge and 20 px above the bottom. The logo
                    // is drawn with alpha 255, fully opaque.
                    bitmap = ImageUtils.addTextWatermark(
                            ImageUtils.addImageWatermark(
                                    bitmap, logoBitmap,
                                    bitmap.getWidth() - logoBitmap.getWidth() - 20,
                                    bitmap.getHeight() - logoBitmap.getHeight() - textSize - 30,
                                    255),
                            nowTime,
                            textSize,
                            Color.parseColor("#949494"),
                            bitmap.getWidth() - bounds.width() - 20,
                            bitmap.getHeight() - textSize - 20
                    );

                    return BitmapUtils.compressByQuality(bitmap, Const.IMAGE_SIZE);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes == null) { //图片读取或加水印失败
                    dialog.dismiss();
                    ToastUtils.toast(WebViewActivity.this, "资源获取失败");
                    return;
                }
                Map<String, RequestBody> ps = new HashMap<>();
                String mType = null;
                if (callbackData != null) {
                    mType = callbackData.get("mType"); //图片类型(invoice-发票 picture-图片)
                }

                if (callbackData != null && mType == null) {
                    Map<String, String> param = JsonUtils.parseObject(callbackData.get("param"), new TypeReference<Map<String, String>>() { });
                    for (String key : param.keySet()) {
                        ps.put(key, RequestBody.create(MediaType.parse("text/plain"), param.get(key)));
                    }
                }

                RequestBody image = RequestBody.create(MediaType.parse("image/jpg"), bytes);
                MultipartBody.Part body = MultipartBody.Part.createFormData(callbackData != null ? (mType == null ? "file" : "multipartFile") : "img", picFile.getName(), image);
                ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
                // Chooses the endpoint with the same mType rules as uploadImage. Here, though, the
                // value is passed to postOAFile as it is, with no base URL prefix, and the default
                // path is "public/upload-img".
                String url = callbackData != null ? ("invoice".equals(mType) ? ProjectConst.url.project_upload_invoice : ("picture".equals(mType) ? ProjectConst.url.project_upload_image : callbackData.get("url")))
                        : "public/upload-img";

                final String finalMType = mType;
                apiStores.postOAFile(url, ps, body).enqueue(new ApiCallback<OAResult>(WebViewActivity.this, null) {

                    @Override
                    public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                        if (response.code() == 200) {    //服务器响应成功
                            if (response.body() != null) {
                                if (callbackData == null || finalMType != null) { //普通上传
                                    // Typed uploads need code 0 and plain uploads need code 1,
                                    // with no isSuccess fallback as in uploadImage. A custom URL
                                    // without mType needs isSuccess.
                                    if ((finalMType != null && response.body().getCode() == 0) || (finalMType == null && response.body().getCode() == 1)) {
                                        onSuccess(response);
                                    } else {
                                        onFail(response.body().getInfo());
                                    }
                                } else { //项目应用标准的上传方式
                                    if (response.body().isSuccess()) {
                                        onSuccess(response);
                                    } else {
                                        onFail(response.body().getResult());
                                    }
                                }
                                onFinish();
                            } else {
                                onFail("服务器错误");
                                onFinish();
                            }
                        } else {
                            onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
                        }
                    }

                    @Override
                    public void onSuccess(Response<OAResult> response) {
                        // Each single camera upload replies directly instead of using the batch
                        // counters. A custom URL without mType sends only the id. A typed upload
                        // sends a one-item JSON array of "resp". Plain mode sends "imgName" from
                        // "data", which becomes the text "null" if data is missing. The temporary
                        // photo is deleted on success in the typed and plain cases only.
                        if (callbackData != null) {
                            if (finalMType == null) {
                                loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "')");
                            } else {
                                picFile.delete(); //上传成功后删除临时图片
                                Map<String, Object> result = response.body().getResp();
                                List<Map<String, Object>> images = new ArrayList<>();
                                images.add(result);
                                loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "','" + JsonUtils.toJson(images) + "')");
                            }
                        } else {
                            picFile.delete(); //上传成功后删除临时图片
                            Map<String, Object> data = response.body().getData();
                            loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "','" + (data != null ? data.get("imgName") : null) + "')");
                        }
                    }

                    /**
                     * 上传完毕回调
                     */
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes this upload's own dialog, not fileProcessDialog, so a camera
                        // upload does not disturb a batch that is running.
                        dialog.dismiss();
                    }
                });
            }
        };
        task.execute();
    }

    /**
     * 过期重新获取token
     */
    public void getToken(String callbackId) {
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Map<String, Object> params = new HashMap<>();
        params.put("from", "app");
        // The stored refresh token is exchanged for a new pair. Both tokens are saved before the
        // new access token is returned to the page, so later loadUrl calls that read auth_token
        // get the fresh value.
        params.put("refreshToken", AppUtils.getString(this, "auth_refresh_token", null));

        apiStores.postOA("https://auth.example/getNewToken", params).enqueue(new ApiCallback<OAResult>(WebViewActivity.this, null, true) {
            @Override
            public void onSuccess(Response<OAResult> response) {
                Map<String, Object> data = response.body().getResp();
                String token = (String) data.get("token");
                String refreshToken = (String) data.get("refreshToken");
                AppUtils.putString(WebViewActivity.this, "auth_token", token);
                AppUtils.putString(WebViewActivity.this, "auth_refresh_token", refreshToken);
                loadCallback("javascript:NativeUtil.NativeCallback('" + callbackId + "','" + token + "')");
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempPhotoPath", tempPhotoPath); //相机打开期间页面可能被重建
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture branch does not check resultCode, because uploadCameraImage itself skips a
        // missing file. The picker branches run only on RESULT_OK, and the file picker branch
        // reads data without a null check.
        if (requestCode == Const.REQUEST_CODE_IMAGE_CAPTURE) { //拍照后返回,限制图片大小
            uploadCameraImage(tempPhotoPath);
        } else if (requestCode == 13 && resultCode == RESULT_OK) { //相册图片多选
            List<String> filePaths = Matisse.obtainPathResult(data);
            uploadMultipleFile(filePaths, 1);
        } else if (requestCode == Const.REQUEST_CODE_CHOOSE_IMAGE_R && resultCode == RESULT_OK) { // Android 11 及以上图片选择
            if (data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                uploadMultipleFile(paths, 1);
            }
        } else if (requestCode == Const.REQUEST_CODE_CHOOSE_FILE && resultCode == RESULT_OK) { // 自定义文件选择
            List<String> paths = data.getStringArrayListExtra("EXTRA_DATA_PATHS");
            uploadMultipleFile(paths, 2);
        } else if (requestCode == Const.REQUEST_CODE_LOCATION) { //从定位设置页返回后重新定位
            this.initLocation();
        }
    }

    /**
     * 授权成功后继续操作
     *
     * @param requestCode 权限标记
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Permissions are chained: camera, then storage, then takePhoto. Code 10 starts the Baidu
        // location service only if initLocation has already created it.
        switch (requestCode) {
            // 拍照授权继续操作，授权后继续拍照
            case Const.REQUEST_CODE_CAMERA: { //拍照授权
                //存储权限判断
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takePhoto();
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_IMAGE_CAPTURE);
                }
                break;
            }
            // 存储授权继续操作，授权后继续拍照
            case Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_IMAGE_CAPTURE: {
                this.takePhoto();
                break;
            }
            case 10: { //定位服务授权 (地图授权)
                if (locationService != null) {
                    locationService.start();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the toolbar back button, except that with no WebView history it uses the default
        // back behaviour instead of calling finish.
        if ("PROJECT".equalsIgnoreCase(html_source)) {
            this.goBackForProject();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void goBackForProject() {
        // The two document-preview hosts are ordinary WebView pages, so native goBack leaves them.
        // Everywhere else the PROJECT web app is asked to pop its own route history through
        // NativeUtil.popWebHistory.
        if (mWebView.getUrl().contains(OFFICEWEB_365_COM) || mWebView.getUrl().contains(OW_365_CN)) {
            this.mWebView.goBack();
        } else {
            this.loadCallback("javascript:NativeUtil.popWebHistory()");
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered before the service is stopped, so no late fix reaches an
        // activity that is being destroyed. The WebView is cleared and destroyed and then set to
        // null, and super.onDestroy runs last, after everything else has been released.
        if (locationService != null) {
            locationService.unregisterListener(listener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
        if (null != mWebView) {
            // 清除历史记录
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();

            mWebView = null;
        }
        if (locationManager != null) {
            locationManager.destroy();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    /**
     * Hosts of the two document-preview sites. isOwnPage uses them to allow in-app loading, and
     * goBackForProject uses them to choose native back navigation.
     */
    public static final String OFFICEWEB_365_COM = "officeweb365.com";
    public static final String OW_365_CN = "ow365.cn";

    /**
     * 本地页面及文档预览页在本页打开，其余网页不可调用 jsInterface
     */
    private static boolean isOwnPage(String url) {
        Uri uri = Uri.parse(url);
        // A leading dot is added before the suffix test, so the bare host and its subdomains match
        // but look-alike names do not. "ow365.cn" becomes ".ow365.cn" and matches, while
        // "xow365.cn" becomes ".xow365.cn" and fails. A URL with no host gives ".null" and is
        // accepted only for the file scheme.
        String host = "." + uri.getHost();
        return "file".equalsIgnoreCase(uri.getScheme()) || host.endsWith("." + OFFICEWEB_365_COM) || host.endsWith("." + OW_365_CN);
    }

    /**
     * webview浏览网页时的文件下载处理，交给系统浏览器或下载工具开启
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @SuppressWarnings("unused")
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //使用系统浏览器下载文件
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Only the URL is passed to the system as an ACTION_VIEW intent. The user agent,
            // content disposition, MIME type and length are not used, so the app that handles the
            // link does the download.
            startActivity(intent);
        }
    }

}
