/*
 * Runs the profile tab: it shows the name, position and avatar stored through AppUtils and sends
 * each tap to logout, update check, feedback, settings screens or server cache clearing. Changing
 * the avatar is a chain across activity results. A dialog picks camera or gallery, and
 * onActivityResult hands the captured or picked image to clipPhoto, which starts the system crop.
 * The crop result goes to uploadAvatar, which compresses the image off the main thread, posts it
 * as multipart, stores and shows the returned URL, and then deletes the temporary files.
 * tempPhotoPath and cropPhotoPath carry state between these steps, so takePhoto must run before a
 * capture result and clipPhoto before a crop result.
 */
package com.dorleria.jgapp.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonMapResult;
import com.dorleria.jgapp.api.CommonResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.ui.activity.AboutUsActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.ModifyPasswordActivity;
import com.dorleria.jgapp.ui.activity.MultiUsActivity;
import com.dorleria.jgapp.ui.activity.PermissionActivity;
import com.dorleria.jgapp.ui.activity.SettingActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.dorleria.jgapp.util.UpgradeService;
import com.dorleria.jgapp.util.UriUtils;
import com.netease.nim.uikit.extension.AvatarUtils;
import com.netease.nim.uikit.extension.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView avatarImage;
    /**
     * Set by takePhoto; read when the capture result arrives and again by deleteFile.
     */
    private String tempPhotoPath;
    /**
     * Set by clipPhoto; read when the crop result arrives and by deleteFile.
     */
    private String cropPhotoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        setStatusBar(view);

        // Stored values fall back to "未知" for name and position, and to null for the avatar URL.
        String name = AppUtils.getString(getActivity(), "auth_name", "未知");
        AppUtils.getString(getActivity(), "auth_user_id", "");
        String position = AppUtils.getString(getActivity(), "auth_position", "未知");
        String avatar = AppUtils.getString(getActivity(), "auth_avatar", null);

        view.findViewById(R.id.layout_feedback).setOnClickListener(this);
        view.findViewById(R.id.layout_upgrade).setOnClickListener(this);
        view.findViewById(R.id.layout_about_us).setOnClickListener(this);
        view.findViewById(R.id.layout_setting).setOnClickListener(this);
        view.findViewById(R.id.layout_multi_user).setOnClickListener(this);
        view.findViewById(R.id.layout_modify_password).setOnClickListener(this);
        view.findViewById(R.id.layout_clean_cache).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);

        TextView nameText = view.findViewById(R.id.tv_name);
        nameText.setText(name);

        TextView positionText = view.findViewById(R.id.tv_position);
        positionText.setText(position);

        avatarImage = view.findViewById(R.id.image_avatar);
        avatarImage.setOnClickListener(this);
        // With no avatar URL a generated avatar is drawn from the name; the dimension is truncated
        // to whole pixels by the int cast.
        if (TextUtils.isEmpty(avatar)) {
            AvatarUtils.getInstance().loadAvatar(name, avatarImage, (int) getResources().getDimension(R.dimen.avatar_size));
        } else {
            // Returning true from onLoadFailed tells Glide the failure is handled, since the
            // generated avatar has already been drawn. Returning false from onResourceReady lets
            // Glide put the drawable into the view itself.
            Glide.with(this).load(avatar).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AvatarUtils.getInstance().loadAvatar(name, avatarImage, (int) getResources().getDimension(R.dimen.avatar_size));
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(avatarImage);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any dialog or screen is opened.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        AlertDialog.Builder builder;
        AlertDialog dialog;
        Bundle bundle;
        switch (v.getId()) {
            // Logout runs only after it is confirmed in the dialog.
            case R.id.btn_logout: // 退出
                builder = new AlertDialog.Builder(getActivity());
                dialog = builder.setMessage("确认退出登录?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.logout(getActivity());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                break;
            // Three buttons: positive opens the camera path, negative opens the gallery path and
            // neutral cancels.
            case R.id.image_avatar: // 更改头像
                builder = new AlertDialog.Builder(getActivity());
                dialog = builder.setTitle("更改头像")
                        .setMessage("请选择方式")
                        .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity activity = (MainActivity) getActivity();
                                // With permission already granted, the activity's grant handler is
                                // called directly with the same request code that
                                // requestPermission uses, so both routes reach the same handler.
                                if (activity.hasPermission(Manifest.permission.CAMERA)) {
                                    activity.onPermissionGranted(Const.REQUEST_CODE_CAMERA);
                                } else {
                                    activity.requestPermission(Manifest.permission.CAMERA, Const.REQUEST_CODE_CAMERA);
                                }
                            }
                        })
                        .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity activity = (MainActivity) getActivity();
                                // When permission is held the gallery opens at once; otherwise the
                                // activity requests it under the album request code.
                                if (activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    pickPhoto();
                                } else {
                                    activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_READ_EXTERNAL_STORAGE_FOR_PHOTO_ALBUM);
                                }
                            }
                        })
                        .setNeutralButton("取消", null)
                        .create();
                dialog.show();
                break;
            case R.id.layout_upgrade: // 版本升级
                // The callback only shows a toast when there is no newer version; every other
                // outcome is left to UpgradeService.
                new UpgradeService((PermissionActivity) getActivity()).checkVersion(resultCode -> {
                    if (resultCode == Const.NOT_HAVE_NEW_VERSION) {
                        ToastUtils.toast(getActivity(), "已经是最新版本");
                    }
                });
                break;
            case R.id.layout_feedback: // 意见反馈
                // The module parameters go through the ParamsUtils singleton, while the bundle
                // carries only the screen title.
                ParamsUtils.getInstance().setParams(AppUtils.getAppModuleParams(Const.MODULE_TYPE_FEEDBACK, null));
                bundle = new Bundle();
                bundle.putString("title", "意见反馈");
                AppUtils.startActivity(getActivity(), bundle, WebViewActivity.class);
                break;
            case R.id.layout_about_us: // 关于我们
                AppUtils.startActivity(getActivity(), null, AboutUsActivity.class);
                break;
            case R.id.layout_setting: // 设置
                AppUtils.startActivity(getActivity(), null, SettingActivity.class);
                break;
            case R.id.layout_multi_user: // 多用户登录
                AppUtils.startActivity(getActivity(), null, MultiUsActivity.class);
                break;
            case R.id.layout_modify_password: //修改密码
                AppUtils.startActivity(getActivity(), null, ModifyPasswordActivity.class);
                break;
            // Clearing runs a server request only after confirmation.
            case R.id.layout_clean_cache: // 清空缓存
                builder = new AlertDialog.Builder(getActivity());
                dialog = builder.setMessage("确认清空缓存?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCache();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * The file name comes from the current time in milliseconds, so each capture gets a new
     * temporary file.
     */
    public void takePhoto() {
        tempPhotoPath = AppUtils.getFileDirPath("temp") + File.separator + System.currentTimeMillis() + ".jpg";
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        File file = new File(tempPhotoPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri，进行封装
            uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.dorleria.jgapp.fileProvider", file);
            //添加权限
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // With return-data false the camera writes the full image to EXTRA_OUTPUT instead of
        // returning a thumbnail in the result intent.
        camera.putExtra("return-data", false);
        camera.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        camera.putExtra("noFaceDetection", true);
        startActivityForResult(camera, Const.REQUEST_CODE_IMAGE_CAPTURE);
    }

    /**
     * Opens a picker limited to images; the chosen Uri arrives in onActivityResult under
     * REQUEST_CODE_PHOTO_ALBUM.
     */
    public void pickPhoto() {
        Intent picture = new Intent(Intent.ACTION_GET_CONTENT, null);
        picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(picture, Const.REQUEST_CODE_PHOTO_ALBUM);
    }

    /**
     * A source file that does not exist ends the flow here, with no crop and no upload.
     */
    private void clipPhoto(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // A new time-based crop target is chosen on each call, and its path is kept for the crop
        // result.
        cropPhotoPath = AppUtils.getFileDirPath("temp") + File.separator + System.currentTimeMillis() + ".jpg";
        Intent clipIntent = new Intent("com.android.camera.action.CROP");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.dorleria.jgapp.fileProvider", file);
            clipIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        clipIntent.setDataAndType(uri, "image/*");
        clipIntent.putExtra("crop", "true");
        // A 1:1 aspect ratio with a 150 by 150 output gives a square avatar.
        clipIntent.putExtra("aspectX", 1);
        clipIntent.putExtra("aspectY", 1);
        clipIntent.putExtra("outputX", 150);
        clipIntent.putExtra("outputY", 150);
        clipIntent.putExtra("return-data", false);
        clipIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        clipIntent.putExtra("noFaceDetection", true);
        clipIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPhotoPath)));
        startActivityForResult(clipIntent, Const.REQUEST_CODE_IMAGE_CROP);
    }

    /**
     * Does nothing for a missing file. onPreExecute shows a progress dialog on the UI thread,
     * doInBackground decodes and compresses the image to Const.AVATAR_SIZE, and onPostExecute
     * sends the bytes.
     */
    private void uploadAvatar(final String path) {
        final File picFile = new File(path);
        if (!picFile.exists()) {
            return;
        }
        new AsyncTask<Void, Void, byte[]>() {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), null, "正在上传...");
            }

            @Override
            protected byte[] doInBackground(Void... voids) {
                Bitmap bitmap = ImageUtils.getBitmap(path);
                return BitmapUtils.compressByQuality(bitmap, Const.AVATAR_SIZE);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                RequestBody file = RequestBody.create(MediaType.parse("image/jpg"), bytes);
                // The server receives the bytes in the form field "img" under the original file
                // name, with an empty map for the other parameters.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("img", picFile.getName(), file);
                ApiStores service = ApiClient.retrofit().create(ApiStores.class);
                Map<String, RequestBody> params = new HashMap<>();
                service.postFile("public/upload-avatar", params, filePart)
                        .enqueue(new ApiCallback<CommonMapResult>(getActivity(), null) {
                            @Override
                            public void onSuccess(Response<CommonMapResult> resp) {
                                // When the response has no data the stored avatar and the
                                // temporary files stay as they are; the progress dialog is still
                                // closed in onFinish.
                                Map<String, String> result = resp.body().getData();
                                if (result == null) {
                                    return;
                                }
                                String url = result.get("url");
                                AppUtils.putString(MineFragment.this.getActivity(), "auth_avatar", url);
                                // Memory and disk caching are skipped so the new image is fetched
                                // from the returned URL rather than served from a cached copy.
                                RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                                Glide.with(MineFragment.this).load(url).apply(options).into(avatarImage);
                                // The temporary capture and crop files are removed only after a
                                // successful upload.
                                deleteFile();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Closes the progress dialog opened in onPreExecute.
                                dialog.dismiss();
                            }
                        });
            }
        }.execute();
    }

    /**
     * Each path is deleted only if it is set and the file exists; the fields keep their values
     * afterwards.
     */
    private void deleteFile() {
        File file;
        if (!TextUtils.isEmpty(tempPhotoPath)) {
            file = new File(tempPhotoPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(cropPhotoPath)) {
            file = new File(cropPhotoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Sends a GET to "clean" with no parameters; on success it shows a toast and marks the
     * permission version to be checked again.
     */
    private void clearCache() {
        Map<String, String> params = new HashMap<>();
        ApiStores service = ApiClient.retrofit().create(ApiStores.class);
        service.getForSimple("clean", params)
                .enqueue(new ApiCallback<CommonResult>(getActivity(), null) {
                    @Override
                    public void onSuccess(Response<CommonResult> resp) {
                        Toast.makeText(MineFragment.this.getActivity(), "服务器缓存已清空", Toast.LENGTH_SHORT).show();
                        // The flag is set only after the server reports success.
                        ParamsUtils.getInstance().setPermissionVersionNeedChecked(true);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a cancelled crop leaves its temporary files
        // in place.
        if (resultCode != getActivity().RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // A camera result goes straight to cropping with the path chosen in takePhoto.
            case Const.REQUEST_CODE_IMAGE_CAPTURE: // 相机
                clipPhoto(tempPhotoPath);
                break;
            case Const.REQUEST_CODE_PHOTO_ALBUM: // 相册回调
                if (data == null) {
                    return;
                }
                // A gallery result is a Uri, so it is turned into an absolute file path before
                // cropping.
                clipPhoto(UriUtils.getImageAbsolutePath(getActivity(), data.getData()));
                break;
            case Const.REQUEST_CODE_IMAGE_CROP: // 裁剪
                // The crop result needs a non-null intent, although the image itself is read from
                // cropPhotoPath.
                if (data == null) {
                    return;
                }
                uploadAvatar(cropPhotoPath);
                break;
            default:
        }
    }
}
