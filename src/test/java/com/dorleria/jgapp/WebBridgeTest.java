/*
 * Exercises WebViewActivity and the screens it opens inside Robolectric, after a real login
 * through TestApp.login against StubServer. Each test opens a web screen with an intent bundle,
 * takes the bridge object that the WebView shadow recorded under "jsInterface", and calls it the
 * way a page would. It then reads the answer back as the last javascript: URL loaded into the
 * WebView. State shared across steps: the logged-in MainActivity in main, the request log that
 * uploads() filters, the latest dialog and toast held by Robolectric shadows, and FileProvider's
 * static root cache, which is cleared before and after every test.
 */
package com.dorleria.jgapp;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorleria.jgapp.api.JavascriptInterface;
import com.dorleria.jgapp.api.JavascriptInterface2;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.FileSelectorActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.PhotoPreviewActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.activity.WorkMessageActivity;
import com.dorleria.jgapp.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity and its JavaScript bridge, photo preview and file selector, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Set afresh by each setUp; serves as the Context for intents and app folders, and its stored
     * "auth_token" is what pages receive.
     */
    private MainActivity main;

    /** FileProvider keeps its roots in a static cache, but each test has its own storage folders. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Reflection on the support FileProvider's private static map; getDeclaredField throws
        // NoSuchFieldException if the field is absent, which fails every test at once.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Order matters: the cache is cleared before the storage root moves, and login runs last
     * because it talks to the freshly reset server.
     */
    @Before
    public void setUp() throws Exception {
        // Cleared here too, not only after tests, so roots cached before this class ran cannot
        // point into another storage folder.
        forgetFileProviderRoots();
        // as on a device, the public Download folder lies inside the external storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Reset before login, because several tests assert the exact list of recorded upload
        // requests.
        StubServer.reset();
        // login returns a resumed MainActivity with the login already stored, so web screens can
        // read its token.
        main = TestApp.login("华东科技", "zhangsan", "123456");
    }

    /** Opens a web page the way the app's menus do: a bundle with source, path and title. */
    private WebViewActivity open(String source, String path, String title) {
        // The bundle keys are the ones WebViewActivity reads; path may be null, as the MANAGE
        // cases pass.
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putString("path", path);
        bundle.putString("title", title);
        // setup() runs create, start and resume, so the initial page load has been requested by
        // the time open returns.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(main, WebViewActivity.class).putExtras(bundle)).setup().get();
    }

    private static JavascriptInterface bridge(WebViewActivity activity) {
        // The shadow keeps objects passed to addJavascriptInterface by name; the cast ties these
        // tests to the JavascriptInterface class that WebViewActivity registers.
        return (JavascriptInterface) shadowOf((WebView) activity.findViewById(R.id.common_webView)).getJavascriptInterface("jsInterface");
    }

    /** What the page received last: the (javascript:) URL loaded into the WebView. */
    private static String page(WebViewActivity activity) {
        // One idle pass (the condition is true at once) runs posted work such as queued loadUrl
        // calls before the last URL is read.
        TestApp.waitFor(() -> true);
        return shadowOf((WebView) activity.findViewById(R.id.common_webView)).getLastLoadedUrl();
    }

    private static String waitForCallback(WebViewActivity activity, String id) {
        // String.valueOf turns a null URL into "null", so startsWith never throws while nothing
        // has loaded; the page is then read once more to return the matching URL.
        TestApp.waitFor(() -> String.valueOf(page(activity)).startsWith("javascript:NativeUtil.NativeCallback('" + id + "'"));
        return page(activity);
    }

    /** The value part of NativeUtil.NativeCallback('id','value'). */
    private static String value(String callback) {
        // For "javascript:NativeUtil.NativeCallback('s1','b')", indexOf finds the "','" after s1,
        // +3 lands on b, and length-2 drops the closing "')", giving "b"; only callbacks carrying
        // a value fit this shape.
        return callback.substring(callback.indexOf("','") + 3, callback.length() - 2);
    }

    private static Dialog dialog() {
        // The most recently shown dialog from any window, so read it right after the call that
        // opens it.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A real 64x48 JPEG at quality 90, so decoding and compressing code sees a valid image; parent
     * folders are created first.
     */
    private static File image(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * setLength makes a file of exactly size bytes with no image content, used both for the size
     * limit and for shots that cannot be decoded.
     */
    private static File file(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    private static List<String> uploads() {
        // Recorded requests have the form "METHOD host/path", as the assertions show; only those
        // containing "upload" are kept, in the order they were recorded.
        return StubServer.requests().stream().filter(r -> r.contains("upload")).collect(java.util.stream.Collectors.toList());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void opensEachSourceWithItsTitleAndRoute() throws Exception {
        // The token saved at login, which pages expect appended as a query parameter.
        String token = AppUtils.getString(main, "auth_token", null);
        WebViewActivity hr = open("HR", "/archive/mine", "我的档案");
        assertEquals("我的档案", ((TextView) hr.findViewById(R.id.tv_title)).getText().toString());
        // HR maps to the personal bundle; a path without a query gets "?token=".
        assertEquals("file:///android_asset/jg-personal-ui-dist/index.html#/archive/mine?token=" + token, page(hr));
        WebViewActivity project = open("PROJECT", "/task/list?id=3", "任务");
        // PROJECT uses its own bundle, and since its path already has "?id=3", the token is joined
        // with "&".
        assertEquals("file:///android_asset/jg-project-ui-dist/index.html#/task/list?id=3&token=" + token, page(project));
        // MANAGE ignores path and adds no token; with no local copy it loads the packaged asset.
        assertEquals("file:///android_asset/www/index.html", page(open("MANAGE", null, "经营")));
        // Once files/www/index.html exists, even empty, MANAGE prefers it to the asset.
        File local = new File(main.getFilesDir(), "www/index.html");
        local.getParentFile().mkdirs();
        local.createNewFile();
        assertEquals("file://" + local.getAbsolutePath(), page(open("MANAGE", null, "经营")));
        // Each packaged page must define NativeCallback(id, value), the function every bridge
        // answer calls, and read location.hash for its route.
        for (String bundle : new String[]{"www", "jg-personal-ui-dist", "jg-project-ui-dist"}) {
            String html = new String(main.getAssets().open(bundle + "/index.html").readAllBytes(), "UTF-8");
            assertTrue(bundle, html.contains("NativeCallback: function (id, value)") && html.contains("location.hash"));
        }
    }

    @Test
    public void outsideLinksLeaveTheBridgedView() {
        WebViewActivity web = open("PROJECT", "/project/list", "项目列表");
        WebView view = web.findViewById(R.id.common_webView);
        // The client that the activity installed is called directly, as the WebView would call it
        // for a link.
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // The viewer host appears here only in the query string, so this link still counts as
        // outside: it goes to another app and is not loaded.
        client.shouldOverrideUrlLoading(view, "https://outside.example/a?officeweb365.com");
        assertEquals(Uri.parse("https://outside.example/a?officeweb365.com"), shadowOf(web).getNextStartedActivity().getData());
        assertFalse(page(web).startsWith("https://outside.example"));
        // A link on the document viewer host itself is loaded in place.
        client.shouldOverrideUrlLoading(view, "https://view.officeweb365.com/?furl=a.pdf");
        assertEquals("https://view.officeweb365.com/?furl=a.pdf", page(web));
        // Links into the app's own bundles stay in the view as well.
        client.shouldOverrideUrlLoading(view, "file:///android_asset/jg-project-ui-dist/index.html#/task");
        assertEquals("file:///android_asset/jg-project-ui-dist/index.html#/task", page(web));

        // a preview link that no app can open is answered with a message
        shadowOf(web.getApplication()).checkActivities(true);
        // With checkActivities(true), a startActivity call that nothing resolves throws; the
        // bridge turns that into a toast starting with the error prefix.
        bridge(web).attachPreview("nosuchapp://files/a.pdf");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误："));
    }

    @Test
    public void bridgeAnswersThePage() {
        // A single screen serves the whole sequence, so each step reads the page URL that the
        // previous step replaced.
        WebViewActivity activity = open("PROJECT", "/project/list", "项目列表");
        JavascriptInterface js = bridge(activity);

        // Confirm answers with the id alone, and only after the positive button.
        js.confirm("提示", "确定提交?", "c1");
        ((android.support.v7.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:NativeUtil.NativeCallback('c1')", page(activity));

        // Single choice, nothing preselected: tapping a row answers that row's id at once, here
        // "b" for the second row.
        js.select("类型", "[{\"id\":\"a\",\"name\":\"甲\"},{\"id\":\"b\",\"name\":\"乙\"}]", null, false, "s1");
        RecyclerView list = dialog().findViewById(R.id.recycler_view_selector);
        row(list, 1).performClick();
        assertEquals("javascript:NativeUtil.NativeCallback('s1','b')", page(activity));

        // The date picker opens on today, so confirming unchanged answers today's date as
        // yyyy-MM-dd.
        js.pickDate("d1", "date");
        dialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("javascript:NativeUtil.NativeCallback('d1','" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date()) + "')", page(activity));

        String oldToken = AppUtils.getString(activity, "auth_token", null);
        // The token refresh is asynchronous; the new value is both sent to the page and stored
        // under "auth_token".
        js.getToken("t1");
        String newToken = value(waitForCallback(activity, "t1"));
        assertFalse(newToken.equals(oldToken));
        assertEquals(newToken, AppUtils.getString(activity, "auth_token", null));

        assertEquals("u1", JSON.parseObject(js.getUserInfo()).getString("userId"));
        assertEquals(40, JSON.parseObject(js.getSign()).getString("_signature").length());

        // 1 shows the progress overlay on top of the page.
        js.toggleProgressDialog(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_progress).getVisibility());
        // An attachment link on an ordinary host leaves through an ACTION_VIEW-style intent
        // carrying the link as data.
        js.attachPreview("https://oa.workhub.example/files/a.pdf");
        assertEquals(Uri.parse("https://oa.workhub.example/files/a.pdf"), shadowOf(activity).getNextStartedActivity().getData());

        // 2 requests landscape, and the page is answered with the id alone.
        js.setScreenOrientation(2, "o1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("javascript:NativeUtil.NativeCallback('o1')", page(activity));
        js.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAndGalleryPhotosAreUploadedAndAnswered() throws Exception {
        WebViewActivity activity = open("PROJECT", "/project/list", "项目列表");
        // With both permissions already granted, pickPhoto goes straight to the camera instead of
        // asking for them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult camera = takePhoto(activity, "p1");
        // No camera exists here, so the test writes the picture itself at EXTRA_OUTPUT and then
        // returns RESULT_OK with null data, as camera apps that honour EXTRA_OUTPUT do.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        image(shot(camera).getParentFile(), shot(camera).getName());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // One shot gives a one-element JSON array whose url points at the uploaded image.
        JSONArray images = JSON.parseArray(value(waitForCallback(activity, "p1")));
        assertEquals(1, images.size());
        assertTrue(images.getJSONObject(0).getString("url").startsWith("https://api.workhub.example/1.0/public/show-img/upload-"));
        // Exactly one request, to the project picture upload.
        assertEquals(Arrays.asList("POST prj.workhub.example/api/v1/base/attachment/uploadPicture"), uploads());

        // gallery: the picker stand-in hands back paths, each is compressed and uploaded
        TestApp.passClickGuard();
        bridge(activity).pickPhoto("p2", 3, 1);
        dialog().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's result carries paths under "select_result"; a single cached JPEG stands in
        // for the user's choice.
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image(main.getCacheDir(), "g.jpg").getPath())));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked);
        assertEquals(1, JSON.parseArray(value(waitForCallback(activity, "p2"))).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: a file that is no image gives no bitmap
    public void cameraShotOutlivesARebuildAndAnUnreadableShotIsDropped() throws Exception {
        // Built by hand rather than through open(), because recreate() needs the controller.
        Bundle bundle = new Bundle();
        bundle.putString("source", "PROJECT");
        bundle.putString("path", "/project/list");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, new Intent(main, WebViewActivity.class).putExtras(bundle)).setup();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult camera = takePhoto(controller.get(), "p1");
        // the screen is rebuilt while the camera is open; the new one gets the result and uploads the shot
        controller.recreate();
        WebViewActivity web = controller.get();
        image(shot(camera).getParentFile(), shot(camera).getName());
        // callOnActivityResult delivers by request code to the current instance, whereas
        // receiveResult matches a request recorded on the old one.
        shadowOf(web).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // The first shot makes exactly one upload.
        TestApp.waitFor(() -> uploads().size() == 1);

        // a shot that can't be read: no upload, the dialog goes
        camera = takePhoto(web, "p2");
        // Ten bytes that NATIVE graphics cannot decode, so no bitmap comes back.
        file(shot(camera).getParentFile(), shot(camera).getName(), 10);
        shadowOf(web).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // Decoding fails, a toast appears, the chooser dialog closes, and the upload count stays
        // at one.
        TestApp.waitFor(() -> "资源获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        assertEquals(1, uploads().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageCentreCameraPhotoOutlivesARebuildAndAnUnreadableOneIsDropped() throws Exception {
        // The message centre registers JavascriptInterface2 under the same name, with its own
        // choosePhoto and failure text.
        ActivityController<WorkMessageActivity> controller = Robolectric.buildActivity(WorkMessageActivity.class, new Intent(main, WorkMessageActivity.class)).setup();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView view = controller.get().findViewById(R.id.common_webView);
        TestApp.passClickGuard();
        ((JavascriptInterface2) shadowOf(view).getJavascriptInterface("jsInterface")).choosePhoto("p1", 1, 1);
        dialog().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Rebuilt between the camera request and its result, as in the WebViewActivity case.
        controller.recreate();
        file(shot(camera).getParentFile(), shot(camera).getName(), 10);
        shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        TestApp.waitFor(() -> "图片获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        // Zero uploads: the only shot could not be read.
        assertEquals(0, uploads().size());
    }

    /**
     * Shared camera steps: pass the guard, ask the bridge for a photo (3 and 1 as the app's pages
     * pass them), tap take-photo in the chooser, and return the recorded camera request;
     * permissions must be granted before it runs.
     */
    private static ShadowActivity.IntentForResult takePhoto(WebViewActivity web, String callbackId) {
        TestApp.passClickGuard();
        bridge(web).pickPhoto(callbackId, 3, 1);
        dialog().findViewById(R.id.btn_take_photo).performClick();
        return shadowOf(web).getNextStartedActivityForResult();
    }

    /** Where the camera writes its picture: where the FileProvider uri ("external" root) points. */
    private static File shot(ShadowActivity.IntentForResult camera) {
        // The output uri comes from FileProvider; its path begins with the "external" root name,
        // and the rest is relative to external storage, so /external/a/b.jpg resolves to <external
        // storage>/a/b.jpg.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().startsWith("/external/"));
        // That mapping only holds because setUp put the Download folder under this storage root.
        return new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
    }

    @Test
    public void locationAndWifiReachThePage() {
        // MANAGE, the source these attendance calls are made from.
        WebViewActivity activity = open("MANAGE", null, "考勤");
        JavascriptInterface js = bridge(activity);
        LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);

        // location off: the settings prompt
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both providers off, the bridge first asks the user to turn location on; the
        // positive button opens the location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        js.getLatLng("g0");
        ((android.support.v7.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idle first, so work posted by the button runs before the started intent is read.
        TestApp.waitFor(() -> true);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // A GPS fix dated now, as the last known location, which is what getLatLng answers from.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        js.getLatLng("g1");
        JSONObject latLng = JSON.parseObject(value(waitForCallback(activity, "g1")));
        // The answer is converted from the WGS-84 fix and labelled with its coordinate system.
        assertEquals("BD-09", latLng.getString("locationCode"));
        // BD-09 lies about 0.006 north-east of WGS-84 near Shanghai
        assertEquals(31.2304 + 0.0042, latLng.getDoubleValue("latitude"), 0.002);
        // A 0.002 tolerance allows for the conversion being an approximation.
        assertEquals(121.4737 + 0.0110, latLng.getDoubleValue("longitude"), 0.002);

        // Coordinates arrive as JSON strings; 0.01 degree of latitude is about 6371000 × π/180 ×
        // 0.01 ≈ 1112 m, and 5 m of slack covers the earth radius used.
        assertEquals(1112, js.getDistance("{\"latitude\":\"31.00\",\"longitude\":\"121.00\"}", "{\"latitude\":\"31.01\",\"longitude\":\"121.00\"}"), 5);

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Activity.WIFI_SERVICE);
        // With Wi-Fi off, the scan answers null and a dialog tells the user to turn it on.
        wifi.setWifiEnabled(false);
        assertNull(js.getScanResults());
        assertEquals("Wifi尚未打开,请打开wifi", messageOf(dialog()));
        wifi.setWifiEnabled(true);
        // The shadow returns this list as the scan; SSID becomes "name" in the JSON answer.
        android.net.wifi.ScanResult near = new android.net.wifi.ScanResult();
        near.SSID = "office";
        shadowOf(wifi).setScanResults(Arrays.asList(near));
        assertEquals("office", JSON.parseArray(js.getScanResults()).getJSONObject(0).getString("name"));
        assertNotNull(JSON.parseObject(js.getConnectionInfo()));
    }

    @Test
    public void photoPreviewSwipesRotatesAndDownloads() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity web = open("MANAGE", null, "通知");
        // Names joined by "|" and a start index of 1 open the preview on the second image; the
        // title counts from 1, so it reads 2/2.
        bridge(web).photoPreview("avatar-zhangsan.png|notice-cover.png", 1, true);
        Intent intent = shadowOf(web).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        TextView title = preview.findViewById(R.id.tv_title);
        assertEquals("图片预览 (2/2)", title.getText().toString());

        ViewPager pager = preview.findViewById(R.id.view_pager);
        // Moving the pager updates the title to the new position.
        pager.setCurrentItem(0);
        assertEquals("图片预览 (1/2)", title.getText().toString());
        // ViewPager adds page views as children; the child at index 0 is used as the first image's
        // page.
        View page = pager.getChildAt(0);
        page.findViewById(R.id.btn_rotate).performClick();
        page.findViewById(R.id.btn_rotate).performClick();
        // Two taps give 180, so each tap turns the image a further 90 degrees.
        assertEquals(180f, page.findViewById(R.id.photo_view).getRotation(), 0f);

        // The right-hand button saves the current image to its attachment path; the download runs
        // asynchronously, hence the wait for a non-empty file.
        preview.findViewById(R.id.btn_right).performClick();
        File saved = new File(AppUtils.getAttachmentPath("avatar-zhangsan.png"));
        TestApp.waitFor(() -> saved.length() > 0);
        // A second tap on an image already saved shows a message dialog instead of downloading
        // again.
        preview.findViewById(R.id.btn_right).performClick();
        assertEquals("文件已下载!", messageOf(dialog()));
    }

    @Test
    public void fileSelectorPicksUpToCountUnderTheSizeLimit() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Three documents plus a 21 MB archive, just over the 20 MB limit for one file; one
        // document sits in a subfolder.
        File a = file(downloads, "a.pdf", 1000);
        file(downloads, "b.docx", 2000);
        file(new File(downloads, "WeiXin"), "c.xlsx", 3000);
        file(downloads, "big.zip", 21 * 1024 * 1024);

        WebViewActivity web = open("MANAGE", null, "报销");
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An added external dir gives the selector a storage volume to list.
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager ops = web.getSystemService(AppOpsManager.class);
        // MODE_ERRORED leaves the app without all-files access, so the file button must go to that
        // setting first.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, web.getApplicationInfo().uid, web.getPackageName(), AppOpsManager.MODE_ERRORED);
        // without all-files access the page's file button leads to that setting first
        TestApp.passClickGuard();
        bridge(web).choosePhoto("f1", 2, 1, null);
        dialog().findViewById(R.id.btn_pick_file).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(web).getNextStartedActivity().getAction());
        // Access is allowed now, so the same steps reach the file selector.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, web.getApplicationInfo().uid, web.getPackageName(), AppOpsManager.MODE_ALLOWED);
        TestApp.passClickGuard();
        bridge(web).choosePhoto("f1", 2, 1, null);
        dialog().findViewById(R.id.btn_pick_file).performClick();
        // The selector is started for a result, carrying the count of 2 that the page asked for.
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, pick).setup().get();
        android.support.design.widget.TabLayout tabs = selector.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("所有(Download)", tabs.getTabAt(0).getText().toString());

        RecyclerView list = selector.findViewById(R.id.recycler_view_file);
        // All four files appear, the oversized one included; rows are found by name because the
        // order is not asserted here.
        assertEquals(4, list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        int big = names.indexOf("big.zip");
        row(list, big).performClick();
        // Picking the 21 MB file is refused with a toast and nothing is selected.
        assertEquals("单个文件不能超过20M", ShadowToast.getTextOfLatestToast());
        row(list, names.indexOf("a.pdf")).performClick();
        row(list, names.indexOf("c.xlsx")).performClick();
        row(list, names.indexOf("b.docx")).performClick();
        // The third valid pick goes past the count of 2 and is refused; the button shows 2 of 2.
        assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
        assertEquals("上传(2/2)", ((TextView) selector.findViewById(R.id.btn_upload)).getText().toString());

        selector.findViewById(R.id.btn_upload).performClick();
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Paths come back in the order they were picked.
        assertEquals(Arrays.asList(a.getPath(), new File(downloads, "WeiXin/c.xlsx").getPath()), result.getStringArrayListExtra(FileSelectorActivity.EXTRA_DATA_PATHS));

        // the paths go back to the page as uploaded file names
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, result);
        String names2 = value(waitForCallback(web, "f1"));
        // Each path is uploaded and the page gets the uploaded names joined by "|"; the pattern
        // accepts either order.
        assertTrue(names2, names2.matches("upload-\\d\\.pdf\\|upload-\\d\\.xlsx|upload-\\d\\.xlsx\\|upload-\\d\\.pdf"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void fileFiltersKeepDocumentsAndArchivesOnly() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Dates set newest first, new.rar, then deep.pptx, then old.PDF, which is the order the
        // list must keep.
        file(downloads, "old.PDF", 10).setLastModified(1_000_000L);
        file(downloads, "new.rar", 10).setLastModified(2_000_000L);
        // Images, text files and files without an extension are filtered out; the .PDF check
        // ignores case.
        file(downloads, "photo.jpg", 10);
        file(downloads, "notes.txt", 10);
        file(downloads, "noext", 10);
        // Two folders deep, so the All tab must search subfolders.
        file(new File(downloads, "DingTalk/sub"), "deep.pptx", 10).setLastModified(1_500_000L);

        Bundle bundle = new Bundle();
        // A count of 9 keeps the selection limit from mattering here.
        bundle.putInt("file_count", 9);
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class,
                new Intent(main, FileSelectorActivity.class).putExtras(bundle)).setup().get();
        RecyclerView all = selector.findViewById(R.id.recycler_view_file);
        com.dorleria.jgapp.ui.adapter.FileSelectorAdapter adapter = (com.dorleria.jgapp.ui.adapter.FileSelectorAdapter) all.getAdapter();
        List<String> names = new ArrayList<>();
        // get(i) reads the adapter's data directly, so no layout pass is needed.
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.get(i).getFileName());
        assertEquals(Arrays.asList("new.rar", "deep.pptx", "old.PDF"), names);

        // the 钉钉 tab lists only its own folder
        ViewPager pager = selector.findViewById(R.id.view_pager);
        // Third tab; the idle lets its fragment create its view before it is read.
        pager.setCurrentItem(2);
        TestApp.waitFor(() -> true);
        // getItem(2) is taken to return the fragment that the pager already shows at that
        // position.
        com.dorleria.jgapp.ui.adapter.MyFragmentPagerAdapter pages = (com.dorleria.jgapp.ui.adapter.MyFragmentPagerAdapter) pager.getAdapter();
        RecyclerView ding = pages.getItem(2).getView().findViewById(R.id.recycler_view_file);
        // That tab lists only the file from its own folder, not the other two kept files.
        assertEquals(1, ding.getAdapter().getItemCount());
    }

    @Test
    public void uploadBranchesPickUrlFieldAndAnswer() throws Exception {
        // Two real JPEGs, so every upload path gets a file it can read.
        File dir = new File(main.getCacheDir(), "pics");
        ArrayList<String> two = new ArrayList<>(Arrays.asList(image(dir, "1.jpg").getPath(), image(dir, "2.jpg").getPath()));
        WebViewActivity web = open("MANAGE", null, "上传");

        // no page data: the OA image upload, names joined by |
        web.setCallback("u1", null);
        // setCallback stores the callback id and page data that the next uploadMultipleFile
        // answers; the two files make two requests.
        web.uploadMultipleFile(two, 1);
        String plain = value(waitForCallback(web, "u1"));
        assertTrue(plain, plain.matches("upload-\\d\\.jpg\\|upload-\\d\\.jpg"));

        // invoice: the project invoice upload, answered with the structured list
        web.setCallback("u2", "{\"mType\":\"invoice\"}");
        // Invoice data switches to the invoice endpoint and a JSON array answer, one element per
        // file.
        web.uploadMultipleFile(two, 1);
        assertEquals(2, JSON.parseArray(value(waitForCallback(web, "u2"))).size());

        // page's own url with params: answered with the id only
        web.setCallback("u3", "{\"url\":\"https://prj.workhub.example/api/v1/doc/upload\",\"param\":\"{\\\"docId\\\":\\\"9\\\"}\"}");
        // A page-given url and param send the file there and answer with the id alone.
        web.uploadMultipleFile(new ArrayList<>(two.subList(0, 1)), 1);
        assertEquals("javascript:NativeUtil.NativeCallback('u3')", waitForCallback(web, "u3"));

        // a later call with no page data: the OA image upload again
        web.setCallback("u4", null);
        // Page data from the previous call does not carry over; null brings back the default image
        // upload.
        web.uploadMultipleFile(new ArrayList<>(two.subList(0, 1)), 1);
        assertTrue(value(waitForCallback(web, "u4")).matches("upload-\\d\\.jpg"));

        // Six requests in all: two, two, one and one, matching the files sent in each call.
        assertEquals(Arrays.asList(
                "POST oa.workhub.example/api/public/upload-img.do", "POST oa.workhub.example/api/public/upload-img.do",
                "POST prj.workhub.example/api/v1/finance/bizInvoiceInput/uploadInvoice", "POST prj.workhub.example/api/v1/finance/bizInvoiceInput/uploadInvoice",
                "POST prj.workhub.example/api/v1/doc/upload", "POST oa.workhub.example/api/public/upload-img.do"), uploads());

        // nothing picked: no upload, a toast
        web.uploadMultipleFile(new ArrayList<>(), 1);
        assertEquals("资源获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAndTreeSelectAnswers() {
        // One screen, so each step reads the latest page URL.
        WebViewActivity activity = open("PROJECT", "/project/list", "项目列表");
        JavascriptInterface js = bridge(activity);

        // multiple: the pre-checked ids stay, a click toggles, confirm answers the JSON list
        js.select("人员", "[{\"id\":\"a\",\"name\":\"甲\"},{\"id\":\"b\",\"name\":\"乙\"},{\"id\":\"c\",\"name\":\"丙\"}]", "[\"a\",\"b\"]", true, "m1");
        Dialog selector = dialog();
        RecyclerView list = selector.findViewById(R.id.recycler_view_selector);
        row(list, 0).performClick();
        row(list, 2).performClick();
        selector.findViewById(R.id.btn_confirm).performClick();
        assertEquals("javascript:NativeUtil.NativeCallback('m1','[\\\"b\\\",\\\"c\\\"]')", page(activity));

        // tree: a parent only opens when parents are not selectable; a leaf answers itself
        js.treeSelect("[{\"id\":\"d1\",\"name\":\"总部\",\"children\":[{\"id\":\"d2\",\"name\":\"财务部\"}]}]", false, "t1");
        RecyclerView tree = dialog().findViewById(R.id.recycler_view_tree);
        assertEquals(1, tree.getAdapter().getItemCount());
        row(tree, 0).performClick();
        assertEquals(2, tree.getAdapter().getItemCount());
        row(tree, 1).performClick();
        assertEquals("javascript:NativeUtil.NativeCallback('t1','{\\\"id\\\":\\\"d2\\\",\\\"name\\\":\\\"财务部\\\"}')", page(activity));

        // With parents selectable, tapping the parent answers it at once, children included.
        js.treeSelect("[{\"id\":\"d1\",\"name\":\"总部\",\"children\":[{\"id\":\"d2\",\"name\":\"财务部\"}]}]", true, "t2");
        tree = dialog().findViewById(R.id.recycler_view_tree);
        row(tree, 0).performClick();
        assertTrue(page(activity).startsWith("javascript:NativeUtil.NativeCallback('t2','{\\\"children\\\""));
    }

    /** A row of a list after a layout pass, as the screen shows it. */
    private static View row(RecyclerView list, int position) {
        // Idle first so pending adapter updates apply; a fixed 480x1600 measure and layout then
        // binds view holders, which findViewHolderForAdapterPosition needs, so rows beyond that
        // height would not be found.
        TestApp.waitFor(() -> true);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String messageOf(Dialog dialog) {
        // android.R.id.message is where an AlertDialog shows its message; a dialog without that
        // view gives null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
