/*
 * Static helpers shared across the app, most of them reading or writing the private "data"
 * SharedPreferences file: typed get/put pairs, the login session keys, remembered accounts and
 * per-user keys. Other groups build signed URLs and JSON parameter strings, resolve storage
 * directories and file sizes, launch the package installer for an APK, and throttle repeated
 * clicks or back presses through two static timestamps. login and logout must agree on the same
 * set of auth_ keys; logout clears them and, unless switching users, also signs out of the IM
 * service and opens the login screen.
 */
package com.dorleria.jgapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.dorleria.jgapp.MetaConfig;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.MultiUserInfo;
import com.dorleria.jgapp.nim.login.LogoutHelper;
import com.dorleria.jgapp.ui.activity.LoginActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Time in ms of the last click accepted by isFastDoubleClick; being static, it is shared by
     * every caller in the process.
     */
    private static long lastClickTime;
    public static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Separate timestamp for back presses, so clicks and back presses never reset each other's
     * window.
     */
    private static long lastBackPressedTime;
    public static final int MIN_BACK_PRESSED_DELAY_TIME = 1000;

    /**
     * Every put method writes to the same private "data" file with commit, which writes
     * synchronously and blocks the calling thread until done; each get method returns its default
     * when the key is absent.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * Id used to prefix keys in the _multi variants; an empty string is returned when none is
     * stored.
     */
    public static String getMultiUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString("uc_user_id", "");
    }

    /**
     * Stores under "<uc_user_id>_<key>", so for id 42 and key theme the key is 42_theme; each user
     * keeps a separate value, and getString_multi finds it only while the same id is stored.
     */
    public static void putString_multi(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(getMultiUserId(context) + "_" + key, value);
        editor.commit();
    }

    public static String getString_multi(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString(getMultiUserId(context) + "_" + key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * Copies the server login map into auth_ prefixed keys in one commit and sets auth_logined;
     * logout removes these same keys, so a key added here must also be removed there.
     */
    public static void login(Context context, Map<String, String> data) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("auth_last_update_time", data.get("lastUpdateTime"));
        editor.putString("auth_avatar", data.get("imgUrl"));
        editor.putString("auth_user_id", data.get("userId"));
        editor.putString("auth_user_name", data.get("userName"));
        editor.putString("auth_name", data.get("name"));
        editor.putString("auth_position", data.get("position"));
        editor.putString("auth_org", data.get("accountFullName"));
        editor.putBoolean("auth_logined", true);
        editor.putString("auth_token", data.get("token"));
        editor.putString("auth_refresh_token", data.get("refreshToken"));
        editor.putString("auth_tenant_id", data.get("tenantId"));
        editor.commit();
    }

    public static void logout(Context context) {
        logout(context, false, false);
    }

    public static void logoutAndSwitch(Context context) {
        logout(context, false, true);
    }

    /**
     * Local session data is cleared first in one commit; with isUserSwitch true the IM sign-out
     * and the login screen are skipped. isTokenExpiredLogout is only passed on to LoginActivity.
     */
    public static void logout(Context context, boolean isTokenExpiredLogout, boolean isUserSwitch) {
        // 正在登录时禁止多余的登出操作
        if (ParamsUtils.getInstance().isLoginForeground()) {
            return;
        }

        // Besides the keys login writes, this also drops all_users, account and token; multi_user
        // and the last org and user names are kept, so remembered accounts survive a logout.
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.remove("auth_last_update_time");
        editor.remove("auth_avatar");
        editor.remove("auth_user_id");
        editor.remove("auth_user_name");
        editor.remove("auth_name");
        editor.remove("auth_position");
        editor.remove("auth_org");
        editor.remove("auth_logined");
        editor.remove("auth_token");
        editor.remove("auth_refresh_token");
        editor.remove("auth_tenant_id");
        editor.remove("all_users");
        editor.remove("account");
        editor.remove("token");
        editor.commit();

        //登出
        if (!isUserSwitch) {
            // Order: the local logout helper, then the IM service logout, then the login screen
            // opens.
            LogoutHelper.logout();
            NIMClient.getService(AuthService.class).logout();
            LoginActivity.start(context, isTokenExpiredLogout);
        }
    }

    /**
     * 标记上次的登录信息
     */
    public static void markUser(Context context, String orgName, String userName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        // Read back by getLastOrgName and getLastUserName, which return an empty string when
        // nothing was marked.
        editor.putString("last_org_name", orgName);
        editor.putString("last_user_name", userName);
        editor.commit();
    }

    /**
     * 获取上次登录org
     */
    public static String getLastOrgName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString("last_org_name", "");
    }

    /**
     * 获取上次登录user
     */
    public static String getLastUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString("last_user_name", "");
    }

    /**
     * 多用户信息存储
     */
    public static void multiUser(Context context, String orgName, String userName, String enPassword) {
        // A null list means nothing was ever stored, so a new single-entry list is saved.
        // Otherwise entries are matched on both org and user name; a match leaves the list,
        // including the stored password, unchanged and nothing is written.
        List<MultiUserInfo> multiUserInfos = getMultiUser(context);
        boolean isSave = false;
        if (multiUserInfos == null) {
            multiUserInfos = new ArrayList<>();
            multiUserInfos.add(new MultiUserInfo(orgName, userName, enPassword));
            isSave = true;
        } else {
            for (int i = 0; i < multiUserInfos.size(); i++) {
                if (multiUserInfos.get(i).getOrgName().equals(orgName) && multiUserInfos.get(i).getUserName().equals(userName)) {
                    break;
                }
                // Reached only at the last index with no match yet; after the append the list is
                // one longer, the loop checks the new entry, finds it equal and breaks.
                if (i == multiUserInfos.size() - 1) {
                    // 未找到相同用户时追加
                    multiUserInfos.add(new MultiUserInfo(orgName, userName, enPassword));
                    isSave = true;
                }
            }
        }

        // saveOrUpdate
        if (isSave) {
            multiUser(context, multiUserInfos);
        }
    }

    public static void multiUser(Context context, List<MultiUserInfo> multiUserInfos) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        // Overwrites the whole stored list as one JSON string, so callers pass the complete list,
        // not just the changes.
        editor.putString("multi_user", GsonUtils.toJson(multiUserInfos));
        editor.commit();
    }

    /**
     * 获取多用户列表
     */
    public static List<MultiUserInfo> getMultiUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String result = sp.getString("multi_user", "");
        // Returns null rather than an empty list when nothing is stored, so callers must check for
        // null.
        if (StringUtils.isEmpty(result)) {
            return null;
        } else {
            TypeToken<List<MultiUserInfo>> typeToken = new TypeToken<List<MultiUserInfo>>() {
            };
            return GsonUtils.fromJson(result, typeToken.getType());
        }
    }

    /**
     * 获取用户基础信息
     */
    public static Map<String, String> getUserInfo(Context context) {
        // Missing values come back as empty strings; no tokens are included.
        Map<String, String> userInfoMap = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        userInfoMap.put("userId", sp.getString("auth_user_id", ""));
        userInfoMap.put("userName", sp.getString("auth_user_name", ""));
        userInfoMap.put("name", sp.getString("auth_name", ""));
        userInfoMap.put("position", sp.getString("auth_position", ""));
        userInfoMap.put("imgUrl", sp.getString("auth_avatar", ""));
        userInfoMap.put("tenantId", sp.getString("auth_tenant_id", ""));
        return userInfoMap;
    }

    public static String wrapParams(Context context, String url) {
        long timestamp = System.currentTimeMillis();
        String userId = AppUtils.getString(context, "auth_user_id", null);
        String lastUpdateTimeStr = AppUtils.getString(context, "auth_last_update_time", null);
        String signature = lastUpdateTimeStr != null ?
                EncryptUtils.encryptSHA1ToString(lastUpdateTimeStr + userId + timestamp) : "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        // A '?' at index 0 counts as no query, since the test is > 0.
        if (url.indexOf("?") > 0) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }
        stringBuilder.append("_uid=").append(userId).append("&").append("_timestamp=").append(timestamp).append("&").
                append("_signature=").append(signature.toLowerCase());
        return stringBuilder.toString();
    }

    /**
     * Same signing as wrapParams, with a fileName parameter placed first and percent-encoded by
     * Uri.encode.
     */
    public static String wrapParamsPreview(Context context, String url, String fileName) {
        long timestamp = System.currentTimeMillis();
        String userId = AppUtils.getString(context, "auth_user_id", null);
        String lastUpdateTimeStr = AppUtils.getString(context, "auth_last_update_time", null);
        String signature = lastUpdateTimeStr != null ?
                EncryptUtils.encryptSHA1ToString(lastUpdateTimeStr + userId + timestamp) : "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        if (url.indexOf("?") > 0) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }
        stringBuilder.append("fileName=").append(Uri.encode(fileName)).append("&");
        stringBuilder.append("_uid=").append(userId).append("&").append("_timestamp=").append(timestamp).append("&").
                append("_signature=").append(signature.toLowerCase());
        return stringBuilder.toString();
    }


    public static int getImageResource(String name) {
        // Names missing from MetaConfig.actionImageMap fall back to ic_common.
        Integer resId = MetaConfig.actionImageMap.get(name);
        if (resId == null) {
            resId = R.drawable.ic_common;
        }
        return resId;
    }

    public static Map<String, List<String>> getPrivilegeMap(Context context) {
        // Parsed once from the bundled asset file and cached in the static
        // MetaConfig.privilegeMap; later calls return the cached map without reading the asset
        // again.
        if (MetaConfig.privilegeMap == null) {
            String json = ResourceUtils.readFromAssets(context, "www/taskType.json");
            MetaConfig.privilegeMap = JsonUtils.parseObject(json, new TypeReference<Map<String, List<String>>>() {
            });
        }
        return MetaConfig.privilegeMap;
    }

    /**
     * 跳转到新界面
     */

    public static void startActivity(Context context, Bundle b, Class goClass) {
        Intent intent = new Intent(context, goClass);
        // Extras are copied only when a bundle is given; the target is started from the passed
        // context as is.
        if (b != null) {
            intent.putExtras(b);
        }
        context.startActivity(intent);
    }

    /**
     * 校验Tag Alias 只能是数字,英文字母,中文和_!@#$&*+=.|
     */
    public static boolean isValidTagAndAlias(String tagAlias) {
        // The anchors and + require at least one character, all from the class, so an empty string
        // fails; the pattern is compiled again on each call.
        Pattern p = Pattern.compile("^[一-龥0-9a-zA-Z_!@#$&*+=.|]+$");
        Matcher m = p.matcher(tagAlias);
        return m.matches();
    }

    public static String getFileDirPath(String subDir) {
        // Uses the external storage root when it is mounted, else the app's internal files
        // directory; on API 30 (R) and later the public Downloads path replaces both.
        String storageRootPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                Environment.getExternalStorageDirectory().getPath() : Utils.getApp().getFilesDir().getPath();

        String parentPath = storageRootPath;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            parentPath = PathUtils.getExternalDownloadsPath();
        }

        // The sub directory is created with its parents when absent, before the path is returned.
        final String path = parentPath + File.separator + "dorleria" + File.separator + subDir;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Only the directory is created here, not the file itself.
     */
    public static String getFileStoragePath(String subDir, String filename) {
        return getFileDirPath(subDir) + File.separator + filename;
    }

    public static String getApkPath(String filename) {
        return getFileStoragePath("apk", filename);
    }

    public static String getAttachmentPath(String filename) {
        return getFileStoragePath("attachment", filename);
    }


    /**
     * Return the size of file.
     *
     * @param file The file.
     * @return the size of file, or "" if it is not a file
     */
    public static String getFileSize(File file) {
        // A -1 from getFileLength marks a missing path or a directory and becomes an empty string.
        long len = getFileLength(file);
        return len == -1 ? "" : byte2FitMemorySize(len);
    }

    /**
     * Byte number to fit memory size.
     * <p>The unit is B, KB, MB or GB, and keep one decimal place.</p>
     *
     * @param byteNum byte number of file.
     * @return the size with unit.
     */
    public static String byte2FitMemorySize(final long byteNum) {
        // Thresholds are 1024, 1024^2 and 1024^3 bytes, each shown with one decimal in the default
        // locale, so the separator may be a comma. Example: 1536 is at least 1024 and below
        // 1048576, so 1536/1024 = 1.5 gives 1.5KB. A negative count returns a message string
        // instead of throwing.
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < 1024) {
            return String.format(Locale.getDefault(), "%.1fB", (double) byteNum);
        } else if (byteNum < 1048576) {
            return String.format(Locale.getDefault(), "%.1fKB", (double) byteNum / 1024);
        } else if (byteNum < 1073741824) {
            return String.format(Locale.getDefault(), "%.1fMB", (double) byteNum / 1048576);
        } else {
            return String.format(Locale.getDefault(), "%.1fGB", (double) byteNum / 1073741824);
        }
    }

    /**
     * Return the length of file.
     *
     * @param file The file.
     * @return the length of file
     */
    public static long getFileLength(final File file) {
        if (!isFile(file)) return -1;
        return file.length();
    }

    /**
     * Return whether it is a file.
     *
     * @param file The file.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isFile(final File file) {
        return file != null && file.exists() && file.isFile();
    }

    public static void installApp(String filePath) {
        // A null or whitespace-only path becomes a null File, and installApp then returns without
        // doing anything.
        installApp(getFileByPath(filePath));
    }

    /**
     * Install the app.
     *
     * @param file The file.
     */
    public static void installApp(final File file) {
        if (!isFileExists(file)) {
            return;
        }
        // Starts from the application context, which is why this overload asks for
        // FLAG_ACTIVITY_NEW_TASK; the Activity overload below starts within the caller's task.
        Utils.getApp().startActivity(getInstallAppIntent(file, true));
    }

    /**
     * Install the app.
     *
     * @param activity    The activity.
     * @param filePath    The path of file.
     * @param requestCode If &gt;= 0, this code will be returned in
     *                    onActivityResult() when the activity exits.
     */
    public static void installApp(Activity activity, String filePath, int requestCode) {
        installApp(activity, getFileByPath(filePath), requestCode);
    }

    /**
     * Install the app.
     *
     * @param activity    The activity.
     * @param file        The file.
     * @param requestCode If &gt;= 0, this code will be returned in
     *                    onActivityResult() when the activity exits.
     */
    public static void installApp(Activity activity, final File file, int requestCode) {
        if (!isFileExists(file)) {
            return;
        }
        // The result comes back to the activity's onActivityResult only when requestCode is 0 or
        // more.
        activity.startActivityForResult(getInstallAppIntent(file), requestCode);
    }

    private static Intent getInstallAppIntent(final File file) {
        return getInstallAppIntent(file, false);
    }

    private static Intent getInstallAppIntent(final File file, final boolean isNewTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        String type = "application/vnd.android.package-archive";
        // Below Android 7.0 (N) a file Uri is passed directly; from N on a content Uri from
        // FileProvider is used, whose authority must equal the one declared for the provider, with
        // read access granted to the installer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(file);
        } else {
            // setFlags replaces all flags, so it must run before FLAG_ACTIVITY_NEW_TASK is added
            // below, or that flag would be wiped.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(Utils.getApp(), "com.dorleria.jgapp.fileProvider", file);
        }
        intent.setDataAndType(data, type);
        return isNewTask ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }

    private static boolean isFileExists(final File file) {
        return file != null && file.exists();
    }

    private static File getFileByPath(final String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    /**
     * True for null, empty and all-whitespace strings alike.
     */
    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 任务列表加载URL拼接的参数
     */
    public static String getWorkProcessParams(String formKey, String id, String operationResult) {
        // The map is serialized to JSON by JsonUtils; processType WORK marks the task-list case,
        // against NEW and SEARCH in the next two methods.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("formKey", formKey);
        paramsMap.put("id", id);
        paramsMap.put("processType", "WORK");
        paramsMap.put("operationResult", operationResult);
        return JsonUtils.toJson(paramsMap);
    }

    /**
     * 新建审批任务URL拼接的参数
     */
    public static String getStartProcessParams(String formKey, String id, String functionId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("formKey", formKey);
        paramsMap.put("id", id);
        // A null functionId is sent as "-1".
        functionId = null != functionId ? functionId : "-1";
        paramsMap.put("functionId", functionId);
        paramsMap.put("processType", "NEW");
        return JsonUtils.toJson(paramsMap);
    }

    /**
     * 任务搜索记录URL拼接的参数
     */
    public static String getSearchProcessParams(String formKey, String url, Map<String, String> params) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("formKey", formKey);
        paramsMap.put("processType", "SEARCH");
        paramsMap.put("url", url);
        // data carries the caller's map as a nested JSON object.
        paramsMap.put("data", params);
        return JsonUtils.toJson(paramsMap);
    }

    public static String getAppModuleParams(int appCode, String structureId) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Keys are left out rather than sent empty: appCode 0 or below drops moduleType and a null
        // structureId drops id, so (3, null) gives an object with only moduleType 3.
        if (appCode > 0) {
            paramsMap.put("moduleType", appCode);
        }
        if (structureId != null) {
            paramsMap.put("id", structureId);
        }
        return JsonUtils.toJson(paramsMap);
    }

    /**
     * 快速点击判断
     *
     * @return true 表示当前是快速点击，否则不是快速点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        // Last accepted click at 1000 ms and a new one at 1300 gives delta 300, under 500, so it
        // is fast and lastClickTime stays 1000; a click at 1600 then has delta 600 and is
        // accepted. The first call sees a large delta from 0 and is accepted, as is a delta of
        // zero or less.
        if (0 < delta && delta < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 快速返回触发判断
     *
     * @return true 表示当前是快速返回，否则不是快速返回
     */
    public static boolean isBackDoublePressed() {
        long time = System.currentTimeMillis();
        long delta = time - lastBackPressedTime;
        // Same scheme as isFastDoubleClick, with a 1000 ms window and its own timestamp.
        if (0 < delta && delta < MIN_BACK_PRESSED_DELAY_TIME) {
            return true;
        }
        lastBackPressedTime = time;
        return false;
    }

    public static String getApprovalStatusColor(String status) {
        // Matches the exact status text; any other value gets the default color, and a null status
        // throws NullPointerException because switch on a String calls its hashCode.
        switch (status) {
            case "已通过":
                return "#33BFA0";
            case "未批准":
                return "#F78043";
            case "待审批":
                return "#2585FE";
            case "已转发":
                return "#FEC965";
            default:
                return "#BDBDBD";
        }

    }
}
