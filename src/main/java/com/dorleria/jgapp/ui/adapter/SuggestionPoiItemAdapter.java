/*
 * Lists Baidu map search suggestions, showing each one's key on the first line and its city and
 * district on the second. Suggestions added through addAll are kept only if they carry a pt, while
 * a list passed to the constructor is used unfiltered.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.dorleria.jgapp.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionPoiItemAdapter extends BaseAdapter {
    private List<SuggestionResult.SuggestionInfo> list;
    private LayoutInflater inflater;

    public SuggestionPoiItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    public SuggestionPoiItemAdapter(Context context, List<SuggestionResult.SuggestionInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Returns the backing list itself, so changes made through it affect the adapter.
     */
    public List<SuggestionResult.SuggestionInfo> getAll() {
        return list;
    }

    public SuggestionResult.SuggestionInfo get(int position) {
        return list.get(position);
    }

    /**
     * Entries with a null pt are skipped; e.g. of five suggestions where two lack pt, three are
     * appended. Nothing is notified, so the caller refreshes.
     */
    public void addAll(List<SuggestionResult.SuggestionInfo> list) {
        for (SuggestionResult.SuggestionInfo info : list) {
            if (info.pt != null) this.list.add(info);
        }
    }

    public void clearAll() {
        list.clear();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Returns the position boxed as an Integer, not the suggestion; get(position) gives the
     * suggestion.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        if (convertView == null) {
            holder = new ListHolder();
            convertView = inflater.inflate(R.layout.list_item_poi_search, null);
            holder.poiKeyTv = convertView.findViewById(R.id.tv_poi_key);
            holder.poiDistrictTv = convertView.findViewById(R.id.tv_poi_district);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }
        holder.poiKeyTv.setText(list.get(position).key);
        // City and district are joined with no separator, e.g. city "X" and district "Y" show as
        // "XY".
        holder.poiDistrictTv.setText(list.get(position).city + list.get(position).district);
        return convertView;
    }

    class ListHolder {
        TextView poiKeyTv;
        TextView poiDistrictTv;
    }

}
