/*
 * Checks a server for a newer app version and guides the user through updating. checkVersion sends
 * the app id and the current version code. On a zero response code it reads the attach map, and
 * any result other than the no-new-version constant shows a dialog; for a mandatory update that
 * dialog has no dismiss button. The update button first makes sure storage access is granted,
 * either requesting it or opening the all-files settings page. Then download fetches the APK,
 * hasSameSignature compares its package name and signatures with the running app, and the APK is
 * installed only on a match. The owning PermissionActivity provides the permission checks and the
 * dialog context, and it is finished after an install or after a failed mandatory update.
 */
package com.dorleria.jgapp.util;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CheckVersionResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.ui.activity.PermissionActivity;
import com.dorleria.jgapp.ui.widget.MyAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 升级业务类
 */
public class UpgradeService {
    /**
     * Serves as the context for the request callback, the dialogs and the package lookups, and is
     * finished after a successful install.
     */
    private PermissionActivity mActivity;

    public UpgradeService(PermissionActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 检查版本更新
     */
    public void checkVersion() {
        // Without a handler the caller gets only the dialog, not the result code.
        checkVersion(null);
    }

    /**
     * 检查版本更新
     *
     * @param upgradeHandler 回调
     */
    public void checkVersion(UpgradeHandler upgradeHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "YOUR_APP_ID");
        params.put("versionCode", String.valueOf(com.blankj.utilcode.util.AppUtils.getAppVersionCode()));

        ApiStores iRetrofit = ApiClient.retrofit().create(ApiStores.class);
        Call<CheckVersionResult> call = iRetrofit.checkVersion("http://update.example/app/api/checkVersion.do", params);
        // onResponse is overridden here, so a nonzero code passes the server's info text to onFail
        // and also notifies the handler.
        call.enqueue(new ApiCallback<CheckVersionResult>(mActivity, null) {
            @Override
            public void onResponse(Call<CheckVersionResult> call, Response<CheckVersionResult> response) {
                // A null response or body is dropped silently, and neither the dialog nor the
                // handler is invoked.
                if (response != null && response.body() != null) {
                    if (response.body().getCode() == 0) {
                        onSuccess(response);
                    } else {
                        onFail(response.body().getInfo());

                        if (upgradeHandler != null) {
                            upgradeHandler.onFail();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(Response<CheckVersionResult> response) {
                // The attach values are strings, so result must hold a numeric string or parseInt
                // throws.
                Map<String, String> data = response.body().getAttach();
                int result = Integer.parseInt(data.get("result"));

                // The handler gets the raw result before any dialog appears, whether or not an
                // update exists.
                if (upgradeHandler != null) {
                    upgradeHandler.onSuccess(result);
                }

                // 非 0 表示有新版本, 2 表示需要强制升级
                if (result != Const.NOT_HAVE_NEW_VERSION) {
                    boolean isMustUpdate = false;
                    String versionName = data.get("latestVersionName");
                    String downLoadUrl = data.get("downloadUrl");
                    String modifyContent = data.get("modifyContent");

                    // Only the must-update constant makes the update mandatory. Any other value
                    // that is not the no-new-version constant offers an optional update.
                    if (result == Const.HAVE_MUST_UPDATE_NEW_VERSION) {
                        isMustUpdate = true;
                    }

                    final MyAlertDialog alertDialog = new MyAlertDialog(mActivity);
                    alertDialog.setMessage("发现新版本 " + versionName + (isMustUpdate ? " , 需要强制升级,请务必更新" : " , 是否更新?") + "\n" + "更新内容:\n" + modifyContent);
                    // A final copy is needed because isMustUpdate is reassigned, so the anonymous
                    // click listener cannot capture it directly.
                    final boolean finalIsMustUpdate = isMustUpdate;
                    alertDialog.setPositiveButton("立即更新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On Android 11 and later, the storage permission alone is not enough
                            // and all-files access must also be granted in settings. The dialog
                            // stays open so the user can tap again after returning.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (mActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (!Environment.isExternalStorageManager()) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                                        mActivity.startActivity(intent);
                                    } else {
                                        download(downLoadUrl, "apk", "update.apk", finalIsMustUpdate);
                                        alertDialog.dismiss();
                                    }
                                } else {
                                    // Requesting the permission leaves the dialog open, so the
                                    // user taps the button again after granting it.
                                    mActivity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_UPDATE_VERSION);
                                }
                            } else {
                                if (mActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    download(downLoadUrl, "apk", "update.apk", finalIsMustUpdate);
                                    alertDialog.dismiss();
                                } else {
                                    mActivity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_UPDATE_VERSION);
                                }
                            }
                        }
                    });

                    // A mandatory update gets no "later" button, so the only button offered starts
                    // the update.
                    if (!isMustUpdate) {
                        alertDialog.setNegativeButton("下次再说", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }

                    alertDialog.show();
                }
            }
        });
    }

    //下载文件
    private void download(String fileUrl, String directory, String fileName, boolean isMustUpdate) {
        // DownloadAsyncTask receives the url, directory and file name. Its callback either
        // verifies and installs the saved file or shows a failure dialog.
        new DownloadAsyncTask(mActivity, new DownloadAsyncTask.DownloadCallback() {
            @Override
            public void onDownloadSuccess(String savePath) {
                // An APK whose package name or signing certificates differ from the running app is
                // rejected before install and reported through the same failure dialog.
                if (!hasSameSignature(savePath)) {
                    onDownloadFailed("安装包签名与当前应用不一致");
                    return;
                }

                AppUtils.installApp(savePath);

                mActivity.finish();
            }

            @Override
            public void onDownloadFailed(String errMsg) {
                // The dialog cannot be cancelled, so the user must press the button. For a
                // mandatory update that press finishes the activity; for an optional one it only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setCancelable(false);
                if (isMustUpdate) {
                    builder.setMessage("强制更新失败:\n" + errMsg + "\n请下次重试!");
                } else {
                    builder.setMessage("软件更新失败:\n" + errMsg + "\n请稍后重试检查更新!");
                }
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isMustUpdate) {
                                    mActivity.finish();
                                }
                            }
                        }).create().show();
            }
        }).execute(fileUrl, directory, fileName);
    }

    //校验安装包的包名和签名与当前应用一致
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = mActivity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // A missing archive, an empty signature list or a different package name fails the
            // check before the installed app is queried.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mActivity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the whole signature arrays element by element, so a
            // difference in count or order also counts as a mismatch.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed package cannot be found, the check counts as a mismatch.
            return false;
        }
    }

    /**
     * Lets a caller learn the check result. onFail has an empty default, so an implementer may
     * supply only onSuccess, which receives the parsed result even when no update exists.
     */
    public interface UpgradeHandler {
        void onSuccess(int result);

        default void onFail() {
        }
    }
}
