/*
 * Hosts a WebViewFragment that is added hidden and then slid in and out, and serves the native
 * side of the page's photo requests. Camera and album flows both end in uploads to
 * public/upload-img: each image is decoded within a 720 by 1280 bound, compressed with
 * compressByQuality, and posted as the multipart field img. These uploads report to the page
 * through NativeUtil.NativeCallback using the callbackId the bridge set before the flow, so only
 * the latest id set is answered. A camera capture needs both CAMERA and WRITE_EXTERNAL_STORAGE
 * granted before takePhoto runs, and its result comes back through onActivityResult using the path
 * kept in tempPhotoPath.
 */
package com.dorleria.jgapp.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.blankj.utilcode.util.ImageUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonMapResult;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.dorleria.jgapp.ui.fragment.WebViewFragment;
import com.netease.nim.uikit.extension.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
public class BaseWebViewActivity extends PermissionActivity {

    /**
     * Stays null until initWebViewFragment runs. Methods that use it skip their work while it is
     * null, except showWebView, which creates it.
     */
    private WebViewFragment webViewFragment;
    /**
     * Set by setCallbackId before a photo flow and read when an upload ends; a later setCallbackId
     * overwrites it, so a pending upload then reports to the newer id.
     */
    private String callbackId;
    /**
     * The path the camera app is told to write to. It is kept across activity recreation through
     * the saved instance state, so onActivityResult can still find the photo.
     */
    private String tempPhotoPath;
    private ProgressDialog uploadDialog;
    /**
     * Batch state for uploadMediaList: total images, finished requests whether they succeeded or
     * not, successful ones, and the returned names joined by '|'.
     */
    private int uploadTotal;
    private int uploadDoneCount;
    private int uploadSuccessCount;
    private String uploadedImageNames;
    /**
     * Created with the activity on the main thread, so its delayed runnables run on the main
     * thread.
     */
    private Handler handler = new Handler();

