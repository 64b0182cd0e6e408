/*
 * Main screen hosting four tab fragments, switched by a RadioGroup through FragmentTabAdapter.
 * onCreate() builds the fragments in tab order and picks one of two work-tab classes from a stored
 * flag. When the launching intent carries a session id from a push tap, it also opens that team or
 * one-to-one chat on top. onResume() rebuilds the screen after an account switch, and camera or
 * album permission results go to the Mine tab.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.nim.mixpush.NIMMixPushMessageHandler;
import com.dorleria.jgapp.nim.session.SessionHelper;
import com.dorleria.jgapp.ui.adapter.FragmentTabAdapter;
import com.dorleria.jgapp.ui.fragment.BaseFragment;
import com.dorleria.jgapp.ui.fragment.ContactsFragment;
import com.dorleria.jgapp.ui.fragment.MineFragment;
import com.dorleria.jgapp.ui.fragment.SessionListFragment;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: 底部四个标签 消息(0), 工作(1), 通讯录(2), 我的(3).
 */
public class MainActivity extends PermissionActivity {

    /**
     * Created in onCreate; getCurPageIndex reads it, so that method is only usable after onCreate.
     */
    private FragmentTabAdapter tabAdapter;
    /**
     * Kept so permission callbacks can reach the Mine tab directly.
     */
    private MineFragment mineFragment;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP clears activities above an existing MainActivity in the task; NEW_TASK allows
        // starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            // SplashActivity passes its own launching intent here, which forwards the push session
            // extras.
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 碎片由标签适配器重新创建, 不恢复系统保存的碎片
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        mineFragment = new MineFragment();
        // The order of adding decides each fragment's tab index.
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new SessionListFragment());
        // 新版工作台由登录时的 tenantIsNewApp 决定
        if (AppUtils.getBoolean(this, "union_use_new", false)) {
            fragments.add(new com.dorleria.jgapp.union.fragment.WorkFragment());
        } else {
            fragments.add(new com.dorleria.jgapp.ui.fragment.WorkFragment());
        }
        fragments.add(new ContactsFragment());
        fragments.add(mineFragment);

        RadioGroup tabGroup = findViewById(R.id.rg_main_tab);
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.layout_main_content, tabGroup);

        // 推送或通知栏点击带来的会话
        String sessionId = getIntent().getStringExtra(NIMMixPushMessageHandler.PAYLOAD_SESSION_ID);
        if (!TextUtils.isEmpty(sessionId)) {
            // Anything other than the exact name "Team", including a missing type, opens a
            // one-to-one chat.
            if (SessionTypeEnum.Team.name().equals(getIntent().getStringExtra(NIMMixPushMessageHandler.PAYLOAD_SESSION_TYPE))) {
                SessionHelper.startTeamSession(this, sessionId);
            } else {
                SessionHelper.startP2PSession(this, sessionId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 切换账号后按新账号重建主界面
        if (ParamsUtils.getInstance().isChangeLogin()) {
            // The flag is cleared before restarting so that the new instance does not restart
            // again.
            ParamsUtils.getInstance().setChangeLogin(false);
            finish();
            // Restarts with no extras, so a push session from the first launch is not reopened.
            start(this, null);
        }
    }

    public int getCurPageIndex() {
        return tabAdapter.getCurrentTab();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Only the camera and album request codes are acted on here; other codes stop at the
        // parent handler.
        if (requestCode == Const.REQUEST_CODE_CAMERA) {
            mineFragment.takePhoto();
        } else if (requestCode == Const.REQUEST_CODE_READ_EXTERNAL_STORAGE_FOR_PHOTO_ALBUM) {
            mineFragment.pickPhoto();
        }
    }

    @Override
    public void onBackPressed() {
        // AppUtils decides whether this press counts as the second one; otherwise a toast is shown
        // and the activity stays.
        if (AppUtils.isBackDoublePressed()) {
            super.onBackPressed();
        } else {
            ToastUtils.toast(this, "再按一次退出");
        }
    }
}
