/*
 * Dialog with a fixed title that shows a tree in a vertical RecyclerView. The caller builds a
 * TreeViewAdapter and passes it in through setAdapter, and the cancel button closes the dialog.
 */
package com.dorleria.jgapp.ui.widget.treeview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.widget.MyDialog;

/**
 * @desc : 树形选择弹窗
 */
public class TreeViewDialog extends MyDialog {

    private final RecyclerView recyclerView;

    public TreeViewDialog(Context context) {
        super(context, true, true);
        setContentView(R.layout.dialog_tree_view);
        // Full width and 70% of the screen height; for example, 1400 px on a 2000 px tall screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() * 7 / 10);

        ((TextView) findViewById(R.id.tv_title)).setText("请选择");
        recyclerView = findViewById(R.id.recycler_view_tree);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Selection is handled by the adapter's listener; this dialog does not dismiss itself when a
     * node is picked.
     */
    public void setAdapter(TreeViewAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
