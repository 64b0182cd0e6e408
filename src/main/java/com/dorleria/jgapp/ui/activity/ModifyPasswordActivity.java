/*
 * Lets a signed-in user change their password. onCreate wires the back button, three show/hide
 * checkboxes and the OK button, and the OK button runs modifyPassword. That method checks that
 * each trimmed field holds 6 to 16 characters, then posts the stored user id and the three values
 * through Retrofit. Its onResponse override routes the reply into ApiCallback's onSuccess, onFail
 * and onFinish hooks, and on success the user is logged out and the screen closes.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.StringResult;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ModifyPasswordActivity extends BaseActivity {

	public static final int requestCode = 101;

	/**
	 * Current password, sent as oldPasswd.
	 */
	private EditText oldPasswordEt;

	/**
	 * Sent as newPasswd.
	 */
	private EditText newPasswordEt;

	/**
	 * Sent as confirmPasswd.
	 */
	private EditText confirmPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		((TextView) findViewById(R.id.tv_title)).setText("修改密码");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		oldPasswordEt = findViewById(R.id.et_old_password);
		newPasswordEt = findViewById(R.id.et_new_password);
		confirmPasswordEt = findViewById(R.id.et_confirm_password);

		((CheckBox) findViewById(R.id.checkbox_old_password_visiblity)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { // 如果选中，显示密码
					// HideReturnsTransformationMethod shows the text as typed, while
					// PasswordTransformationMethod masks each character.
					oldPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else { // 否则隐藏密码
					oldPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		((CheckBox) findViewById(R.id.checkbox_new_password_visiblity)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { // 如果选中，显示密码
					newPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else { // 否则隐藏密码
					newPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		((CheckBox) findViewById(R.id.checkbox_confirm_password_visiblity)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { // 如果选中，显示密码
					confirmPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else { // 否则隐藏密码
					confirmPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
	}

	private void modifyPassword() {
		// The keyboard is closed first, so it is already down when a validation toast or the
		// request starts.
		KeyboardUtils.hideSoftInput(this);

		// Trimming means outer spaces never count toward the length limits and are never sent; "
		// abc123  " becomes "abc123", 6 characters, and passes.
		String oldPassword = oldPasswordEt.getText().toString().trim();
		String newPassword = newPasswordEt.getText().toString().trim();
		String confirmPassword = confirmPasswordEt.getText().toString().trim();

		// Checks run in field order and stop at the first failure, so only one toast shows; an
		// empty field has length 0 and fails here, and a 17-character old password is rejected
		// before the new one is looked at.
		if (oldPassword.length() < 6 || oldPassword.length() > 16) {
			ToastUtils.toast(this, "原密码需6-16位");
			return;
		}

		if (newPassword.length() < 6 || newPassword.length() > 16) {
			ToastUtils.toast(this, "新密码需6-16位");
			return;
		}

		if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {
			ToastUtils.toast(this, "再次输入的新密码需6-16位");
			return;
		}

		Map<String, Object> map = new HashMap<>();
		// The user id is read from app storage under auth_user_id, with null passed as the
		// fallback.
		map.put("id", AppUtils.getString(this, "auth_user_id", null));
		map.put("oldPasswd", oldPassword);
		map.put("newPasswd", newPassword);
		map.put("confirmPasswd", confirmPassword);

		// enqueue runs the request asynchronously and reports back through the ApiCallback, which
		// is given this activity and a progress message.
		ApiClient.retrofit().create(ApiStores.class)
				.postModifyPassword("https://uc.office-app.example/user/changePasswd", map)
				.enqueue(new ApiCallback<StringResult>(this, "正在修改密码...") {
					@Override
					public void onResponse(Call<StringResult> call, Response<StringResult> response) {
						// Only HTTP 200 is treated as a reply; any other status becomes a
						// RuntimeException carrying the raw response, handed to onFailure, and
						// onFinish is not called on that branch.
						if (response.code() == 200) {
							// A 200 with no body is reported as a server error, and onFinish still
							// runs before returning.
							if (response.body() == null) {
								onFail("服务器错误");
								onFinish();
								return;
							}
							// The body's own code decides the outcome: 0 means success, and
							// anything else passes the server's info text to onFail.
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
					public void onSuccess(Response<StringResult> response) {
						// Exceptions from these steps are only printed, so if logout throws,
						// finish is skipped and the screen stays open without a message.
						try {
							Toast.makeText(ModifyPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();

							AppUtils.logout(ModifyPasswordActivity.this);

							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
