/*
 * Shows the current work type as an icon and name and lets the user pick another from a dropdown
 * popup. The constructor reads the stored app code string, builds the list of offered types, and
 * then either hides the view when none apply or builds the popup, inflates its own layout and
 * selects the first type. A popup item click updates the selection, calls refreshStatus to sync
 * the header and the per-item status icons, and notifies the listener. getCurAppCode exposes the
 * chosen code.
 */
package com.dorleria.jgapp.union.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.entity.WorkType;
import com.dorleria.jgapp.util.AppUtils;

import java.util.ArrayList;

public class WorkTypeSelector extends FrameLayout {
    /**
     * Order is fixed as MANAGE, PROJECT, HR as far as each is present; popup child i is built from
     * entry i, and refreshStatus relies on that index match.
     */
    private final ArrayList<WorkType> workTypes = new ArrayList<>();
    private PopupWindow popupWindow;
    private ImageView curWorkTypeIv;
    private TextView curWorkNameTv;
    private WorkType curWorkType;
    private OnItemSelectListener onItemSelectListener;

    public WorkTypeSelector(Context context) {
        this(context, null);
    }

    public WorkTypeSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkTypeSelector(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        workTypes.clear();
        // A substring test on the stored code string, so "HR,MANAGE" yields MANAGE then HR: the
        // list follows the order of the checks below, not the order in the string.
        String appCodes = AppUtils.getString(context, "union_app_codes", "");
        if (appCodes.contains("MANAGE")) {
            workTypes.add(new WorkType("MANAGE", context.getString(R.string.work_type_manage), R.drawable.ic_work_jygl));
        }
        if (appCodes.contains("PROJECT")) {
            workTypes.add(new WorkType("PROJECT", context.getString(R.string.work_type_project), R.drawable.ic_work_xmgl));
        }
        if (appCodes.contains("HR")) {
            workTypes.add(new WorkType("HR", context.getString(R.string.work_type_hr), R.drawable.ic_work_rsgl));
        }
        // With no types the constructor returns early, so the popup, the header views and
        // curWorkType stay null and getCurAppCode returns null.
        if (workTypes.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // getContentView must run after workTypes is filled, since it builds one row per entry;
        // the final true makes the popup focusable.
        popupWindow = new PopupWindow(getContentView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets touches outside the popup dismiss it, together with
        // setOutsideTouchable above.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setClippingEnabled(true);

        // Inflation must come before the findViewById calls and before refreshStatus, which writes
        // into these views.
        LayoutInflater.from(context).inflate(R.layout.union_view_work_selector, this, true);
        curWorkTypeIv = findViewById(R.id.iv_work_type);
        curWorkNameTv = findViewById(R.id.tv_work_name);

        setOnClickListener(v ->{
            // Assumes the parent is a LinearLayout, or the cast throws; the popup drops down below
            // the parent's first child, not below this view.
            popupWindow.showAsDropDown(((LinearLayout) getParent()).getChildAt(0));
        });
        // The first offered type is the default selection; refreshStatus then shows it and marks
        // its row in the popup.
        curWorkType = workTypes.get(0);
        refreshStatus();
    }

    private View getContentView() {
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.popup_work_type, null);
        for (WorkType workType : workTypes) {
            @SuppressLint("InflateParams") View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.union_list_item_work, null);
            ImageView iv = itemView.findViewById(R.id.iv_work_type);
            iv.setImageResource(workType.getResId());
            TextView tv = itemView.findViewById(R.id.tv_work_name);
            tv.setText(workType.getAppName());
            // The lambda reads popupWindow when clicked, not now; the field is still null while
            // this method runs, because the constructor assigns it from this method's result.
            itemView.setOnClickListener(v -> {
                popupWindow.dismiss();
                // Picking the already selected type only closes the popup and does not call the
                // listener.
                if (curWorkType == workType) return;
                curWorkType = workType;
                refreshStatus();
                if (null != onItemSelectListener) {
                    onItemSelectListener.onItemSelect();
                }
            });
            contentLayout.addView(itemView);
        }
        return contentLayout;
    }

    /**
     * Selection is compared by identity; the status icon is shown only in the row whose index
     * matches the current entry in workTypes.
     */
    private void refreshStatus() {
        curWorkTypeIv.setImageResource(curWorkType.getResId());
        curWorkNameTv.setText(curWorkType.getAppName());
        LinearLayout contentView = (LinearLayout) popupWindow.getContentView();
        for (int i = 0; i < workTypes.size(); i++) {
            ImageView statusIv = contentView.getChildAt(i).findViewById(R.id.iv_status);
            statusIv.setVisibility(curWorkType == workTypes.get(i) ? VISIBLE : GONE);
        }
    }

    /**
     * 获取当前工作类型对应的工作APP编码
     */
    public String getCurAppCode() {
        // Null when the widget was hidden because no work type applied.
        return null != curWorkType ? curWorkType.getAppCode() : null;
    }

    /**
     * 工作项点击事件监听器
     */
    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public interface OnItemSelectListener {
        void onItemSelect();
    }
}
