/*
 * Lists files for picking in a RecyclerView, showing an icon chosen from the file name, the name,
 * a description, and a checked or unchecked box. A row counts as selected when its file path
 * appears in selectedPaths. That path list is kept by reference, so the caller changes it in place
 * or swaps it with setSelectedPaths and then rebinds. Clicks go to an optional listener together
 * with the row's bound position.
 */
package com.dorleria.jgapp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.FilePojo;
import com.dorleria.jgapp.util.FileIcons;

import java.util.List;

public class FileSelectorAdapter extends RecyclerView.Adapter<FileSelectorAdapter.MyViewHolder> {
	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView checkImage;
		ImageView fileImage;
		TextView nameTv;
		TextView descriptionTv;

		MyViewHolder(View itemView) {
			super(itemView);
			checkImage = itemView.findViewById(R.id.image_check);
			fileImage = itemView.findViewById(R.id.image_file);
			nameTv = itemView.findViewById(R.id.tv_name);
			descriptionTv = itemView.findViewById(R.id.tv_description);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private List<FilePojo> list;

	/**
	 * Compared against each file's path with contains, so selection follows the path and not the
	 * position. It must not be null by the time rows are bound.
	 */
	private List<String> selectedPaths;

	private OnItemClickListener onItemClickListener;

	public FileSelectorAdapter(List<FilePojo> list, List<String> selectedPaths) {
		this.list = list;
		this.selectedPaths = selectedPaths;
	}

	/**
	 * Only replaces the reference. Rows already on screen keep their old checkbox until they are
	 * bound again.
	 */
	public void setSelectedPaths(List<String> selectedPaths) {
		this.selectedPaths = selectedPaths;
	}

	public List<String> getSelectedPaths() {
		return selectedPaths;
	}

	public List<FilePojo> getAll() {
		return list;
	}

	public FilePojo get(int index) {
		if (list == null)
			return null;
		return list.get(index);
	}

	/**
	 * Does nothing when no list is set. The caller must notify the RecyclerView of the removal
	 * itself.
	 */
	public void remove(int index) {
		if (list == null)
			return;
		list.remove(index);
	}

	public void add(FilePojo obj) {
		if (list == null)
			return;
		list.add(obj);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file_selector, parent,
				false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		holder.fileImage.setImageResource(FileIcons.getIcon(list.get(position).getFileName()));
		holder.nameTv.setText(list.get(position).getFileName());
		holder.descriptionTv.setText(list.get(position).getDescription());
		// contains uses equals on the strings, so a path is matched only when the text is exactly
		// the same.
		if (selectedPaths.contains(list.get(position).getFilePath())) {
			holder.checkImage.setImageResource(R.drawable.ic_file_checkbox_s);
		} else {
			holder.checkImage.setImageResource(R.drawable.ic_file_checkbox_n);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// This is the position at bind time. After a removal that is not followed by a
					// rebind, it can point at a different file.
					onItemClickListener.onItemClick(v, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		if (list != null)
			return list.size();
		else
			return 0;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
