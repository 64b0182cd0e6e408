/*
 * Tests standalone screens: ScannerActivity is fed decoded text through ZXingView.onDecoded and
 * checked for the request it sends, the toast it shows and the web view it opens; ExpiredActivity
 * dials and closes; Main2Activity prints last-known and live locations from ShadowLocationManager;
 * DatabaseHelper adds, queries, updates and deletes the login history. setUp resets StubServer and
 * clears the ParamsUtils singleton, which the scanner fills with JSON for the web view, so no test
 * sees another's values.
 */
package com.dorleria.jgapp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSONObject;
import com.dorleria.jgapp.database.DatabaseHelper;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.ExpiredActivity;
import com.dorleria.jgapp.ui.activity.Main2Activity;
import com.dorleria.jgapp.ui.activity.ScannerActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.util.ParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner, the expired notice, the location test screen and the login history. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        ParamsUtils.getInstance().setParams(null);
    }

    /**
     * Registers a back camera at id 0 so the scanner can open one; ShadowCamera's list is static,
     * hence the clear before the no-camera case.
     */
    private ScannerActivity openScanner(boolean withCamera) {
        if (withCamera) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
        }
        return Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    @Test
    public void scannedOfficeCodeOpensItsFormInTheWebView() {
        ScannerActivity scanner = openScanner(true);
        ZXingView view = scanner.findViewById(R.id.zxing_view);
        // true means the text was taken for handling; the form key and id from its path reappear
        // in the params below.
        assertTrue(view.onDecoded("http://oa.office.example/scan/Personnel_Leave/lv1001"));

        // The web view starts only after the server answers, so it is awaited.
        Intent web = TestApp.waitForStarted(scanner, WebViewActivity.class);
        assertEquals("请假条", web.getStringExtra("title"));
        JSONObject params = JSONObject.parseObject(ParamsUtils.getInstance().getParams());
        assertEquals("Personnel_Leave", params.getString("formKey"));
        assertEquals("SEARCH", params.getString("processType"));
        assertEquals("workflow/form/detail", params.getString("url"));
        assertEquals("lv1001", params.getJSONObject("data").getString("id"));
        // On success the scanner closes itself.
        assertTrue(scanner.isFinishing());
        // Requests are logged as the method followed by host and path.
        assertTrue(StubServer.requests().contains("GET oa.office.example/scan/Personnel_Leave/lv1001"));
    }

    @Test
    public void codeOfAnotherHostThatNamesTheOfficeDomainIsNotSent() {
        ZXingView view = openScanner(true).findViewById(R.id.zxing_view);
        // Only the host counts: the office domain inside another host's query string is not
        // enough, so nothing is sent.
        assertTrue(view.onDecoded("https://example.com/share?from=oa.office.example"));
        TestApp.waitFor(() -> "无法对该二维码做相应的处理".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubServer.requests().isEmpty());
    }

    @Test
    public void scannerOtherCodesUnsupportedActionsAndCameraError() {
        ScannerActivity scanner = openScanner(true);
        ZXingView view = scanner.findViewById(R.id.zxing_view);

        // not an office code: nothing is asked, and scanning goes on
        view.onDecoded("https://example.com/x");
        TestApp.waitFor(() -> "无法对该二维码做相应的处理".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubServer.requests().isEmpty());

        // a code whose action this version does not handle: toast, no screen, scanning again
        assertTrue(view.onDecoded("http://oa.office.example/scan/asset/A-0007"));
        TestApp.waitFor(() -> "当前版本不支持此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
        // Polled until onDecoded returns true again, which shows that scanning resumed after the
        // previous code; this code brings the expired-code toast.
        TestApp.waitFor(() -> view.onDecoded("http://oa.office.example/scan/none"));
        TestApp.waitFor(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));

        // no camera on the device
        ShadowCamera.clearCameraInfo();
        openScanner(false);
        assertEquals("打开相机出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredNoticeCallsTheNumberAndCloses() {
        ExpiredActivity expired = Robolectric.buildActivity(ExpiredActivity.class).setup().get();
        expired.findViewById(R.id.btn_call_phone).performClick();
        Intent dial = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000123456", dial.getDataString());
        // Dialing leaves the notice open; only the close button finishes it.
        assertFalse(expired.isFinishing());
        expired.findViewById(R.id.btn_close).performClick();
        assertTrue(expired.isFinishing());
    }

    /**
     * A GPS fix with 8 m accuracy and the given time, matching what the screen prints.
     */
    private static Location fix(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8f);
        l.setTime(time);
        return l;
    }

    @Test
    public void main2ShowsLastKnownAndLiveWgs84Values() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the enabled provider are set before the screen is built, so its first
        // status already reads as enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setLocationEnabled(true);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(28.676493, 115.892151, System.currentTimeMillis()));

        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class).setup().get();
        TextView status = screen.findViewById(R.id.tv_status);
        TextView info = screen.findViewById(R.id.tv_location_info);
        assertEquals("状态: 定位服务已开启", status.getText().toString());

        // Reads the last known fix; latitude, longitude and the 8.0 m accuracy are printed.
        screen.findViewById(R.id.btn_get_location).performClick();
        assertTrue(info.getText().toString().contains("纬度: 28.676493\n经度: 115.892151\n精度: 8.0米"));
        assertEquals("状态: 获取最后一次位置成功", status.getText().toString());

        screen.findViewById(R.id.btn_start_updates).performClick();
        // Delivered to the listener that start registered; the later time makes it a newer fix
        // than the last known one.
        slm.simulateLocation(fix(28.68, 115.9, System.currentTimeMillis() + 6000));
        TestApp.waitFor(() -> info.getText().toString().contains("纬度: 28.68\n经度: 115.9\n"));
        assertEquals("状态: 实时定位中...", status.getText().toString());

        screen.findViewById(R.id.btn_stop_updates).performClick();
        assertEquals("状态: 已停止定位", status.getText().toString());
        // After stop a new fix no longer reaches the screen, so its latitude never appears.
        slm.simulateLocation(fix(30.0, 120.0, System.currentTimeMillis() + 12000));
        TestApp.waitFor(() -> true);
        assertFalse(info.getText().toString().contains("纬度: 30.0"));
    }

    @Test
    public void loginHistoryAddQueryUpdateDelete() throws Exception {
        // Clears the static singleton by reflection so getInstance builds a helper on this test's
        // application instead of reusing one from an earlier test.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());

        // insertUser returns the new row id, above 0 on success.
        assertTrue(db.insertUser("华东科技", "zhangsan", "pw1", 1) > 0);
        db.insertUser("华东科技", "lisi", "pw2", 0);
        db.insertUser("西部建设", "wangwu", "pw3", 1);
        assertEquals(2, db.getOrgs().size()); // each organisation once
        List<Map<String, String>> users = db.getUsers("华东科技");
        assertEquals(2, users.size());
        assertEquals("6e6c56406d6c77fde600e84b8c9370b1", users.get(0).get("password")); // md5, as login sends it
        assertTrue(db.isExist("华东科技", "lisi"));
        // isExist matches organisation and user together, so the same user under another
        // organisation is not found.
        assertFalse(db.isExist("西部建设", "lisi"));

        // Returns the number of rows changed; the new password is stored hashed too and the
        // remember flag comes back as text.
        assertEquals(1, db.updateUser("华东科技", "zhangsan", "pw9", 0));
        for (Map<String, String> u : db.getUsers("华东科技")) {
            if ("zhangsan".equals(u.get("userName"))) {
                assertEquals("15c3590312fb497ec0e1af126084b20e", u.get("password"));
                assertEquals("0", u.get("rmbPassword"));
            }
        }
        // An unknown user changes no rows.
        assertEquals(0, db.updateUser("华东科技", "nobody", "x", 0));

        assertTrue(db.deleteUser("华东科技", "lisi"));
        assertFalse(db.isExist("华东科技", "lisi"));
        // Deleting an organisation removes all its users and leaves the other organisation's
        // entries alone.
        assertTrue(db.deleteOrg("华东科技"));
        assertTrue(db.getUsers("华东科技").isEmpty());
        assertEquals(1, db.getUsers("西部建设").size());
    }
}
