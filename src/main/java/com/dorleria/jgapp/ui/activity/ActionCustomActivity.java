/*
 * Lets the user curate a grid of "my" actions picked from a grouped list of all actions. Both
 * lists come from JSON strings stored under the keys all_actions and my_actions. The right button
 * toggles edit mode, and leaving edit mode writes both lists back and marks the screen as edited,
 * so going back returns RESULT_OK. While editing, add buttons in the nested all-actions grids mark
 * an action checked and append it to the my-actions adapter. Removing from the RecyclerView
 * reverses this through holders and actions cached by id during binding. Outside edit mode, taps
 * open ActionRecordActivity.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ActionPojo;
import com.dorleria.jgapp.ui.adapter.MyActionsAdapter;
import com.dorleria.jgapp.ui.widget.nest.NestFullGridView;
import com.dorleria.jgapp.ui.widget.nest.NestFullListView;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewAdapter;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewHolder;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.VibratorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActionCustomActivity extends BaseActivity {

    /**
     * Filled only as grid cells are bound, keyed by action id; the last bind for an id wins. The
     * edit-mode toggles and removal use it to reach each cell's add button.
     */
    private final HashMap<String, NestFullViewHolder> allActionsViewHolders = new HashMap<>();
    /**
     * Holds the same objects that live inside allActionsAdapter's data, so setChecked here changes
     * what is saved under all_actions.
     */
    private final HashMap<String, ActionPojo> allActions = new HashMap<>();
    private TextView rightBtn;
    private NestFullViewAdapter<ActionPojo> allActionsAdapter;
    private MyActionsAdapter myActionsAdapter;
    private TextView emptyTv;
    private boolean isEditMode = false;
    /**
     * Set after the first save and never cleared; it decides whether the caller gets RESULT_OK.
     */
    private boolean isEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_action);
        TextView tvTitleView = findViewById(R.id.tv_title);
        tvTitleView.setText("全部应用");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed so that both ways of leaving report the same result.
                if (isEdited) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        rightBtn = findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("管理");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    // Edits are stored only here, when leaving edit mode; leaving the screen while
                    // still editing writes nothing.
                    AppUtils.putString(ActionCustomActivity.this, "all_actions", JsonUtils.toJson(allActionsAdapter.getData()));
                    AppUtils.putString(ActionCustomActivity.this, "my_actions", JsonUtils.toJson(myActionsAdapter.getAll()));
                    closeEditMode();
                    isEdited = true;
                } else {
                    showEditMode();
                }
            }
        });

        emptyTv = findViewById(R.id.tv_empty);
        int screenWidthPx = ScreenUtils.getScreenWidth();
        ViewGroup.LayoutParams emptyLayoutParams = emptyTv.getLayoutParams();
        // Sizes the empty placeholder like one of the four grid cells. For example, at 1080 px
        // wide and 3 dp = 9 px: (1080 - 90) / 4 = 247 px.
        emptyLayoutParams.height = (screenWidthPx - SizeUtils.dp2px(3) * 10) / 4;
        emptyTv.setLayoutParams(emptyLayoutParams);

        // 我的应用表格视图
        RecyclerView myActionsGridView = findViewById(R.id.grid_view_custom_actions);
        myActionsGridView.setHasFixedSize(true);
        myActionsGridView.setNestedScrollingEnabled(false);
        // Four columns, matching the divisor used for the placeholder height above.
        myActionsGridView.setLayoutManager(new GridLayoutManager(this, 4));
        myActionsAdapter = new MyActionsAdapter(getMyActions());
        myActionsGridView.setAdapter(myActionsAdapter);

        // 开启拖拽排序
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging is allowed in all four directions because items move across rows and
                // columns; swiping is off.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags,swipeFlags);
            }
            // 重写拖动的逻辑
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                // 得到拖动 ViewHolder 的position
                int fromPosition = source.getAdapterPosition();
                // 得到目标 ViewHolder position
                int toPosition = target.getAdapterPosition();
                // 替换集合数据，并更新视图
                if (fromPosition < toPosition) {
                    // Adjacent swaps slide the item into place. For example, moving from 1 to 3
                    // runs swap(1,2) then swap(2,3), so the dragged item ends at 3 and the items
                    // at 2 and 3 shift down by one.
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(myActionsAdapter.getAll(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(myActionsAdapter.getAll(), i, i - 1);
                    }
                }
                //返回 boolean 类型的值，来表示处理结果
                myActionsAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                // Returning true tells ItemTouchHelper that the data was moved, so dragging keeps
                // tracking the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // 是否支持长按拖动
            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press dragging is on whether or not edit mode is active; reordering is
                // still saved only when edit mode is closed.
                return true;
            }

            // 是否支持侧滑拖动删除
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }
        });
        helper.attachToRecyclerView(myActionsGridView);

        myActionsAdapter.setOnItemClickListener(new MyActionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps only navigate outside edit mode.
                if (isEditMode) return;
                ActionPojo action = myActionsAdapter.get(position);
                goToActionRecord(action);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Vibrates on every long press, even when already editing, unlike the all-actions
                // cells, which vibrate only when entering edit mode.
                VibratorUtils.Vibrate(ActionCustomActivity.this, 70L);
                if (isEditMode) return;
                showEditMode();
            }

            @Override
            public void onItemRemove(int position) {
                // Removal is ignored outside edit mode.
                if (!isEditMode) return;
                // Relies on an all-actions cell with the same id having been bound, because both
                // maps are filled only in onBind.
                String id = myActionsAdapter.get(position).getId();
                NestFullViewHolder holder = allActionsViewHolders.get(id);
                // Re-enabling the add button and unchecking the action lets the same action be
                // added again.
                holder.getView(R.id.btn_add_action).setEnabled(true);
                allActions.get(id).setChecked(false);
                myActionsAdapter.remove(position);
                myActionsAdapter.notifyDataSetChanged();
                // 刷新表格视图
                checkMyActions();
            }
        });

        // 全部应用视图
        NestFullListView allActionsListView = findViewById(R.id.list_view_all_actions);
        // The outer adapter binds one row per group; each row builds a fresh inner adapter for
        // that group's children on every bind.
        allActionsAdapter = new NestFullViewAdapter<ActionPojo>(R.layout.list_item_all_actions, getAllActions()) {
            @Override
            public void onBind(int pos, ActionPojo actionPojo, NestFullViewHolder holder) {
                holder.setText(R.id.tv_action, actionPojo.getText());
                NestFullGridView gridView = holder.getView(R.id.grid_layout_actions);
                NestFullViewAdapter<ActionPojo> gridAdapter = new NestFullViewAdapter<ActionPojo>(R.layout.grid_item_all_actions, actionPojo.getChildren()) {
                    @Override
                    public void onBind(int pos, ActionPojo actionPojo, NestFullViewHolder holder) {
                        holder.setText(R.id.tv_action, actionPojo.getText());
                        holder.setImageResource(R.id.image_action, AppUtils.getImageResource(actionPojo.getImg()));
                        // 前往应用详情界面
                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isEditMode) return;
                                goToActionRecord(actionPojo);
                            }
                        });
                        // 进入编辑模式
                        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (!isEditMode) {
                                    VibratorUtils.Vibrate(ActionCustomActivity.this, 70L);
                                    showEditMode();
                                }
                                return false;
                            }
                        });
                        // 设置App按钮初始状态
                        View btnAdd = holder.getView(R.id.btn_add_action);
                        // A checked action is already in "my" actions, so its add button starts
                        // disabled; this prevents adding it twice.
                        if (actionPojo.isChecked()) {
                            btnAdd.setEnabled(false);
                        } else {
                            btnAdd.setEnabled(true);
                        }
                        // 保存按钮和应用数据的视图，方便编辑状态修改
                        allActionsViewHolders.put(actionPojo.getId(), holder);
                        allActions.put(actionPojo.getId(), actionPojo);
                        // 添加应用
                        btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Here pos is the inner grid position, so getData().get(pos) is
                                // the same object as actionPojo.
                                if (!isEditMode) return;
                                getData().get(pos).setChecked(true);
                                // Disabling the button at once blocks a second add before any
                                // rebind.
                                v.setEnabled(false);
                                // 添加新的应用
                                myActionsAdapter.add(actionPojo);
                                myActionsAdapter.notifyDataSetChanged();
                                // 刷新表格视图
                                checkMyActions();
                            }
                        });
                    }
                };
                gridView.setAdapter(gridAdapter);
            }
        };
        allActionsListView.setAdapter(allActionsAdapter);

        // Sets the placeholder's first visibility from the loaded my-actions list.
        checkMyActions();
    }

    /**
     * The receiving screen gets the action id and its display text as the title.
     */
    private void goToActionRecord(ActionPojo action) {
        Bundle bundle = new Bundle();
        bundle.putString("id", action.getId());
        bundle.putString("title", action.getText());
        Intent intent = new Intent(this, ActionRecordActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void checkMyActions() {
        // The placeholder is shown when the adapter is missing or holds no items, and hidden
        // otherwise.
        if (myActionsAdapter == null || myActionsAdapter.getItemCount() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            emptyTv.setVisibility(View.GONE);
        }
    }

    /**
     * Only cells already bound, and so cached, get the edit background and a visible add button.
     */
    private void showEditMode() {
        isEditMode = true;
        rightBtn.setText("完成");
        myActionsAdapter.setEditMode(true);
        myActionsAdapter.notifyDataSetChanged();
        for (NestFullViewHolder holder : allActionsViewHolders.values()) {
            holder.getItemView().setBackgroundResource(R.drawable.bg_grid_item);
            View btnAdd = holder.getView(R.id.btn_add_action);
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showEditMode and hides every cached add button again.
     */
    private void closeEditMode() {
        isEditMode = false;
        rightBtn.setText("管理");
        myActionsAdapter.setEditMode(false);
        myActionsAdapter.notifyDataSetChanged();
        for (NestFullViewHolder holder : allActionsViewHolders.values()) {
            holder.getItemView().setBackgroundResource(R.drawable.selector_common_btn);
            View btnAdd = holder.getView(R.id.btn_add_action);
            btnAdd.setVisibility(View.GONE);
        }

    }

    /**
     * A missing or empty stored string, or a parse that returns null, gives an empty mutable list,
     * so the adapter never receives null.
     */
    private List<ActionPojo> getMyActions() {
        List<ActionPojo> actions = null;
        String jsonStr = AppUtils.getString(this, "my_actions", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            actions = JsonUtils.parseArray(jsonStr, ActionPojo.class);
        }
        return actions == null ? new ArrayList<ActionPojo>() : actions;
    }

    /**
     * Same loading rules as getMyActions; with nothing stored, the all-actions list is empty and
     * there is nothing to add.
     */
    private List<ActionPojo> getAllActions() {
        List<ActionPojo> actions = null;
        String jsonStr = AppUtils.getString(this, "all_actions", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            actions = JsonUtils.parseArray(jsonStr, ActionPojo.class);
        }
        return actions == null ? new ArrayList<ActionPojo>() : actions;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only after at least one save, so the caller can tell whether to reload.
        if (isEdited) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
