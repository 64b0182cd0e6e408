/*
 * Adds another account to the device's saved list once the server accepts its credentials. login
 * checks the organisation name, user name and password lengths and rejects a pair already returned
 * by AppUtils.getMultiUser. It then hashes the password with MD5 and posts to the login endpoint.
 * On a code 0 reply the returned token goes to newLogin, which posts to new-login. Only when that
 * succeeds is the account saved with AppUtils.multiUser and handed back to the caller as JSON
 * under the result extra with RESULT_OK.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonMapResult;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.entity.MultiUserInfo;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MultiAddUsActivity extends BaseActivity {

	/**
	 * MultiUsActivity starts this screen with this code and checks it again in onActivityResult.
	 */
	public static final int requestCode = 101;

	private EditText orgnameEt;

	private EditText usernameEt;

	private EditText passwordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_add_us);

		((TextView) findViewById(R.id.tv_title)).setText("新增账号");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		orgnameEt = findViewById(R.id.et_org_name);
		usernameEt = findViewById(R.id.et_user_name);
		passwordEt = findViewById(R.id.et_password);

		((CheckBox) findViewById(R.id.checkbox_password_visiblity)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { // 如果选中，显示密码
					passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else { // 否则隐藏密码
					passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		KeyboardUtils.hideSoftInput(this);

		// These are final because the asynchronous callbacks read them after login returns.
		final String orgName = orgnameEt.getText().toString().trim();
		final String userName = usernameEt.getText().toString().trim();
		final String password = passwordEt.getText().toString().trim();

		// Organisation and user names need 2 to 20 characters after trimming, and the password 6
		// to 16; the first failing check shows its string resource and stops.
		if (orgName.length() < 2 || orgName.length() > 20) {
			ToastUtils.toast(this, R.string.orgname_error);
			return;
		}

		if (userName.length() < 2 || userName.length() > 20) {
			ToastUtils.toast(this, R.string.username_error);
			return;
		}

		if (password.length() < 6 || password.length() > 16) {
			ToastUtils.toast(this, R.string.password_error);
			return;
		}

		// The null check means the duplicate scan is skipped when getMultiUser returns null.
		List<MultiUserInfo> multiUserInfoList = AppUtils.getMultiUser(this);

		if (multiUserInfoList != null) {
			for (int i = 0; i < multiUserInfoList.size(); i++) {
				// A duplicate needs an exact, case-sensitive match on both organisation and user
				// name, so the same user name under another organisation is accepted.
				if (multiUserInfoList.get(i).getOrgName().equals(orgName) && multiUserInfoList.get(i).getUserName().equals(userName)) {
					ToastUtils.toast(this, "此账号已存在");
					return;
				}
			}
		}

		// The MD5 hex digest is lowercased, and from here on this hash is what is sent, stored and
		// returned instead of the typed password.
		final String enPassword = EncryptUtils.encryptMD5ToString(password).toLowerCase();

		Map<String, Object> map = new HashMap<>();
		map.put("tenantName", orgName);
		map.put("loginName", userName);
		map.put("password", enPassword);
		map.put("from", "app");

		ApiClient.retrofit().create(ApiStores.class)
				.postOA("https://uc.office-app.example/login", map)
				.enqueue(new ApiCallback<OAResult>(this, "正在新增...") {
					@Override
					public void onResponse(Call<OAResult> call, Response<OAResult> response) {
						// Same routing as the other screens: only HTTP 200 counts, a null body is
						// a server error, and body code 0 means success.
						if (response.code() == 200) {
							if (response.body() == null) {
								onFail("服务器错误");
								onFinish();
								return;
							}
							if (response.body().getCode() == 0) {
								onSuccess(response);
							} else {
								onFail(response.body().getInfo());
							}
							onFinish();
						} else {
							onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
						}
					}

					@Override
					public void onSuccess(Response<OAResult> response) {
						try {
							// A missing resp map or token makes these reads throw; the catch below
							// then reports a server error and nothing is saved.
							Map<String, Object> map = response.body().getResp();
							Map<String, Object> userLoginInfo = JsonUtils.parseObject(JsonUtils.toJson(map.get("userLoginInfo")), new TypeReference<Map<String, Object>>() {
							});
							final String token = (String) map.get("token");
							// The account is not stored yet; that waits for the second request to
							// succeed.
							newLogin(token, userName, orgName, enPassword);
						} catch (Exception e) {
							e.printStackTrace();
							onFail("服务器错误");
						}
					}
				});
	}

	/**
	 * Second step of adding an account. It posts the token from the first login and the user name
	 * to the relative new-login path, with no onResponse override, so ApiCallback decides what
	 * counts as success.
	 */
	private void newLogin(final String token, final String userName, final String orgName, final String enPassword) {
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		map.put("loginName", userName);

		ApiClient.retrofit().create(ApiStores.class)
				.post("new-login", map)
				.enqueue(new ApiCallback<CommonMapResult>(this, "正在新增...") {
					@Override
					public void onSuccess(Response<CommonMapResult> response) {
						Map<String, String> data = response.body().getData();

						// The account is written to storage before the result is built, so the
						// list screen's copy matches what was saved.
						AppUtils.multiUser(MultiAddUsActivity.this, orgName, userName, enPassword);

						Intent intent = new Intent();
						// The same three values are serialised with Gson under result, which
						// MultiUsActivity parses back into a MultiUserInfo and appends to its
						// list.
						MultiUserInfo multiUserInfo = new MultiUserInfo(orgName, userName, enPassword);
						String json = GsonUtils.toJson(multiUserInfo);
						intent.putExtra("result", json);
						// onActivityResult in the list screen reads the extra only when it sees
						// RESULT_OK.
						setResult(RESULT_OK, intent); // 代表成功

						finish();
					}
				});
	}

}
