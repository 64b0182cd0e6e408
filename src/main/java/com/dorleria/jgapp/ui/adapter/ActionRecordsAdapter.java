/*
 * Backs a ListView of action records: each row shows a title, the actor's name, a date cut down to
 * its day part and, only when the adapter was built with form type 1, a status icon. Rows are
 * recycled through a ListHolder kept in the view's tag, so getView must set every field on every
 * call. The add, addAll and clearAll methods change the list in place and do not refresh the view.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ActionRecordPojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActionRecordsAdapter extends BaseAdapter {
	/**
	 * Keeps the four row views found in a freshly inflated row, so later binds of a recycled row
	 * skip the findViewById lookups.
	 */
	class ListHolder {
		TextView actorTv;
		TextView dateTv;
		ImageView statusImage;
		TextView titleTv;
	}

	private LayoutInflater inflater;

	private List<ActionRecordPojo> list;

	/**
	 * Fixed at construction: 1 turns on the status icon switch in getView, and any other value
	 * hides the icon for every row.
	 */
	private int formType;

	public ActionRecordsAdapter(Context context, int formType) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<ActionRecordPojo>();
		this.formType = formType;
	}

	/**
	 * The given list is used directly, so add, addAll and clearAll also change the caller's list.
	 */
	public ActionRecordsAdapter(Context context, List<ActionRecordPojo> list, int formType) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.formType = formType;
	}

	/**
	 * A null record is ignored. The view is not refreshed here, so the caller must call
	 * notifyDataSetChanged after adding.
	 */
	public void add(ActionRecordPojo obj) {
		if (obj == null) {
			return;
		}
		list.add(obj);
	}

	public void addAll(List<ActionRecordPojo> objs) {
		if (objs == null) {
			return;
		}
		list.addAll(objs);
	}

	public void clearAll() {
		list.clear();
	}

	@Override
	public int getCount() {
		if (list != null)
			return list.size();
		else
			return 0;
	}

	@Override
	public ActionRecordPojo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder = null;
		// A null convertView means a new row must be inflated and its holder stored in the tag.
		// Otherwise the row is recycled and already carries a holder.
		if (convertView == null) {
			holder = new ListHolder();
			convertView = inflater.inflate(R.layout.list_item_action_record, null);
			holder.titleTv = convertView.findViewById(R.id.tv_title);
			holder.actorTv = convertView.findViewById(R.id.tv_actor);
			holder.dateTv = convertView.findViewById(R.id.tv_date);
			holder.statusImage = convertView.findViewById(R.id.image_status);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		holder.titleTv.setText(list.get(position).getTitle());
		holder.actorTv.setText(list.get(position).getName());
		// An empty or null date clears the text rather than leaving a recycled row's date. A value
		// in the yyyy-MM-dd HH:mm:ss form is shown as only its yyyy-MM-dd part. If parsing or
		// formatting throws, the raw string is shown instead.
		if (TextUtils.isEmpty(list.get(position).getDate())) {
			holder.dateTv.setText(null);
		} else {
			try {
				String date = TimeUtils.date2String(TimeUtils.string2Date(list.get(position).getDate(),
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)),
						new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
				holder.dateTv.setText(date);
			} catch (Exception e) {
				holder.dateTv.setText(list.get(position).getDate());
			}
		}
		// Status 1, 2 and 3 map to the finished, approving and rejected icons. Any other status
		// clears the image, so a recycled row never keeps the previous row's icon.
		if (formType == 1) {
			switch (list.get(position).getStatus()) {
			case 1:
				holder.statusImage.setImageResource(R.drawable.ic_process_finished);
				break;
			case 2:
				holder.statusImage.setImageResource(R.drawable.ic_process_approving);
				break;
			case 3:
				holder.statusImage.setImageResource(R.drawable.ic_process_rejected);
				break;
			default:
				holder.statusImage.setImageDrawable(null);
				break;
			}
		} else {
			// Visibility is never set back to visible here, which holds because formType cannot
			// change after construction.
			holder.statusImage.setVisibility(View.GONE);
		}
		return convertView;
	}

}
