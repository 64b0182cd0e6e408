/*
 * Shows a two-pane menu for starting a process. The left list holds every top-level menu parsed
 * from the stored permissions JSON, and the right list shows the children of the selected one. The
 * two adapters are linked only through the click listeners set in onCreate. A left tap swaps the
 * right list's data, and a right tap builds a Bundle from that menu and opens WebViewActivity.
 * Source and level are stamped onto each menu tree once, while loading, so later steps can read
 * them from any node.
 */
package com.dorleria.jgapp.union.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.activity.BaseActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.adapter.UnionPrimaryMenuAdapter;
import com.dorleria.jgapp.ui.adapter.UnionSecondMenuAdapter;
import com.dorleria.jgapp.union.entity.UnionMenu;
import com.dorleria.jgapp.union.entity.UnionPermission;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建流程：左侧为各应用的一级菜单，右侧为所选菜单下的树形子菜单，点击末级菜单打开表单。
 */
public class ProcessCreateActivity extends BaseActivity {

    /**
     * Built in onCreate before any listener is set; the left listener reads its current index to
     * ignore taps on the item already selected.
     */
    private UnionPrimaryMenuAdapter primaryAdapter;
    private UnionSecondMenuAdapter secondAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.union_activity_process_create);

        ((TextView) findViewById(R.id.tv_title)).setText("新建流程");
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        RecyclerView primaryRv = findViewById(R.id.recycler_view_primary);
        primaryRv.setLayoutManager(new LinearLayoutManager(this));
        primaryAdapter = new UnionPrimaryMenuAdapter(this);
        primaryRv.setAdapter(primaryAdapter);

        RecyclerView secondRv = findViewById(R.id.recycler_view_second);
        secondRv.setLayoutManager(new LinearLayoutManager(this));
        secondAdapter = new UnionSecondMenuAdapter(this);
        secondRv.setAdapter(secondAdapter);

        // Re-tapping the selected menu returns early, so the right list is not rebuilt and its
        // expanded branches stay open.
        primaryAdapter.setOnUnionMenuClickListener(which -> {
            if (which == primaryAdapter.getCurIndex()) {
                return;
            }
            primaryAdapter.select(which);
            showSecondMenus(primaryAdapter.get(which));
        });

        // A tap is dropped whenever AppUtils.isFastDoubleClick() returns true, so a second quick
        // tap does not call openProcess again.
        secondAdapter.setOnUnionMenuClickListener(which -> {
            if (AppUtils.isFastDoubleClick()) {
                return;
            }
            openProcess(secondAdapter.get(which));
        });

        // Menus are loaded only after both listeners are set. The first menu's children fill the
        // right list at start, and with no menus both lists stay empty.
        primaryAdapter.add(getPrimaryMenus());
        primaryAdapter.notifyDataSetChanged();
        if (primaryAdapter.getItemCount() > 0) {
            showSecondMenus(primaryAdapter.get(0));
        }
    }

    /**
     * 所有应用的一级菜单，来源取自所属应用
     */
    private List<UnionMenu> getPrimaryMenus() {
        List<UnionMenu> result = new ArrayList<>();
        // A missing or empty stored value yields an empty list rather than an error.
        String json = AppUtils.getString(this, "union_permissions", null);
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        // The JSON is nested: the stored value is an array of permissions, and each permission's
        // app field is itself a JSON string parsed on its own. A null result at either level is
        // skipped and the remaining permissions are still used.
        List<UnionPermission> permissions = JsonUtils.parseArray(json, UnionPermission.class);
        if (permissions == null) {
            return result;
        }
        for (UnionPermission permission : permissions) {
            List<UnionMenu> menus = JsonUtils.parseArray(permission.getApp(), UnionMenu.class);
            if (menus == null) {
                continue;
            }
            for (UnionMenu menu : menus) {
                // Child levels start at 0 here. In a tree primary → A → B, A gets level 0 and B
                // level 1; the primary menu itself gets the source but no level from this code.
                setSourceAndLevel(menu.getChildren(), permission.getSource(), 0);
                menu.setSource(permission.getSource());
                result.add(menu);
            }
        }
        return result;
    }

    /**
     * Depth-first walk that gives every node in the subtree the same source and a level one deeper
     * than its parent; a null children list ends that branch.
     */
    private void setSourceAndLevel(List<UnionMenu> menus, String source, int level) {
        if (menus == null) {
            return;
        }
        for (UnionMenu menu : menus) {
            menu.setSource(source);
            menu.setLevel(level);
            setSourceAndLevel(menu.getChildren(), source, level + 1);
        }
    }

    private void showSecondMenus(UnionMenu primary) {
        // The old list is cleared and every node below the new primary is collapsed first, so
        // switching back to a menu always shows it folded.
        secondAdapter.clear();
        if (primary.getChildren() != null) {
            for (UnionMenu menu : primary.getChildren()) {
                collapse(menu);
            }
        }
        secondAdapter.add(primary.getChildren());
        secondAdapter.notifyDataSetChanged();
    }

    private void collapse(UnionMenu menu) {
        menu.setExpanded(false);
        if (menu.getChildren() != null) {
            for (UnionMenu child : menu.getChildren()) {
                collapse(child);
            }
        }
    }

    /**
     * 经营应用按表单编码新建流程；项目和人事应用打开菜单的页面
     */
    private void openProcess(UnionMenu menu) {
        // Calling equals on the constant keeps a null source from throwing. Only MANAGE menus get
        // start-process params, built from the menu's code and id and stored in the ParamsUtils
        // instance before the page starts.
        if ("MANAGE".equals(menu.getSource())) {
            ParamsUtils.getInstance().setParams(AppUtils.getStartProcessParams(menu.getCode(), menu.getId(), null));
        }
        // Every source opens the same page with the menu's url as path, its name as title, and its
        // source.
        Bundle bundle = new Bundle();
        bundle.putString("path", menu.getUrl());
        bundle.putString("title", menu.getName());
        bundle.putString("source", menu.getSource());
        AppUtils.startActivity(this, bundle, WebViewActivity.class);
    }
}
