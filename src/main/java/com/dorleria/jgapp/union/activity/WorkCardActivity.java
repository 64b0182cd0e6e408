/*
 * Shows the stored work cards as a vertical list. Cards can be long-pressed and dragged up or down
 * within their own group, and each can be switched on or off. The list is read once from the
 * "union_work_card" setting through AppUtils into the adapter, and that adapter's list is then
 * edited in place: drags swap its elements and the row switches change each card's default flag.
 * Leaving by the back button or the system back key runs saveSetting first, which stores the list
 * as JSON and reports RESULT_OK only when that JSON differs from what was stored.
 */
package com.dorleria.jgapp.union.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.activity.BaseActivity;
import com.dorleria.jgapp.union.adapter.WorkCardAdapter;
import com.dorleria.jgapp.union.entity.WorkCard;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.VibratorUtils;

import java.util.Collections;
import java.util.List;

public class WorkCardActivity extends BaseActivity {

    /**
     * Owns the one list being edited; saveSetting serializes this adapter's list, so every change
     * must be made to it.
     */
    private WorkCardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.union_activity_work_card);

        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText("工作台设置");

        findViewById(R.id.btn_back).setOnClickListener((v) -> {
            // Saving comes before finish because a result set after finish does not reach the
            // calling activity.
            saveSetting();
            finish();
        });

        RecyclerView workRv = findViewById(R.id.work_recyclerview);
        workRv.setHasFixedSize(true);
        workRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // getWorkCards may return null. The adapter then shows zero rows and saveSetting returns
        // without writing.
        adapter = new WorkCardAdapter(getWorkCards());
        workRv.setAdapter(adapter);

        // Drags start on long press, and swipes are off because the swipe flags are zero, so
        // onSwiped is never reached.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                //不拖动分组标题
                if (WorkCardAdapter.VIEW_TYPE_TITLE == adapter.getItemViewType(viewHolder.getAdapterPosition())) {
                    dragFlags = makeMovementFlags(0, 0);
                } else {
                    dragFlags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
                return dragFlags;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                String sourceFrom = adapter.getItemSource(fromPosition);
                String sourceTo = adapter.getItemSource(toPosition);

                //只允许同组拖动
                if (!sourceFrom.equals(sourceTo)) {
                    return true;
                }

                // The move is a chain of adjacent swaps that shifts every item in between by one;
                // for example, moving 1 to 4 swaps (1,2), (2,3) and (3,4), so the dragged item
                // lands at 4 and the old items 2 to 4 end at 1 to 3.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(adapter.getAll(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(adapter.getAll(), i, i - 1);
                    }
                }
                // Reporting a single move lets RecyclerView animate the row instead of rebinding
                // the whole list.
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // With swiping off, the only non-idle state is a drag, so this vibrates once when
                // a drag begins and not at drop.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    VibratorUtils.Vibrate(WorkCardActivity.this, 70);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        });
        itemTouchHelper.attachToRecyclerView(workRv);
    }

    @Override
    public void onBackPressed() {
        // Saved before super, which finishes the activity, so that setResult still reaches the
        // caller.
        saveSetting();
        super.onBackPressed();
    }

    /**
     * An empty or missing list is never written over the stored value, and comparing JSON strings
     * avoids a write and a RESULT_OK when neither order nor switches changed.
     */
    private void saveSetting() {
        if (adapter.getAll() == null || adapter.getAll().size() == 0) {
            return;
        }
        String oldJson = AppUtils.getString_multi(WorkCardActivity.this, "union_work_card", null);
        String newJson = JsonUtils.toJson(adapter.getAll());
        if (!newJson.equals(oldJson)) {
            AppUtils.putString_multi(WorkCardActivity.this, "union_work_card", newJson);
            setResult(RESULT_OK);
        }
    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when parsing
     * throws; the exception is printed and swallowed.
     */
    private List<WorkCard> getWorkCards() {
        try {
            String workCards = AppUtils.getString_multi(this, "union_work_card", null);
            if (!TextUtils.isEmpty(workCards)) {
                return JsonUtils.parseArray(workCards, WorkCard.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