    // 转义为JavaScript字符串字面量内容
    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ':' || c == ' ') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return sb.toString();
    }

    // 显示或取消进度框
    public void toggleProgressDialog(int type) {
        if (webViewFragment != null) {
            webViewFragment.updateProgress(type);
        }
    }

    // 压缩并上传单张图片
    @SuppressLint("StaticFieldLeak")
    public void uploadMedia(MediaBean mediaBean) {
        final File file = new File(mediaBean.getOriginalPath());
        // Decoding and compression run in doInBackground, off the main thread; the request is
        // built and enqueued in onPostExecute, on the main thread.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                Bitmap bitmap = ImageUtils.getBitmap(mediaBean.getOriginalPath(), 720, 1280);
                return BitmapUtils.compressByQuality(bitmap, Const.IMAGE_SIZE);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), bytes);
                MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
                ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
                apiStores.postFile("public/upload-img", new HashMap<>(), part)
                        .enqueue(new ApiCallback<CommonMapResult>(BaseWebViewActivity.this, null) {

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Every finished request counts here, while only onSuccess with
                                // data raises uploadSuccessCount, so the summary's failure count
                                // is the total minus the successes.
                                uploadDoneCount++;
                                uploadDialog.setProgress(uploadDoneCount);
                                // When the last request finishes, the page gets all the names in
                                // one callback. For example, with three images where the second
                                // returns no data, the names are "a|c" and the message reads 3
                                // total, 2 succeeded, 1 failed.
                                if (uploadDoneCount == uploadTotal) {
                                    executeJavascript("javascript:NativeUtil.NativeCallback(\'" + escapeJs(callbackId)
                                            + "\',\'" + escapeJs(uploadedImageNames) + "\')");
                                    uploadDialog.setMessage("上传完成! 共" + uploadTotal +
                                            "张,成功" + uploadSuccessCount + "张,失败" +
                                            (uploadTotal - uploadSuccessCount) + "张");
                                    // The summary stays visible for 1000 ms before the dialog
                                    // closes.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadDialog.dismiss();
                                        }
                                    }, 1000);
                                }
                            }

                            @Override
                            public void onSuccess(Response<CommonMapResult> response) {
                                Map<String, String> map = response.body().getData();
                                if (map == null) return; //没有返回图片名，按失败计
                                uploadSuccessCount++;
                                // The first name is stored bare and later ones get a '|' in front,
                                // so the list has no leading separator; names appear in the order
                                // onSuccess runs.
                                if (TextUtils.isEmpty(uploadedImageNames)) {
                                    uploadedImageNames = map.get("imgName");
                                } else {
                                    uploadedImageNames += "|" + map.get("imgName");
                                }
                            }
                        });
            }
        }.execute();
    }

    // 向WebView发送消息
    public void executeJavascript(String script) {
        if (webViewFragment != null) {
            // Script runs by loading a javascript: URL into the fragment; while the fragment is
            // null the script is dropped.
            webViewFragment.loadUrl(script);
        }
    }

    // 将图片选择的结果上传到服务器
    public void uploadMediaList(List<MediaBean> mediaList) {
        // A null or empty list shows a toast and starts no upload.
        if (mediaList != null && mediaList.size() != 0) {
            // The dialog's maximum equals the image count and it cannot be cancelled, so it stays
            // open until the last upload finishes and the delayed dismiss runs.
            uploadDialog = new ProgressDialog(this);
            uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadDialog.setIndeterminate(false);
            uploadDialog.setMax(mediaList.size());
            uploadDialog.setMessage("正在上传...");
            uploadDialog.setProgress(0);
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.show();
            // The counters are reset before any upload starts, because every upload's callbacks
            // read and update them.
            uploadTotal = mediaList.size();
            uploadDoneCount = 0;
            uploadSuccessCount = 0;
            uploadedImageNames = "";
            for (MediaBean image : mediaList) {
                uploadMedia(image);
            }
        } else {
            ToastUtils.toast(this, "图片获取失败");
        }
    }

    // 重定向至登录界面
    public void redirectToLogin() {
        ToastUtils.toast(this, "会话过期,请重新登录");
        Intent toLogin = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, so pressing back on
        // the login screen does not return here.
        toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(toLogin);
        finish();
    }

    // 选择图片,从相册选择
    public void pickPhotos(int maxSize) {
        // Selection is capped at maxSize images and the gallery's own camera entry is hidden. The
        // chosen list goes straight to uploadMediaList.
        RxGalleryFinal.with(this).image().multiple().maxSize(maxSize).hideCamera().imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
            @Override
            protected void onEvent(ImageMultipleResultEvent event) throws Exception {
                uploadMediaList(event.getResult());
            }
        }).openGallery();
    }

    // 转交给WebView处理
    public void sendToWebView(String targetUrl) {
        if (webViewFragment != null) {
            // Only stores the URL on the fragment. showWebView is what reveals it, and showWebPage
            // in the message screen calls these two in that order.
            webViewFragment.setTargetUrl(targetUrl);
        }
    }

    // 拍照,结果在onActivityResult中上传
    public void takePhoto() {
        // Each capture gets a new file under the temp directory, named by the current
        // milliseconds.
        tempPhotoPath = AppUtils.getFileDirPath("temp") +
                File.separator + System.currentTimeMillis() + ".jpg";
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(tempPhotoPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // android 7.0及以上
            uri = FileProvider.getUriForFile(this, "com.dorleria.jgapp.fileProvider", file);
            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        imageCaptureIntent.putExtra("return-data", false);
        imageCaptureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        imageCaptureIntent.putExtra("noFaceDetection", true);
        // The photo is not returned in the result Intent; onActivityResult uploads the file at
        // tempPhotoPath instead.
        startActivityForResult(imageCaptureIntent, Const.REQUEST_CODE_IMAGE_CAPTURE);
    }

    // 权限验证结果回调
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // A camera grant leads to a storage check, because taking the photo needs both
        // permissions. A storage grant under the image-capture code calls takePhoto directly. The
        // photo-album code is accepted but does nothing here.
        switch (requestCode) {
            case Const.REQUEST_CODE_CAMERA:
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takePhoto();
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_IMAGE_CAPTURE);
                }
                break;
            case Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_IMAGE_CAPTURE:
                takePhoto();
                break;
            case Const.REQUEST_CODE_READ_EXTERNAL_STORAGE_FOR_PHOTO_ALBUM:
                break;
        }
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void initWebViewFragment() {
        // The fragment is added to layout_container already hidden; showWebView and hideWebView
        // slide it in and out later.
        webViewFragment = (WebViewFragment) Fragment.instantiate(this, WebViewFragment.class.getName());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_container, webViewFragment).hide(webViewFragment).commit();
    }

    @SuppressLint("StaticFieldLeak")
    public void uploadPhotoFile(final String filePath) {
        final File file = new File(filePath);
        // A missing file, as when the camera wrote nothing, ends the call here with no dialog and
        // no callback.
        if (!file.exists()) {
            return;
        }
        new AsyncTask<Void, Void, byte[]>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // The dialog is shown on the main thread before decoding starts. It is closed in
                // onFinish, or when decoding yields no bytes.
                progressDialog = ProgressDialog.show(BaseWebViewActivity.this, null, "正在上传...");
            }

            @Override
            protected byte[] doInBackground(Void... params) {
                Bitmap bitmap = ImageUtils.getBitmap(filePath, 720, 1280);
                return BitmapUtils.compressByQuality(bitmap, Const.IMAGE_SIZE);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes == null) { // the photo could not be read
                    progressDialog.dismiss();
                    ToastUtils.toast(BaseWebViewActivity.this, "图片获取失败");
                    return;
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), bytes);
                MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
                ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
                apiStores.postFile("public/upload-img", new HashMap<>(), part)
                        .enqueue(new ApiCallback<CommonMapResult>(BaseWebViewActivity.this, null) {

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(Response<CommonMapResult> response) {
                                Map<String, String> map = response.body().getData();
                                if (map == null) {
                                    return;
                                }
                                // The temp file is deleted only after the server returns data;
                                // when the data is null, the file stays and the page gets no
                                // callback.
                                file.delete();
                                String imageName = map.get("imgName");
                                executeJavascript("javascript:NativeUtil.NativeCallback(\'" + escapeJs(callbackId)
                                        + "\',\'" + escapeJs(imageName) + "\')");
                            }
                        });
            }
        }.execute();
    }

    public void showWebView() {
        if (webViewFragment == null) {
            initWebViewFragment();
        } else {
            // An existing fragment is slid in and reloaded, so each opening starts from a fresh
            // load before the page's initRouter() is called.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
                    .show(webViewFragment).commit();
            webViewFragment.reload();
            executeJavascript("javascript:initRouter()");
        }
    }

    public void hideWebView() {
        if (webViewFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out)
                    .hide(webViewFragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key uploadProgressFields holds tempPhotoPath and must match the key read in
        // onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        // The screen may be rebuilt while the camera is open.
        outState.putString("uploadProgressFields", tempPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the capture path back under the same key it was saved with.
        tempPhotoPath = savedInstanceState.getString("uploadProgressFields");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An upload is tried for every result code; when a cancelled capture leaves no file at the
        // path, the existence check in uploadPhotoFile stops it.
        if (requestCode == Const.REQUEST_CODE_IMAGE_CAPTURE) {
            uploadPhotoFile(tempPhotoPath);
        }
    }

    @Override
    public void onBackPressed() {
        // While the web page is showing, back navigates inside the fragment instead of leaving the
        // activity.
        if (webViewFragment != null && webViewFragment.isVisible()) {
            webViewFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
