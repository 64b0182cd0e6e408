/*
 * Exercises ApiClient's Retrofit interface, ApiCallback and token handling against StubServer,
 * recording what reaches the callback through Rec. Each test stores tokens in AppUtils, enqueues a
 * call through run, and waits until onFinish has fired. It then checks what reached onSuccess or
 * onFail, the stored tokens, the latest toast and any started activity. StubServer is reset before
 * each test, and its request log shows the method, host and path each call reached. The flag given
 * to Rec picks the success code: calls passing false treat code 1 as success, and calls passing
 * true treat code 0 as success.
 */
package com.dorleria.jgapp.api;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorleria.jgapp.TestApp;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.LoginActivity;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ApiClient + ApiCallback + TokenInterceptor against the server stand-in, reached by the host names the code gives. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    /**
     * Set in setUp; used to read and write preferences and to see which activity was started.
     */
    private Application app;

    /** Records what ApiCallback hands on. */
    static class Rec<T extends Result> extends ApiCallback<T> {
        /**
         * body and failed stay null unless onSuccess or onFail ran, so a null assertion proves
         * that callback was skipped; finished is what run waits on.
         */
        T body;
        String failed;
        boolean finished, successOnMain;

        /**
         * uc is handed unchanged to ApiCallback as its third argument; the tests pass true for
         * user-centre URLs and false for OA paths.
         */
        Rec(boolean uc) {
            super(RuntimeEnvironment.getApplication(), null, uc);
        }

        @Override
        public void onSuccess(Response<T> response) {
            body = response.body();
            // Lets the tests check that answers are delivered on the main looper even though the
            // call was enqueued.
            successOnMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFail(String log) {
            // The base behaviour runs first so its own handling still happens; only then is the
            // message kept.
            super.onFail(log);
            failed = log;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Set after the base onFinish, so run's wait ends only once the base has finished its
            // work.
            finished = true;
        }
    }

    @Before
    public void setUp() {
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // A stored user id that loggedOut later expects to be cleared.
        AppUtils.putString(app, "auth_user_id", "u1");
        // no login screen in front (an earlier test may have left one resumed), so logout runs
        ParamsUtils.getInstance().setLoginForeground(false);
    }

    private static ApiStores api() {
        return ApiClient.retrofit().create(ApiStores.class);
    }

    private static <T extends Result> Rec<T> run(Call<T> call, boolean uc) {
        Rec<T> rec = new Rec<>(uc);
        call.enqueue(rec);
        // The assertions below must see the callback's outcome, so the enqueued call is waited out
        // before returning.
        TestApp.waitFor(() -> rec.finished);
        return rec;
    }

    /**
     * Checks the three signs of a logout: the given toast text, the user id removed from
     * preferences, and LoginActivity as the next started activity.
     */
    private void loggedOut(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getString(app, "auth_user_id", null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void callsReachTheServerByTheirHostNamesAndAnswerOnTheMainThread() {
        AppUtils.putString(app, "auth_token", "tok-zhangsan");
        // OA API: code 1 is success
        Rec<ComplexMapListResult> reminds = run(api().getForComplexList("main/reminds", new HashMap<>()), false);
        assertTrue(reminds.successOnMain);
        assertEquals(3, reminds.body.getData().size());
        // user centre: code 0 is success
        Rec<OAListResult> permissions = run(api().postOAList("https://uc.oa-service.example/admin/roleApp/listPermission", new HashMap<>()), true);
        assertTrue(permissions.successOnMain);
        assertEquals("MANAGE", permissions.body.getResp().get(0).get("source"));
        // Entries read as "METHOD host/path": the relative path was resolved against
        // api.workhub.example/1.0/, while the absolute URL kept its own host.
        assertTrue(StubServer.requests().contains("GET api.workhub.example/1.0/main/reminds"));
        assertTrue(StubServer.requests().contains("POST uc.oa-service.example/admin/roleApp/listPermission"));
    }

    @Test
    public void otherCodesAndHttpErrorsGoToOnFail() {
        AppUtils.putString(app, "auth_token", "tok-zhangsan");
        // OA API code 0: a contact of another organisation
        Rec<CommonMapResult> contact = run(api().get("address-book/get/u5", new HashMap<>()), false);
        assertNull(contact.body);
        assertEquals("联系人不存在", contact.failed);
        // user centre code 1: a wrong password
        Map<String, Object> login = new HashMap<>();
        login.put("tenantName", "华东科技");
        login.put("loginName", "zhangsan");
        login.put("password", "0000");
        assertEquals("用户名或密码错误", run(api().postOA("http://uc.example/login", login), true).failed);
        // HTTP 404
        Rec<CommonResult> missing = run(api().getForSimple("no/such/path", new HashMap<>()), false);
        // The actual message is the assertion text, so a failure shows what onFail received.
        assertTrue(missing.failed, missing.failed.startsWith("response error") && missing.failed.contains("code=404"));
        // None of the three failures touched the stored token.
        assertEquals("tok-zhangsan", AppUtils.getString(app, "auth_token", null));
    }

    @Test
    public void ucCode2LogsOut() {
        // no token stored: the user centre asks for a login
        Rec<OAListResult> rec = run(api().postOAList("https://uc.oa-service.example/admin/roleApp/listPermission", new HashMap<>()), true);
        // Code 2 from the user centre bypasses onFail and triggers a logout instead.
        assertNull(rec.failed);
        loggedOut("请先登录");
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() {
        AppUtils.putString(app, "auth_token", "tok-zhangsan-expired");
        AppUtils.putString(app, "auth_refresh_token", "ref-zhangsan-2");
        Rec<ComplexMapResult> rec = run(api().getForComplex("main/menus", new HashMap<>()), false);
        assertEquals("3", rec.body.getData().get("version"));
        String token = AppUtils.getString(app, "auth_token", null);
        assertNotEquals("tok-zhangsan-expired", token);
        // Both the access token and the refresh token were replaced by the refresh.
        assertNotEquals("ref-zhangsan-2", AppUtils.getString(app, "auth_refresh_token", null));
        assertTrue(StubServer.requests().contains("POST uc.example/getNewToken"));
        // the new token now works on its own
        assertEquals(1, run(api().getForSimple("clean", new HashMap<>()), false).body.getCode());
        assertEquals(token, AppUtils.getString(app, "auth_token", null));
    }

    @Test
    public void expiredTokenWhoseRefreshIsRefusedEndsSilently() {
        // wangwu is locked: the refresh answers code 1, so the -1 answer reaches ApiCallback
        AppUtils.putString(app, "auth_token", "tok-wangwu-expired");
        AppUtils.putString(app, "auth_refresh_token", "ref-wangwu");
        Rec<ComplexMapResult> rec = run(api().getForComplex("main/menus", new HashMap<>()), false);
        assertNull(rec.body);
        assertNull(rec.failed);
        // No logout here: the old token is kept and no login screen is started.
        assertEquals("tok-wangwu-expired", AppUtils.getString(app, "auth_token", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void http401EndsSilentlyToo() {
        Rec<CommonResult> rec = new Rec<>(false);
        // Drives onResponse directly with a null Call and a 401 response, with no server involved;
        // finished set but failed null shows onFinish runs without onFail.
        rec.onResponse(null, Response.error(401, ResponseBody.create(null, "")));
        assertTrue(rec.finished);
        assertNull(rec.failed);
    }

    @Test
    public void unknownRefreshTokenMarksTheAnswerInvalidAndLogsOut() {
        AppUtils.putString(app, "auth_token", "tok-zhangsan-expired");
        AppUtils.putString(app, "auth_refresh_token", "ref-long-gone");
        Rec<ComplexMapResult> rec = run(api().getForComplex("main/menus", new HashMap<>()), false);
        assertNull(rec.body);
        assertNull(rec.failed);
        loggedOut("refreshToken失效, 请重新登录");
    }
}
