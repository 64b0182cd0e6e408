/*
 * Robolectric tests of the account area: the Mine tab (profile, avatar upload, server cache,
 * feedback, logout, about, updates), settings, password change and reset, and the multi-account
 * list. setUp clears FileProvider's cached roots, points external storage at the Download folder's
 * parent, and starts and resets StubServer. Most tests then log in through TestApp and drive
 * screens by clicking views and tapping the newest AlertDialog. They feed activity results back by
 * hand. Checks cover the "data" preferences, toasts, dialogs and started intents, and
 * TestApp.waitFor polls until asynchronous work has landed.
 */
package com.dorleria.jgapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorleria.jgapp.entity.MultiUserInfo;
import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.AboutUsActivity;
import com.dorleria.jgapp.ui.activity.LoginActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.ModifyPasswordActivity;
import com.dorleria.jgapp.ui.activity.MultiAddUsActivity;
import com.dorleria.jgapp.ui.activity.MultiUsActivity;
import com.dorleria.jgapp.ui.activity.NoDisturbActivity;
import com.dorleria.jgapp.ui.activity.ResetPasswordActivity;
import com.dorleria.jgapp.ui.activity.SettingActivity;
import com.dorleria.jgapp.ui.activity.TextActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.widget.MyAlertDialog;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.settings.SettingsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;
    private SharedPreferences data;
    /**
     * Set only by mine(); tests that log in another way leave it null.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it resolved once per process; each test has its own storage folders
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // as on a device, the shared storage holds the public Download folder the app keeps its files in
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        // The same folder becomes the storage root and a registered external dir, so paths built
        // from either API fall in one tree.
        ShadowEnvironment.setExternalStorageDirectory(shared.toPath());
        ShadowEnvironment.addExternalDir(shared.getPath());
        StubServer.start();
        // reset() puts StubServer back to its initial data, so logins with the original password
        // still work after another test changed or reset it.
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // The "data" preferences hold the auth_* and last_org_name keys that the tests assert on.
        data = app.getSharedPreferences("data", 0);
    }

    /** Logs in as 华东科技/zhangsan and opens the Mine tab. */
    private Fragment mine() {
        // Kept in the field so the result helpers and waits can reach the activity that owns the
        // fragment.
        main = TestApp.login("华东科技", "zhangsan", "123456");
        ((RadioButton) main.findViewById(R.id.rb_tab_mine)).setChecked(true);
        // The tab's fragment is attached asynchronously after the radio button is checked, so it
        // is polled for by tag.
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("frag_3") != null);
        return main.getSupportFragmentManager().findFragmentByTag("frag_3");
    }

    private void click(Fragment mine, int id) {
        TestApp.passClickGuard();
        mine.getView().findViewById(id).performClick();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric only records starts, so this waits for the intent sent from the given
        // activity and then builds and sets up the target with it.
        return Robolectric.buildActivity(type, TestApp.waitForStarted(from, type)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a button of the latest AlertDialog; its listener runs once the main looper idles. */
    private static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started for a result with this action (other starts are skipped). */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, String action) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        TestApp.waitFor(() -> {
            // Drains the queue of recorded starts-for-result: entries that don't match are
            // consumed and dropped, and each poll goes on where the last stopped. A start matches
            // on its action or, for explicit intents, on its component class name.
            while ((found[0] = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (action.equals(found[0].intent.getAction()) || action.equals(found[0].intent.getComponent() == null
                        ? null : found[0].intent.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        // Holds the matching request once waitFor has returned.
        return found[0];
    }

    private static File png(File file) throws Exception {
        // Creates missing parent folders first, since the crop output path chosen by the app may
        // not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void mineShowsTheProfileAndUploadsANewAvatar() throws Exception {
        Fragment mine = mine();
        assertEquals("张三", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("工程师", ((TextView) mine.getView().findViewById(R.id.tv_position)).getText().toString());
        // Granted before the first tap so the choices below lead straight to the camera and
        // gallery starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(mine, R.id.image_avatar);
        tap(DialogInterface.BUTTON_POSITIVE); // 拍照
        // The capture request must name an output Uri for the photo.
        assertTrue(startedForResult(main, MediaStore.ACTION_IMAGE_CAPTURE).intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        click(mine, R.id.image_avatar);
        tap(DialogInterface.BUTTON_NEGATIVE); // 相册
        ShadowActivity shadow = shadowOf(main);
        Intent pick = startedForResult(main, Intent.ACTION_GET_CONTENT).intent;
        // Returns a real PNG as a file Uri from the gallery, which leads the app on to request a
        // crop.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(app.getFilesDir(), "pick.png")))));
        Intent crop = startedForResult(main, "com.android.camera.action.CROP").intent;
        // No crop app runs, so the image is written to the output Uri the app asked the crop to
        // fill.
        png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Captured before the crop result so the wait below can see the change that the upload
        // makes.
        String before = data.getString("auth_avatar", null);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestApp.waitFor(() -> !data.getString("auth_avatar", "").equals(before));
        assertTrue(data.getString("auth_avatar", "").startsWith("https://api.workhub.example/1.0/public/show-img/"));
    }

    @Test
    public void mineClearsTheServerCacheOpensFeedbackAndLogsOut() {
        Fragment mine = mine();
        click(mine, R.id.layout_clean_cache);
        tap(DialogInterface.BUTTON_POSITIVE);
        // The toast only appears after the server answers, so it is polled for.
        TestApp.waitFor(() -> "服务器缓存已清空".equals(ShadowToast.getTextOfLatestToast()));
        // requests() lists what StubServer received; the cache-clean call must be among them.
        assertTrue(StubServer.requests().toString().contains("clean"));

        click(mine, R.id.layout_feedback);
        Intent feedback = TestApp.waitForStarted(main, WebViewActivity.class);
        assertEquals("意见反馈", feedback.getStringExtra("title"));
        // The feedback page gets its parameters through the shared ParamsUtils holder; the JSON
        // must carry moduleType 6.
        assertTrue(ParamsUtils.getInstance().getParams().contains("\"moduleType\":6"));

        click(mine, R.id.btn_logout);
        tap(DialogInterface.BUTTON_POSITIVE);
        // Checked right after the confirm tap: the logged-in flag is false and the token removed
        // before LoginActivity is awaited.
        assertFalse(data.getBoolean("auth_logined", false));
        assertNull(data.getString("auth_token", null));
        TestApp.waitForStarted(main, LoginActivity.class);
    }

    @Test
    public void aboutShowsVersionsChangelogAndAgreement() throws Exception {
        Fragment mine = mine();
        // Written before About opens; its version field then appears as the web version, 12.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "app-version.json"))) {
            out.write("{\"version\": 12}".getBytes());
        }
        click(mine, R.id.layout_about_us);
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertEquals("云建管 3.8.15", text(about, R.id.tv_version));
        assertEquals("网页版本 12", text(about, R.id.tv_webview_version));
        assertTrue(text(about, R.id.tv_version_changelog).startsWith("3.8.15"));
        about.findViewById(R.id.tv_protocol).performClick();
        TextActivity agreement = next(about, TextActivity.class);
        assertEquals("用户协议", text(agreement, R.id.tv_title));
    }

    @Test
    public void updateDownloadsTheNewVersionAndHandsItToTheInstaller() {
        Fragment mine = mine();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The device's package parser would read the same package and certificate from the download.
        Signature[] signatures = {new Signature("3082")};
        // The installed package and the downloaded archive report the same package name and
        // signatures, so any comparison between them agrees.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        // Archive info is keyed by the path that update.apk is downloaded to.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(AppUtils.getApkPath("update.apk"), archive);

        click(mine, R.id.layout_upgrade);
        // The dialog only appears after the server's version answer, so it is polled for.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().startsWith("发现新版本 3.9.0 , 是否更新?"));
        assertEquals("下次再说", ((TextView) dialog.findViewById(R.id.btn_negative)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        Intent[] install = new Intent[1];
        // Polls the application's started activities until a VIEW intent appears; starts in
        // between are consumed and skipped.
        TestApp.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download must have left a non-empty file at the update path.
        assertTrue(new File(AppUtils.getApkPath("update.apk")).length() > 0);
        // After the hand-off to the installer, the main activity is finishing.
        assertTrue(main.isFinishing());
    }

    /** The server compares the running build's versionCode: up to date, optional update, forced update. */
    @Test
    public void versionCheckFollowsTheRunningVersionCode() {
        Fragment mine = mine();
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The running versionCode is changed in place; 390000 gets the up-to-date toast.
        self.versionCode = 390000;
        click(mine, R.id.layout_upgrade);
        TestApp.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // 299999 gets the forced-update dialog: the negative button is gone and the dialog can't
        // be cancelled.
        self.versionCode = 299999;
        click(mine, R.id.layout_upgrade);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("需要强制升级"));
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void settingsSwitchNoticesSetTheQuietPeriodAndClearHistory() {
        Fragment mine = mine();
        click(mine, R.id.layout_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        // Account switching is hidden for this tenant; settingsSwitchUserInADemoTenant covers the
        // visible case.
        assertEquals(android.view.View.GONE, setting.findViewById(R.id.layout_switch_user).getVisibility());

        // Each toggle is read before its click and polled until it flips, so the test passes from
        // either starting state.
        boolean notice = UserPreferences.getNotificationToggle();
        setting.findViewById(R.id.switch_nim_message_notice).performClick();
        TestApp.waitFor(() -> UserPreferences.getNotificationToggle() != notice);
        boolean multiport = NIMClient.getService(SettingsService.class).isMultiportPushOpen();
        setting.findViewById(R.id.switch_nim_multiport_notice).performClick();
        TestApp.waitFor(() -> NIMClient.getService(SettingsService.class).isMultiportPushOpen() != multiport);

        setting.findViewById(R.id.layout_nim_message_mute).performClick();
        // NoDisturbActivity is started for a result by explicit component, so it is matched by
        // class name.
        ShadowActivity.IntentForResult request = startedForResult(setting, NoDisturbActivity.class.getName());
        NoDisturbActivity quiet = Robolectric.buildActivity(NoDisturbActivity.class, request.intent).setup().get();
        quiet.findViewById(R.id.switch_no_disturb).performClick();
        // The back press finishes it; its recorded result code and intent are then handed to
        // settings by hand.
        quiet.onBackPressed();
        shadowOf(setting).receiveResult(request.intent, shadowOf(quiet).getResultCode(), shadowOf(quiet).getResultIntent());
        // Turning quiet time on without touching the times shows the period 22:00 to 08:00 and
        // sets downTimeToggle.
        assertEquals("22:00到08:00", text(setting, R.id.tv_nim_message_mute_period));
        assertTrue(UserPreferences.getStatusConfig().downTimeToggle);

        setting.findViewById(R.id.layout_clear_all_message_history).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        // Checked without waiting, so the toast must already be shown when the confirm listener
        // has run.
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
    }

    /** Only the two demo tenants the code names offer switching between the person's accounts. */
    @Test
    public void settingsSwitchUserInADemoTenant() {
        TestApp.login("演示企业", "demo", "123456");
        // Built without an intent; it reads the session that the login above stored.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_switch_user).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        android.widget.ListView users = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the account list is the one to switch to; its label must match the settings
        // text checked afterwards.
        assertEquals("演示员(演示测试)", users.getAdapter().getItem(1));
        users.performItemClick(null, 1, 1);
        // The switch is done once the stored tenant id becomes that account's.
        TestApp.waitFor(() -> "467681936937435136".equals(data.getString("auth_tenant_id", null)));
        assertEquals("演示员(演示测试)", text(setting, R.id.tv_user));
        assertMainRebuildsOnReturn();
    }

    /** Back on the main screen after an account switch, it rebuilds its tabs for the new account. */
    private void assertMainRebuildsOnReturn() {
        // A switch sets the change-login flag. A MainActivity created now clears it, finishes, and
        // starts a fresh MainActivity.
        assertTrue(ParamsUtils.getInstance().isChangeLogin());
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(back.isFinishing());
        assertFalse(ParamsUtils.getInstance().isChangeLogin());
        TestApp.waitForStarted(back, MainActivity.class);
    }

    @Test
    public void modifyPasswordLogsOutAndTheNewPasswordWorks() {
        Fragment mine = mine();
        click(mine, R.id.layout_modify_password);
        ModifyPasswordActivity modify = next(main, ModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.et_old_password)).setText("123456");
        ((EditText) modify.findViewById(R.id.et_new_password)).setText("654321");
        ((EditText) modify.findViewById(R.id.et_confirm_password)).setText("654321");
        // On success the app returns to login with the logged-in flag cleared; the login with the
        // new password shows the server kept it.
        modify.findViewById(R.id.btn_ok).performClick();
        TestApp.waitForStarted(modify, LoginActivity.class);
        assertFalse(data.getBoolean("auth_logined", false));
        TestApp.login("华东科技", "zhangsan", "654321");
    }

    @Test
    public void resetPasswordSendsACodeCountsDownAndResets() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        String[][] fields = {{"华东科技", "zhangsan", "张三", "13800000001"}};
        int[] ids = {R.id.edit_view_account_name, R.id.edit_view_login_name, R.id.edit_view_username, R.id.edit_view_phone_number};
        // Each field is a compound view whose inner et_edit_content holds the text; fields[0][i]
        // lines up with ids[i].
        for (int i = 0; i < ids.length; i++) {
            ((EditText) reset.findViewById(ids[i]).findViewById(R.id.et_edit_content)).setText(fields[0][i]);
        }
        TextView captcha = reset.findViewById(R.id.edit_view_phone_number).findViewById(R.id.tv_captcha);
        captcha.performClick();
        // The captcha button is disabled once the code request succeeds, which starts the
        // countdown.
        TestApp.waitFor(() -> !captcha.isEnabled());
        // Moves the main looper clock three seconds ahead; the label must then read a value in the
        // fifties followed by " s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(captcha.getText().toString().matches("5\\d s"));
        ((EditText) reset.findViewById(R.id.edit_view_captcha).findViewById(R.id.et_edit_content)).setText(StubServer.smsCode("13800000001"));
        reset.findViewById(R.id.btn_confirm).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog reports the new password, which the login below uses.
        assertTrue(message.getText().toString().startsWith("重置密码成功,密码为: 111111"));
        TestApp.login("华东科技", "zhangsan", "111111");
    }

    private static RecyclerView laidOut(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_user);
        // Measures and lays out the list at 1000x2000 px so view holders exist for its first rows.
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    @Test
    public void multiAccountAddsSwitchesAndDeletes() {
        Fragment mine = mine();
        click(mine, R.id.layout_multi_user);
        MultiUsActivity list = next(main, MultiUsActivity.class);
        list.findViewById(R.id.btn_right).performClick();
        // btn_right starts the add screen for a result.
        ShadowActivity.IntentForResult request = startedForResult(list, MultiAddUsActivity.class.getName());
        MultiAddUsActivity add = Robolectric.buildActivity(MultiAddUsActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.et_org_name)).setText("蓝海建设");
        ((EditText) add.findViewById(R.id.et_user_name)).setText("zhangsan");
        ((EditText) add.findViewById(R.id.et_password)).setText("888888");
        add.findViewById(R.id.btn_login).performClick();
        // The add screen finishes itself after its login succeeds, and its result is then
        // delivered by hand.
        TestApp.waitFor(add::isFinishing);
        shadowOf(list).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Two entries: the account logged in through mine() and the one just added.
        assertEquals(2, AppUtils.getMultiUser(app).size());
        RecyclerView rv = laidOut(list);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("蓝海建设（zhangsan）", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_org_user_name)).getText().toString());

        // Tapping a row that isn't in use asks to switch; confirming finishes the list and stores
        // that account's tenant and org name.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick(); // switch
        tap(DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(list::isFinishing);
        assertEquals("t2", data.getString("auth_tenant_id", null));
        assertEquals("蓝海建设", data.getString("last_org_name", null));
        assertMainRebuildsOnReturn();

        // A fresh list is built after the switch; row 0, the first account, is no longer in use,
        // so a long press offers to delete it.
        MultiUsActivity again = Robolectric.buildActivity(MultiUsActivity.class).setup().get();
        laidOut(again).findViewHolderForAdapterPosition(0).itemView.performLongClick(); // delete 华东科技
        tap(DialogInterface.BUTTON_POSITIVE);
        List<MultiUserInfo> users = AppUtils.getMultiUser(app);
        assertEquals(1, users.size());
        assertEquals("蓝海建设", users.get(0).getOrgName());
    }

    /** One entry per org and user; the account in use can be neither switched to nor deleted; adding an existing one is refused. */
    @Test
    public void multiUserListKeepsOneEntryPerAccountAndProtectsTheCurrentOne() {
        AppUtils.markUser(app, "华东科技", "zhangsan");
        // Three saves for two org/user pairs; the repeated pair keeps its place and its first
        // password, p1.
        AppUtils.multiUser(app, "华东科技", "zhangsan", "p1");
        AppUtils.multiUser(app, "华东科技", "zhangsan", "p2");
        AppUtils.multiUser(app, "华东科技", "lisi", "p3");
        List<MultiUserInfo> users = AppUtils.getMultiUser(app);
        assertEquals(2, users.size());
        assertEquals("p1", users.get(0).getEnPassword());

        MultiUsActivity list = Robolectric.buildActivity(MultiUsActivity.class).setup().get();
        RecyclerView rv = laidOut(list);
        TextView using = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_using);
        assertEquals(android.view.View.VISIBLE, using.getVisibility());
        // Neither a click nor a long press on the row in use opens a dialog, so the latest dialog
        // is unchanged.
        Dialog before = ShadowDialog.getLatestDialog();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        MultiAddUsActivity add = Robolectric.buildActivity(MultiAddUsActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_org_name)).setText("华东科技");
        ((EditText) add.findViewById(R.id.et_user_name)).setText("lisi");
        ((EditText) add.findViewById(R.id.et_password)).setText("123456");
        add.findViewById(R.id.btn_login).performClick();
        // The refusal is shown at once and the add screen sets no OK result.
        assertEquals("此账号已存在", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** A long press on another account offers its deletion only, with no switch on release. */
    @Test
    public void longPressOnAnotherAccountOnlyOffersItsDeletion() {
        AppUtils.markUser(app, "华东科技", "zhangsan");
        AppUtils.multiUser(app, "华东科技", "zhangsan", "p1");
        AppUtils.multiUser(app, "华东科技", "lisi", "p3");
        // Row 1 is the second account saved above, not the one in use.
        android.view.View row = laidOut(Robolectric.buildActivity(MultiUsActivity.class).setup().get()).findViewHolderForAdapterPosition(1).itemView;
        TestApp.longPress(row);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("确认删除账号：华东科技(lisi)？", message.getText().toString());
    }
}
