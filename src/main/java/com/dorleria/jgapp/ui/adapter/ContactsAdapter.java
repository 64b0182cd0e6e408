/*
 * Binds contacts to RecyclerView rows that show a name and an avatar, and reports row clicks
 * through an optional listener. When hasTop is set, the first four positions get fixed drawable
 * icons. Every later row loads its picture from the contact's image URL with Glide, or falls back
 * to an avatar generated from the name when there is no URL or the load fails. The list-changing
 * methods do not notify the RecyclerView, so callers must do that.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ContactPojo;
import com.netease.nim.uikit.extension.AvatarUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

	protected Context mContext;

	protected List<ContactPojo> list;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarImage;
		TextView nameTv;

		public MyViewHolder(View view) {
			super(view);
			nameTv = view.findViewById(R.id.tv_name);
			avatarImage = view.findViewById(R.id.image_avatar);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnItemClickListener onItemClickListener;

	/**
	 * True by default. Changing it affects only rows bound afterwards, so the caller has to rebind
	 * to see the change.
	 */
	private boolean hasTop = true;

	public ContactsAdapter(Context mContext) {
		this.mContext = mContext;
		this.list = new ArrayList<>();
	}

	/**
	 * The given list is kept as is and is also what getAll returns, so changes on either side show
	 * up in the other.
	 */
	public ContactsAdapter(Context mContext, List<ContactPojo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setHasTop(boolean hasTop) {
		this.hasTop = hasTop;
	}

	public void add(ContactPojo obj) {
		list.add(obj);
	}

	public void addAll(List<ContactPojo> objs) {
		list.addAll(objs);
	}

	/**
	 * Replaces the contents while keeping the same list object, so a list passed to the
	 * constructor is emptied and refilled too.
	 */
	public void setAll(List<ContactPojo> objs) {
		list.clear();
		list.addAll(objs);
	}

	public void clear() {
		list.clear();
	}

	public List<ContactPojo> getAll() {
		return list;
	}

	/**
	 * Returns null only when no list is set. An index outside the list still throws.
	 */
	public ContactPojo get(int index) {
		if (list == null)
			return null;
		return list.get(index);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_contacts, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		final ContactPojo contactPojo = list.get(position);
		holder.nameTv.setText(contactPojo.getName());
		// The listener gets the position this row had when it was bound, not its current adapter
		// position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(v, position);
			}
		});
		// Positions 0 to 3 are fixed entries when hasTop is true. Only their names come from the
		// list. A picture still loading for the row this holder showed before is cancelled first.
		Glide.with(mContext).clear(holder.avatarImage);
		if (position == 0 && hasTop) {
			holder.avatarImage.setImageResource(R.drawable.nim_avatar_group);
		} else if (position == 1 && hasTop) {
			holder.avatarImage.setImageResource(R.drawable.ic_org);
		} else if (position == 2 && hasTop) {
			holder.avatarImage.setImageResource(R.drawable.ic_customer_service);
		} else if (position == 3 && hasTop) {
			holder.avatarImage.setImageResource(R.drawable.ic_my_computer);
		} else {
			// With no image URL, a generated avatar is drawn from the name at the list avatar
			// size, converted from dimension to whole pixels.
			if (TextUtils.isEmpty(contactPojo.getImgUrl())) {
				AvatarUtils.getInstance().loadAvatar(contactPojo.getName(), holder.avatarImage,
						(int) mContext.getResources().getDimension(R.dimen.list_item_avatar_size));
			} else {
				Glide.with(mContext).load(contactPojo.getImgUrl()).listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
							boolean isFirstResource) {
						// Same generated-avatar fallback as a row without a URL. Returning true
						// marks the failure as handled, so Glide does not put its own error
						// drawable on the target.
						AvatarUtils.getInstance().loadAvatar(contactPojo.getName(), holder.avatarImage,
								(int) mContext.getResources().getDimension(R.dimen.list_item_avatar_size));
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
							DataSource dataSource, boolean isFirstResource) {
						// Returning false lets Glide put the loaded drawable into the avatar view
						// as usual.
						return false;
					}
				}).into(holder.avatarImage);
			}
		}
	}

	@Override
	public int getItemCount() {
		return list != null ? list.size() : 0;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
