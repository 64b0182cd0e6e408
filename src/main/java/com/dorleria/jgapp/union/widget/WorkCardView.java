/*
 * Shows one work card: a header with the card's icon and name above a WebView that renders a
 * bundled HTML page routed by the card's code, with the stored auth token in the page address. The
 * constructor sets up the WebView, attaches a JavaScript bridge and a link router, then adds
 * header controls chosen by card code and starts the first load. All page loads through loadUrl
 * get a fresh timestamp. The page calls back through the bridge to read user data, renew the
 * token, resize the view or open other screens. The shared WebView field is destroyed and nulled
 * on detach, so loadUrl, loadToken and the bridge's size methods check it before use.
 */
package com.dorleria.jgapp.union.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorleria.jgapp.BuildConfig;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.constant.ProjectConst;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.widget.wheelview.WheelTimeDialog;
import com.dorleria.jgapp.union.WorkCardConfig;
import com.dorleria.jgapp.union.entity.ProjectPojo;
import com.dorleria.jgapp.union.entity.WorkCard;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class WorkCardView extends FrameLayout {

    /**
     * Directory prefix that isCardPage requires before a link may load inside the WebView; it
     * matches the directory that baseUrl points into, so navigation within the bundled card app
     * stays in place.
     */
    private static final String CARD_ASSET_PATH = "/android_asset/jg-card-ui-dist/";

    private final Context context;
    private final String baseUrl;
    private WebView webView;
    private TextView projectTv;
    private ProjectDialog projectDialog;

    public WorkCardView(Context context, WorkCard workCard) {
        super(context);
        this.context = context;
        // The card code becomes the route after the hash and the token is read once here. For code
        // "Duty" the result is ".../index.html#/cardpanel/Duty?token=...". Every later parameter
        // is appended with "&", which works only because "?token=" is already present. baseUrl is
        // final, so later loads still carry the token read at construction.
        baseUrl = "file:///android_asset/jg-card-ui-dist/index.html#/cardpanel/" + workCard.getCode() + "?token=" + AppUtils.getString(context, "auth_token", null);

        // Inflating into this FrameLayout is what lets the findViewById calls below reach the
        // icon, title, date, project and WebView children.
        LayoutInflater.from(context).inflate(R.layout.union_view_work_card, this);
        ((ImageView) findViewById(R.id.iv_work)).setImageResource(WorkCardConfig.getCardIcon(workCard.getCode()));
        ((TextView) findViewById(R.id.tv_work)).setText(workCard.getName());

        webView = (WebView) findViewById(R.id.webView);
        // 根据系统版本选择硬件或软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
        setVerticalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static, process-wide switch, so it turns on remote inspection of every
            // WebView in the app, and only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        //开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //关闭database storage API功能
        settings.setDatabaseEnabled(false);
        //设置js可用
        settings.setJavaScriptEnabled(true);
        // The page reaches the inner JsInterface as the global object "jsInterface"; only its
        // @JavascriptInterface methods are callable from script.
        webView.addJavascriptInterface(new JsInterface(), "jsInterface");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Links under the card directory load in place. Any other address, such as an
                // https link, goes to the system as ACTION_VIEW. This in-place load calls
                // view.loadUrl directly, so it gets no timestamp.
                if (isCardPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK is needed because the context passed in need not be an
                        // Activity, and starting an activity from a non-Activity context requires
                        // this flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no installed app handles the address, the tap is dropped and only
                        // logged.
                        Log.e("moon", "no activity for url");
                    }
                }
                // Returning true on every path means the WebView never navigates on its own; each
                // load happens through one of the explicit calls above.
                return true;
            }
        });

        // 根据type类型，显示不同样式
        switch (workCard.getCode()) {
            // Attendance works by month: the date parameter uses "yyyy-MM" and the picker returns
            // strings in the same form for reloads.
            case "Attendance":
                TextView dateTv1 = (TextView) findViewById(R.id.tv_date);
                dateTv1.setVisibility(View.VISIBLE);
                String nowDateStr1 = new SimpleDateFormat("yyyy-MM", Locale.CHINESE).format(new Date());
                dateTv1.setText(nowDateStr1);
                dateTv1.setOnClickListener(v -> {
                    Calendar calendar = Calendar.getInstance();
                    // A null result means the picker was dismissed without a choice; the label and
                    // page are left unchanged.
                    WheelTimeDialog dayPickerDialog = new WheelTimeDialog(getContext(), "选择月份", R.layout.dialog_date_month_picker, dateStr -> {
                        if (dateStr == null) return;
                        dateTv1.setText(dateStr);
                        loadUrl(baseUrl + "&date=" + dateStr);
                    });
                    // Each time it opens, the picker starts at the current month, not at the month
                    // last chosen.
                    dayPickerDialog.showMonthPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                });
                loadUrl(baseUrl + "&date=" + nowDateStr1);
                break;
            // Duty is the same flow at day granularity, with "yyyy-MM-dd" strings and a day
            // picker.
            case "Duty":
                TextView dateTv2 = (TextView) findViewById(R.id.tv_date);
                dateTv2.setVisibility(View.VISIBLE);
                String nowDateStr2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date());
                dateTv2.setText(nowDateStr2);
                dateTv2.setOnClickListener(v -> {
                    Calendar calendar = Calendar.getInstance();
                    WheelTimeDialog dayPickerDialog = new WheelTimeDialog(getContext(), "选择日期", R.layout.dialog_date_picker, dateStr -> {
                        if (dateStr == null) return;
                        dateTv2.setText(dateStr);
                        loadUrl(baseUrl + "&date=" + dateStr);
                    });
                    dayPickerDialog.showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                });
                loadUrl(baseUrl + "&date=" + nowDateStr2);
                break;
            // These three codes share a project selector. No page is loaded here; the first load
            // waits for loadFirstProject or a pick in the dialog.
            case "ProjectScene":
            case "ProjectContract":
            case "ProjectProgress":
                projectTv = (TextView) findViewById(R.id.tv_project);
                projectTv.setVisibility(View.VISIBLE);
                projectTv.setOnClickListener(v -> {
                    // The dialog is built on the first tap and then reused, so any state it holds
                    // carries over between openings.
                    if (projectDialog == null) {
                        projectDialog = new ProjectDialog(context, projectPojo -> {
                            projectTv.setText(projectPojo.getName());
                            loadUrl(baseUrl + "&projectId=" + projectPojo.getId());
                        });
                    }
                    projectDialog.show();
                });
                // If the request fails or returns no project, the label stays empty and the
                // WebView shows nothing until the user picks one.
                loadFirstProject();
                break;
            case "Contract":
            case "Task":
                TextView refreshTv = (TextView) findViewById(R.id.tv_all);
                refreshTv.setVisibility(View.VISIBLE);
                refreshTv.setText("刷新");
                refreshTv.setOnClickListener(v -> {
                    // Repeated taps that AppUtils.isFastDoubleClick rejects are ignored, so a
                    // burst of taps does not queue several reloads.
                    if (AppUtils.isFastDoubleClick()) return;
                    loadBaseUrl();
                });
                loadBaseUrl();
                break;
            case "Project":
                TextView allTv = (TextView) findViewById(R.id.tv_all);
                allTv.setVisibility(View.VISIBLE);
                allTv.setText("查看全部");
                // View-all does not reload this card; it opens the project list in a separate
                // WebViewActivity.
                allTv.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", "/project/index");
                    bundle.putString("title", "项目列表");
                    bundle.putString("source", "PROJECT");
                    AppUtils.startActivity(getContext(), bundle, WebViewActivity.class);
                });
                loadBaseUrl();
                break;
        }

    }

    /**
     * Works as the single entry for parameterised loads. For example, baseUrl plus "&date=" plus a
     * month becomes that URL plus "&timestamp=" and the current milliseconds, so each call differs
     * even for the same date. After detach the field is null, so late picker or network callbacks
     * do nothing.
     */
    public void loadUrl(String url) {
        if (webView == null) return;
        webView.loadUrl(url + "&timestamp=" + System.currentTimeMillis());
    }

    /**
     * Loads the card with only the token, with no date or project filter.
     */
    public void loadBaseUrl() {
        loadUrl(baseUrl);
    }

    private static boolean isCardPage(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && path != null
                && path.startsWith(CARD_ASSET_PATH)
                && !path.contains("..");
    }

    /**
     * Asks for one page of size one filtered to approveStatus COMPLETE, so at most the first
     * completed project is preselected.
     */
    private void loadFirstProject() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", "1");
        params.put("approveStatus", "COMPLETE");

        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<OAResult> call = apiStores.postOA(ProjectConst.url.project_list, params);
        call.enqueue(new ApiCallback<OAResult>(context, null, true) {
            @Override
            public void onSuccess(Response<OAResult> response) {
                // The "list" value arrives as a generic structure; writing it back to JSON and
                // parsing it again turns it into typed ProjectPojo objects.
                String projectStr = JsonUtils.toJson(response.body().getResp().get("list"));
                List<ProjectPojo> pojoList = JsonUtils.parseArray(projectStr, ProjectPojo.class);
                if (pojoList != null && pojoList.size() > 0) {
                    ProjectPojo projectPojo = pojoList.get(0);
                    projectTv.setText(projectPojo.getName());
                    loadUrl(baseUrl + "&projectId=" + projectPojo.getId());
                }
            }
        });
    }

    /**
     * Called from the bridge with an id chosen by the page. It posts the stored refresh token,
     * saves the returned token pair over the stored values, then hands the new token back to the
     * page's NativeUtil.NativeCallback under that same id.
     */
    public void loadToken(String callbackId) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", "app");
        params.put("refreshToken", AppUtils.getString(context, "auth_refresh_token", null));

        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<OAResult> call = apiStores.postOA("https://uc.example/getNewToken", params);
        call.enqueue(new ApiCallback<OAResult>(context, null, true) {
            @Override
            public void onSuccess(Response<OAResult> response) {
                Map<String, Object> respMap = response.body().getResp();
                String token = (String) respMap.get("token");
                String refreshToken = (String) respMap.get("refreshToken");
                AppUtils.putString(context, "auth_token", token);
                AppUtils.putString(context, "auth_refresh_token", refreshToken);
                if (webView == null) return;
                // WebView calls must run on the UI thread, hence the post. The id and token are
                // placed inside single-quoted JavaScript string literals.
                webView.post(() -> webView.loadUrl("javascript:NativeUtil.NativeCallback('" + callbackId + "','" + token + "')"));
            }
        });
    }

    /**
     * Android runs these methods on a WebView background thread, not the UI thread, which is why
     * the methods that change views post to webView.
     */
    class JsInterface {

        @JavascriptInterface
        public String getProjectUrl() {
            return ProjectConst.url.base_url;
        }

        @JavascriptInterface
        public String getUserInfo() {
            return JsonUtils.toJson(AppUtils.getUserInfo(context));
        }

        @JavascriptInterface
        public void login() {
            // Runs AppUtils.logout on the UI thread through the WebView's queue.
            webView.post(() -> AppUtils.logout(context));
        }

        @JavascriptInterface
        public void getToken(String callbackId) {
            loadToken(callbackId);
        }

        /**
         * The page reports its content size in its own units. For a reported width of 360 and
         * height of 200, a 1080-pixel-wide WebView gives scale 3 and a height of 600 pixels, while
         * the width stays MATCH_PARENT.
         */
        @JavascriptInterface
        public void resize(final float width, final float height) {
            if (webView == null) return;
            webView.post(() -> {
                float scale = webView.getWidth() / width;
                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (scale * height)));
            });
        }

        @JavascriptInterface
        public int getWebViewWidth() {
            // Returns 0 after detach, and also before the first layout pass, when getWidth is
            // still 0.
            if (webView == null) return 0;
            return webView.getWidth();
        }

        @JavascriptInterface
        public void jumpToH5(String path, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            bundle.putString("title", title);
            bundle.putString("source", "PROJECT");
            AppUtils.startActivity(getContext(), bundle, WebViewActivity.class);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //调用此方法 WebView不再被使用，并清理释放各种资源
        Log.e("moon", "webView detached");
        // Destroying and nulling the WebView makes later loads, token callbacks and size calls
        // skip. Nothing recreates it if the view is attached again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
