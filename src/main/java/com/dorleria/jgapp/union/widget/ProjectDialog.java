/*
 * Dialog for picking a project from a server-side list, passing the adapter's current project to a
 * listener on confirm. It queries on show with no filter and again with the trimmed search text on
 * editor actions. Each query hides the empty label, shows the progress bar, fills the adapter on
 * success, and when the call finishes hides the progress bar and shows the empty label if the
 * adapter holds no rows. Any dismissal hides the keyboard and clears the search text, so the next
 * show starts unfiltered.
 */
package com.dorleria.jgapp.union.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.constant.ProjectConst;
import com.dorleria.jgapp.ui.widget.MySearchView;
import com.dorleria.jgapp.union.adapter.ProjectAdapter;
import com.dorleria.jgapp.union.entity.ProjectPojo;
import com.dorleria.jgapp.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ProjectDialog extends AppCompatDialog {

    private final Context context;
    private final ProjectAdapter adapter;
    private final TextView emptyTv;
    private final ProgressBar progressBar;

    public ProjectDialog(Context ctx, OnProjectSelectListener listener) {
        super(ctx, R.style.ProjectDialog);
        this.context = ctx;
        setContentView(R.layout.dialog_project_selector);
        // Sizes the window after setContentView to 90% of screen width and 60% of height; on a
        // 1080x1920 screen that is 972x1152 pixels, and multiplying before dividing keeps the
        // integer result from rounding to zero.
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 9 / 10, ScreenUtils.getScreenHeight() * 6 / 10);

        emptyTv = findViewById(R.id.tv_empty);
        progressBar = findViewById(R.id.progressBar);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        adapter = new ProjectAdapter();
        recyclerView.setAdapter(adapter);

        final MySearchView searchView = findViewById(R.id.et_search);
        searchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action hides the keyboard, but every editor action reloads;
                // trimming makes whitespace-only input count as empty, which loads unfiltered.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(searchView);
                }

                loadProject(v.getText().toString().trim());
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        // The listener receives whatever the adapter reports as current, and the dialog closes
        // whether or not a listener was given.
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onProjectSelected(adapter.getCurProject());
            }
            dismiss();
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Loading on show rather than in the constructor refreshes the list each time the dialog
        // appears.
        setOnShowListener(dialog -> {
            loadProject(null);
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(searchView);
                // Matches the unfiltered load on the next show with an empty search box.
                searchView.getEditText().setText(null);
            }
        });
    }

    /**
     * Asks for a page of 100 projects with COMPLETE approval status; a null or empty name leaves
     * the name filter out of the request.
     */
    private void loadProject(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", "100");
        params.put("approveStatus", "COMPLETE");
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        emptyTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.retrofit()
                .create(ApiStores.class)
                .postOA(ProjectConst.url.project_list, params)
                .enqueue(new ApiCallback<OAResult>(context, null, true) {
                    @Override
                    public void onSuccess(Response<OAResult> response) {
                        // Takes the list entry from the response's resp map and round-trips it
                        // through JSON to get typed ProjectPojo objects.
                        List<ProjectPojo> projectPojos = JsonUtils.parseArray(JsonUtils.toJson(response.body().getResp().get("list")), ProjectPojo.class);
                        adapter.setData(projectPojos);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressBar.setVisibility(View.INVISIBLE);
                        // Checked after the call ends, so the empty label reflects the rows the
                        // adapter holds at that point.
                        if (adapter.getItemCount() == 0) {
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    public interface OnProjectSelectListener {
        void onProjectSelected(ProjectPojo pojo);
    }
}
