/*
 * Lists nearby Baidu map points for a LocationMapActivity, keeping exactly one row selected. Only
 * POIs with a non-null location are accepted by add and addAll. select moves the selection and
 * redraws, and the selected row is highlighted and shows a confirm button that passes that POI to
 * mActivity.sendLocation.
 */
package com.dorleria.jgapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.nim.location.activity.LocationMapActivity;
import com.dorleria.jgapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyPoiItemAdapter extends BaseAdapter {
    private List<PoiInfo> list;
    private LocationMapActivity mActivity;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is selected until select is called.
     */
    private int currentPostion = 0;

    public NearbyPoiItemAdapter(LocationMapActivity activity) {
        this.mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.list = new ArrayList<>();
    }

    public NearbyPoiItemAdapter(LocationMapActivity activity, List<PoiInfo> list) {
        this.mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.list = list;
    }

    public List<PoiInfo> getAll() {
        return this.list;
    }

    public PoiInfo get(int position) {
        return list.get(position);
    }

    public void addAll(List<PoiInfo> list) {
        if (list == null) return;
        // Entries without a location are skipped: three POIs with one null location add two rows.
        for (PoiInfo info : list) {
            if (info.location != null) {
                this.list.add(info);
            }
        }
    }

    public void add(PoiInfo info) {
        // info itself must be non-null, because its location field is read without a check.
        if (info.location != null) {
            this.list.add(info);
        }
    }

    public void clearAll() {
        this.list.clear();
    }

    public int getCurrentPosition() {
        return this.currentPostion;
    }

    public void select(int position) {
        this.currentPostion = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the PoiInfo; use get(position) for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ListHolder {
        TextView poiKeyTv;
        TextView poiDistrictTv;
        TextView confirmBtn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListHolder holder = null;
        if (convertView == null) {
            holder = new ListHolder();
            convertView = inflater.inflate(R.layout.list_item_poi_nearby, null);
            holder.poiKeyTv = convertView.findViewById(R.id.tv_poi_key);
            holder.poiDistrictTv = convertView.findViewById(R.id.tv_poi_district);
            holder.confirmBtn = convertView.findViewById(R.id.btn_confirm);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        holder.poiKeyTv.setText(list.get(position).name);
        holder.poiDistrictTv.setText(list.get(position).address);
        if (position == currentPostion) {
            holder.confirmBtn.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.color.common_btn_pressed);
            // Only the selected row gets a confirm listener, and it sends the POI at the position
            // captured during this getView.
            holder.confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeat tap that AppUtils.isFastDoubleClick flags is dropped, so one
                    // location is not sent twice.
                    if(AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    mActivity.sendLocation(list.get(position));
                }
            });
        } else {
            convertView.setBackgroundResource(R.drawable.selector_list_item);
            // INVISIBLE keeps the button's space, so row layout is the same whether selected or
            // not.
            holder.confirmBtn.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
