/*
 * Scans QR codes with the camera and acts on codes that point to the expected server host.
 * ZXingView reports decodes through the QRCodeView.Delegate methods. The camera runs between
 * onStart and onStop, and the view is released in onDestroy. A matching scan is fetched with a
 * GET, and the server's result JSON is parsed into ScanPojo. Action 1 stores query parameters in
 * the ParamsUtils instance and opens WebViewActivity; codes that do not match show a toast, and
 * spotting restarts so another code can be scanned.
 */
package com.dorleria.jgapp.ui.activity;

import android.app.Service;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.entity.ScanPojo;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 二维码扫描 QR Code Scanner
 */
public class ScannerActivity extends BaseActivity implements QRCodeView.Delegate {

    private ZXingView mQRCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText("扫一扫");

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannerActivity.this.finish();
            }
        });

        mQRCodeView = findViewById(R.id.zxing_view);
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens on each start and spotting begins with the scan box drawn; onStop
        // closes the camera while the screen is hidden.
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // A 200 ms vibration confirms that a code was read, before it is checked.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Only results that start with 'http' and whose parsed host equals the expected server
        // host are requested; a plain-text code or a link to another host goes to the toast below.
        vibrate();
        //如果以http开头并且域名为oa.office.example,才做扫码业务处理
        if (result.startsWith("http") && "oa.office.example".equals(Uri.parse(result).getHost())) {

            // The scanned URL is requested as it is, with an empty query map.
            Map<String, String> params = new HashMap<>();

            ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
            Call<OAResult> call = apiStores.getOA(result, params);
            // No progress text is passed; onFinish is overridden below so spotting resumes after
            // the HTTP-200 outcomes.
            call.enqueue(new ApiCallback<OAResult>(this, null) {
                @Override
                public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                    if (response.code() == 200) {
                        if (response == null || response.body() == null) {
                            onFail("返回的数据格式为空或不合法");
                            onFinish();
                            return;
                        }
                        // Success is judged by the body's isSuccess flag, and on failure the
                        // body's result field is shown as the message.
                        if (response.body().isSuccess()) {
                            onSuccess(response);
                        } else {
                            onFail(response.body().getResult());
                        }
                        onFinish();
                    } else {
                        onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
                    }
                }

                @Override
                public void onSuccess(Response<OAResult> res) {
                    // On success, the result field holds JSON that JsonUtils maps onto ScanPojo.
                    String result = res.body().getResult();
                    ScanPojo scanPojo = JsonUtils.parseObject(result, ScanPojo.class);
                    // For action 1, the server-given formalParam becomes the parameter name and
                    // pkId its value. These are combined with formKey and url into one string and
                    // stored in the ParamsUtils instance before WebViewActivity starts with the
                    // title, and the scanner then finishes.
                    if (scanPojo.getAction() == 1) {// H5页面查询 安卓目前仅支持此类型
                        Map<String, String> params = new HashMap<>();
                        params.put(scanPojo.getFormalParam(), scanPojo.getPkId());
                        String paramsString = AppUtils.getSearchProcessParams(scanPojo.getFormKey(), scanPojo.getUrl(), params);
                        ParamsUtils.getInstance().setParams(paramsString);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", scanPojo.getTitle());
                        AppUtils.startActivity(ScannerActivity.this, bundle, WebViewActivity.class);
                        ScannerActivity.this.finish();
                    } else {
                        ToastUtils.toast(ScannerActivity.this, "当前版本不支持此操作");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mQRCodeView.startSpot();
                }
            });
        } else {
            ToastUtils.toast(this, "无法对该二维码做相应的处理");
            // Spotting is restarted so the next code can be read after a rejected one.
            mQRCodeView.startSpot();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Camera failures are reported only by this toast; the activity stays open.
        ToastUtils.toast(this, "打开相机出错");
    }
}
