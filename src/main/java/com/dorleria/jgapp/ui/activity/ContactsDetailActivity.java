/*
 * Shows one address-book contact fetched from the server by the userId passed in the launching
 * intent, and lets the user call them, open a chat, or toggle them as a frequent contact. onCreate
 * wires the clicks and starts loadContactInfo, whose callback fills the views and sets the fields
 * phone, imId, isStar and initialStar that the click handlers read later. star() sends the toggle
 * request and changes isStar only in its success callback. On leaving by the back button or system
 * back, saveParams reports RESULT_OK only if the starred state ends up different from the one
 * loaded.
 */
package com.dorleria.jgapp.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.PhoneUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonMapResult;
import com.dorleria.jgapp.api.CommonResult;
import com.dorleria.jgapp.entity.ContactPojo;
import com.dorleria.jgapp.nim.session.SessionHelper;
import com.dorleria.jgapp.util.JsonUtils;
import com.netease.nim.uikit.extension.AvatarUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ContactsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * isStar tracks the state currently shown on the star button, while initialStar keeps the
     * state as loaded so saveParams can tell whether it changed.
     */
    private boolean isStar;
    private boolean initialStar;
    private ImageButton starBtn;
    private String userId;
    private String phone;
    private String imId;
    private Button sendMsgBtn;
    /**
     * These values become the last path segment of the toggle request, e.g.
     * "address-book/set-to-frequent/on".
     */
    private final String STAR = "on";
    private final String STAR_OFF = "off";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras userId stays null and is still used to build the request below.
            userId = bundle.getString("userId");
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.layout_call).setOnClickListener(this);
        starBtn = findViewById(R.id.btn_right);
        starBtn.setOnClickListener(this);
        sendMsgBtn = findViewById(R.id.btn_send_message);
        sendMsgBtn.setOnClickListener(this);

        loadContactInfo();
    }

    private void loadContactInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        // userId is sent both in the path and as a query parameter.
        Call<CommonMapResult> call = apiStores.get("address-book/get/" + userId, params);
        call.enqueue(new ApiCallback<CommonMapResult>(this, "正在加载...") {
            @Override
            public void onSuccess(Response<CommonMapResult> response) {
                CommonMapResult info = response.body();
                Map<String, Object> results = info.getData();
                // With no data the callback returns before any view or field is set, so phone and
                // imId stay null and both star flags stay false.
                if (results == null) return;

                // Round-trips the generic map through JSON to get a typed ContactPojo.
                String json = JsonUtils.toJson(results);

                ContactPojo contactPojo = JsonUtils.parseObject(json, ContactPojo.class);
                phone = contactPojo.getPhone();
                TextView nameView = findViewById(R.id.tv_name);
                nameView.setText(contactPojo.getName());
                TextView nameView2 = findViewById(R.id.tv_name_2);
                nameView2.setText(contactPojo.getName());
                TextView phoneView = findViewById(R.id.tv_phone);
                phoneView.setText(contactPojo.getPhone());
                TextView emailView = findViewById(R.id.tv_email);
                emailView.setText(contactPojo.getEmail());
                TextView deptView = findViewById(R.id.tv_department);
                deptView.setText(contactPojo.getDept());
                TextView positionView = findViewById(R.id.tv_position);
                positionView.setText(contactPojo.getPosition());

                final ImageView avatarImage = findViewById(R.id.image_avatar);
                // With no image URL, an avatar is built from the contact's name at the avatar_size
                // dimension, truncated to whole pixels.
                if (TextUtils.isEmpty(contactPojo.getImgUrl())) {
                    AvatarUtils.getInstance().loadAvatar(
                            contactPojo.getName(),
                            avatarImage,
                            (int) getResources().getDimension(R.dimen.avatar_size)
                    );
                } else {
                    Glide.with(ContactsDetailActivity.this)
                            .load(contactPojo.getImgUrl())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    AvatarUtils.getInstance().loadAvatar(
                                            contactPojo.getName(),
                                            avatarImage,
                                            (int) getResources().getDimension(R.dimen.avatar_size)
                                    );
                                    // Returning true marks the failure as handled, so Glide does
                                    // not apply its own failure handling to the target.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide put the loaded drawable into
                                    // avatarImage as usual.
                                    return false;
                                }
                            })
                            .into(avatarImage);
                }

                // An fc of 1 means starred and any other value means not starred; both flags get
                // the same value so saveParams sees no change until the user toggles.
                if (contactPojo.getFc() == 1) {
                    starBtn.setImageResource(R.drawable.ic_star_check);
                    isStar = true;
                    initialStar = true;
                } else {
                    starBtn.setImageResource(R.drawable.ic_star);
                    isStar = false;
                    initialStar = false;
                }

                imId = contactPojo.getImId();
                // onClick passes imId to startP2PSession, so the button is hidden when there is no
                // IM id.
                if (TextUtils.isEmpty(imId)) {
                    sendMsgBtn.setVisibility(View.GONE);
                } else {
                    sendMsgBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * initialStar is never changed here, so starring and then unstarring again leaves the two
     * flags equal and no result is reported.
     */
    private void star(String status) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<CommonResult> call = apiStores.getForSimple("address-book/set-to-frequent/" + status, params);
        call.enqueue(new ApiCallback<CommonResult>(this, "正在设置...") {
            @Override
            public void onSuccess(Response<CommonResult> response) {
                // The new state comes from the status that was sent rather than from flipping
                // isStar, so the icon matches the request that succeeded.
                if (STAR.equals(status)) {
                    starBtn.setImageResource(R.drawable.ic_star_check);
                    isStar = true;
                } else {
                    starBtn.setImageResource(R.drawable.ic_star);
                    isStar = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // saveParams runs before finish so the result is set before the activity closes.
                saveParams();
                finish();
                break;
            case R.id.btn_right:
                // Both the dialog text and the request sent on confirm depend on isStar at the
                // moment of the click.
                new AlertDialog.Builder(this).setMessage(isStar ? "取消常用联系人?" : "设置为常用联系人?")
                        .setPositiveButton("确定", (dialog, which) -> {
                            if (isStar) {
                                star(STAR_OFF);
                            } else {
                                star(STAR);
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.layout_call:
                // phone stays null until the contact loads, so taps before then, or on a contact
                // with no phone, do nothing.
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                PhoneUtils.dial(phone);
                break;
            case R.id.btn_send_message:
                SessionHelper.startP2PSession(this, imId);
                break;
        }
    }

    private void saveParams() {
        // E.g. loaded starred (initialStar true) and then unstarred (isStar false): they differ,
        // so RESULT_OK is set; if they are equal no result is set and the caller gets the default
        // cancelled result.
        if (initialStar != isStar) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        // Covers the system back key, which does not go through onClick.
        saveParams();
        super.onBackPressed();
    }
}
