/*
 * Lists saved accounts and switches the app to one of them. Tapping an account asks for
 * confirmation and then runs a chain. login posts the stored hashed password, newLogin posts the
 * returned token to new-login and replaces the local session, and loginIM signs in to the NimUIKit
 * IM service. Each step starts only from the success callback of the one before, and the screen
 * closes only after the IM login succeeds. Long-press confirms removal from the adapter, and the
 * add button opens MultiAddUsActivity and appends the account it returns.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonMapResult;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.entity.MultiUserInfo;
import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.nim.config.preference.Preferences;
import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.dorleria.jgapp.ui.adapter.MultiUserAdapter;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MultiUsActivity extends BaseActivity {

	/**
	 * Holds the saved accounts; it is created in initRecyclerView, so onActivityResult depends on
	 * onCreate having run.
	 */
	private MultiUserAdapter mMultiUserAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_us);

		((TextView) findViewById(R.id.tv_title)).setText("多账号管理");

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvRight = findViewById(R.id.btn_right);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("新增");
		// The add screen's own request code is reused, so onActivityResult can recognise its
		// result.
		tvRight.setOnClickListener(v -> {
			Intent intent = new Intent(MultiUsActivity.this, MultiAddUsActivity.class);
			startActivityForResult(intent, MultiAddUsActivity.requestCode);
		});

		initRecyclerView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the code and RESULT_OK must match; leaving the add screen by its back button calls
		// finish without setResult, so that result is ignored.
		if (requestCode == MultiAddUsActivity.requestCode && resultCode == RESULT_OK) {
			// The extra holds the Gson JSON that MultiAddUsActivity built from the new account.
			MultiUserInfo multiUserInfo = GsonUtils.fromJson(data.getExtras().getString("result"), MultiUserInfo.class);
			mMultiUserAdapter.add(multiUserInfo);
		}
	}

	private void initRecyclerView() {
		RecyclerView rvUser = findViewById(R.id.rv_user);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvUser.setLayoutManager(layoutManager);
		mMultiUserAdapter = new MultiUserAdapter(this);
		rvUser.setAdapter(mMultiUserAdapter);

		mMultiUserAdapter.setOnItemClickListener(new MultiUserAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final int position) {
				MultiUserInfo multiUserInfo = mMultiUserAdapter.getData(position);
				new AlertDialog.Builder(MultiUsActivity.this).setMessage("确认切换账号：" + multiUserInfo.getOrgName() + "(" + multiUserInfo.getUserName() + ")？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The account is read again by position when the user confirms, so
								// whatever sits at that position at that moment is used.
								MultiUserInfo multiUserInfo = mMultiUserAdapter.getData(position);
								login(multiUserInfo.getOrgName(), multiUserInfo.getUserName(), multiUserInfo.getEnPassword(), position);
							}
						})
						.setNegativeButton("取消", null)
						.create()
						.show();
			}

			@Override
			public void onItemLongClick(final int position) {
				MultiUserInfo multiUserInfo = mMultiUserAdapter.getData(position);
				new AlertDialog.Builder(MultiUsActivity.this).setMessage("确认删除账号：" + multiUserInfo.getOrgName() + "(" + multiUserInfo.getUserName() + ")？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mMultiUserAdapter.remove(position);
							}
						})
						.setNegativeButton("取消", null)
						.create()
						.show();
			}
		});
	}

	/**
	 * First step of switching. It sends the saved organisation, user name and already-hashed
	 * password in the same shape MultiAddUsActivity uses, so the stored hash is sent as it is,
	 * with no second hashing.
	 */
	private void login(final String orgName, final String userName, final String enPassword, final int position) {
		Map<String, Object> map = new HashMap<>();
		map.put("tenantName", orgName);
		map.put("loginName", userName);
		map.put("password", enPassword);
		map.put("from", "app");

		ApiClient.retrofit().create(ApiStores.class)
				.postOA("https://uc.office-app.example/login", map)
				.enqueue(new ApiCallback<OAResult>(this, "正在切换账号...") {
					@Override
					public void onResponse(Call<OAResult> call, Response<OAResult> response) {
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
								// When the server refuses the login with a body code other than 0,
								// that account is also removed from the list at its position.
								mMultiUserAdapter.remove(position);
							}
							onFinish();
						} else {
							// A non-200 status goes to onFailure and leaves the account in the
							// list.
							onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
						}
					}

					@Override
					public void onSuccess(Response<OAResult> response) {
						try {
							Map<String, Object> map = response.body().getResp();
							// The nested userLoginInfo value is serialised back to JSON and parsed
							// again into a plain map.
							Map<String, Object> userLoginInfo = JsonUtils.parseObject(JsonUtils.toJson(map.get("userLoginInfo")), new TypeReference<Map<String, Object>>() {
							});
							if (userLoginInfo != null) {
								// The appCode values are joined into one string and searched.
								// MANAGE wins when both words appear, and the type also falls back
								// to MANAGE when neither does; codes PROJECT and MANAGE_X join to
								// "PROJECTMANAGE_X", which gives APP_WORK_TYPE_MANAGE.
								List<Map<String, Object>> apps = (List<Map<String, Object>>) userLoginInfo.get("apps");
								StringBuilder builder = new StringBuilder();
								for (Map<String, Object> app : apps) {
									builder.append((String) app.get("appCode"));
								}
								String allAppCode = builder.toString();
								boolean isOa8 = allAppCode.contains("MANAGE");
								boolean isPm3 = allAppCode.contains("PROJECT");

								if (isOa8) {
									AppUtils.putInt(MultiUsActivity.this, "app_work_type", Const.APP_WORK_TYPE_MANAGE);
								} else if (isPm3) {
									AppUtils.putInt(MultiUsActivity.this, "app_work_type", Const.APP_WORK_TYPE_PROJECT);
								} else {
									AppUtils.putInt(MultiUsActivity.this, "app_work_type", Const.APP_WORK_TYPE_MANAGE);
								}
							}

							// Any exception in these reads or casts is caught below and shown as a
							// server error, and the current session is left untouched, since
							// nothing is cleared until newLogin succeeds.
							AppUtils.putString(MultiUsActivity.this, "uc_user_id", (String) userLoginInfo.get("id"));

							AppUtils.putBoolean(MultiUsActivity.this, "union_use_new", (Boolean) userLoginInfo.get("tenantIsNewApp"));
							final String token = (String) map.get("token");
							final String refreshToken = (String) map.get("refreshToken");
							final String imId = (String) userLoginInfo.get("imId");
							final String imToken = (String) userLoginInfo.get("imToken");
							final String tenantId = (String) userLoginInfo.get("tenantId");

							newLogin(imId, imToken, token, refreshToken, tenantId, userName, orgName, enPassword);
						} catch (Exception e) {
							e.printStackTrace();
							onFail("服务器错误");
						}
					}
				});
	}

	/**
	 * Second step of switching. On success it clears the current session, then stores a new one
	 * built from the new-login data plus the token, refresh token and tenant id from the first
	 * login.
	 */
	private void newLogin(final String imId, final String imToken, final String token, final String refreshToken, final String tenantId, final String userName, final String orgName, final String enPassword) {
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		map.put("loginName", userName);

		ApiClient.retrofit().create(ApiStores.class)
				.post("new-login", map)
				.enqueue(new ApiCallback<CommonMapResult>(this, "正在切换账号...") {
					@Override
					public void onSuccess(Response<CommonMapResult> response) {
						AppUtils.logoutAndSwitch(MultiUsActivity.this);

						Map<String, String> data = response.body().getData();
						// These puts overwrite any keys of the same name that new-login returned.
						data.put("token", token);
						data.put("refreshToken", refreshToken);
						data.put("tenantId", tenantId);

						AppUtils.login(MultiUsActivity.this, data);

						AppUtils.markUser(MultiUsActivity.this, orgName, userName);
						ParamsUtils.getInstance().setChangeLogin(true);
						// The local session has already switched here, so if the IM login fails,
						// the screen stays open on a toast with the new session in place.
						loginIM(imId, imToken);
					}
				});
	}

	private void loginIM(final String account, final String token) {
		NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo param) {
				// The IM account is cached and saved to preferences only after the IM login
				// succeeds; notification settings are applied next, and only then does the screen
				// close.
				NIMCache.setAccount(account);
				saveLoginInfo(account, token);
				// 初始化消息提醒
				initNotificationConfig();
				finish();
			}

			@Override
			public void onFailed(int code) {
				// Codes 302 and 404 show the login_failed string; any other code shows a
				// switch-failed message with the number.
				if (code == 302 || code == 404) {
					Toast.makeText(MultiUsActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MultiUsActivity.this, "切换失败: " + code, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException(Throwable exception) {
				Toast.makeText(MultiUsActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void saveLoginInfo(final String account, final String token) {
		Preferences.saveUserAccount(account);
		Preferences.saveUserToken(token);
	}

	/**
	 * Applies the saved notification toggle, then the status bar config.
	 */
	private void initNotificationConfig() {
		// 初始化消息提醒
		NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

		// 加载状态栏配置
		StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
		// When no status bar config is saved, the one from NIMCache is saved first, so later reads
		// find it, and it is then pushed to the client.
		if (statusBarNotificationConfig == null) {
			statusBarNotificationConfig = NIMCache.getNotificationConfig();
			UserPreferences.setStatusConfig(statusBarNotificationConfig);
		}
		// 更新配置
		NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
	}

}
