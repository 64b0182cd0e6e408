/*
 * Feeds an expandable list with organization groups, each shown as a header row whose children are
 * that group's contacts. The group list is the only data, and every count, item and view is read
 * from it by group and child position. Callers change it through addAll or clearAll, then refresh
 * the widget themselves, since neither method notifies. Group rows show the name with the child
 * count and an arrow that follows the expanded state. Child rows show name, position and an
 * avatar, either loaded from the contact's image URL or generated from the name.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ContactPojo;
import com.dorleria.jgapp.entity.OrganizationPojo;
import com.netease.nim.uikit.extension.AvatarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrganizationAdapter extends BaseExpandableListAdapter {

    protected Context mContext;
    /**
     * Holds the group data; the two-argument constructor keeps the caller's list itself, not a
     * copy, so addAll and clearAll change that list too.
     */
    private List<OrganizationPojo> list;
    private LayoutInflater inflater;

    public OrganizationAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        list = new ArrayList<>();
    }

    public OrganizationAdapter(Context mContext, List<OrganizationPojo> list) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    /**
     * Groups are appended as given, duplicates included; with the default ArrayList a null
     * argument throws NullPointerException.
     */
    public void addAll(List<OrganizationPojo> list) {
        this.list.addAll(list);
    }

    public void clearAll() {
        list.clear();
    }

    /**
     * No bounds check: position must be in 0..getGroupCount()-1, or the list throws
     * IndexOutOfBoundsException.
     */
    public OrganizationPojo get(int position) {
        return list.get(position);
    }

    @Override
    public int getGroupCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Each group's children list is read directly, so a group with an empty children list yields 0
     * child rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (list != null) {
            return list.get(groupPosition).getChildren().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (list != null) {
            return list.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (list != null) {
            return list.get(groupPosition).getChildren().get(childPosition);
        }
        return null;
    }

    /**
     * Objects.hashCode gives 0 for a null name, and equal names give equal ids, so such groups
     * share one id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Taken from the group's name, so an expanded group stays expanded when the data reloads.
        return Objects.hashCode(list.get(groupPosition).getName());
    }

    /**
     * Child ids are only the index inside their group, so the first child of every group gets id
     * 0; ids are distinct only within one group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_organization, null);
        }
        TextView nameTv = convertView.findViewById(R.id.tv_name);
        ImageView arrowImage = convertView.findViewById(R.id.image_arrow);
        // For example, a group named "Sales" with 3 children is shown as "Sales(3)".
        nameTv.setText(list.get(groupPosition).getName() + "(" + list.get(groupPosition).getChildren().size() + ")");
        // The arrow is set on every bind because the row view may be reused from a group in the
        // other state.
        if (isExpanded) {
            arrowImage.setImageResource(R.drawable.ic_arrow_up);
        } else {
            arrowImage.setImageResource(R.drawable.ic_arrow);
        }
        return convertView;
    }

    /**
     * Reads the contact at (groupPosition, childPosition) and fills a reused or newly inflated
     * row.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_organization_contacts, null);
        }
        TextView nameTv = convertView.findViewById(R.id.tv_name);
        TextView positionTv = convertView.findViewById(R.id.tv_position);
        final ImageView avatarImage = convertView.findViewById(R.id.image_avatar);

        final ContactPojo contactPojo = list.get(groupPosition).getChildren().get(childPosition);
        nameTv.setText(contactPojo.getName());
        positionTv.setText(contactPojo.getPosition());
        // With no image URL (null or empty), an avatar is generated from the contact name at the
        // list_item_avatar_size dimension instead. A picture still loading for the contact this row
        // showed before is cancelled first.
        Glide.with(mContext).clear(avatarImage);
        if (TextUtils.isEmpty(contactPojo.getImgUrl())) {
            // getDimension returns pixels as a float and the cast drops the fraction, e.g. 40.7
            // becomes 40.
            AvatarUtils.getInstance().loadAvatar(contactPojo.getName(), avatarImage,
                    (int) mContext.getResources().getDimension(R.dimen.list_item_avatar_size));
        } else {
            Glide.with(mContext).load(contactPojo.getImgUrl()).listener(new RequestListener<Drawable>() {
                // On a failed download the generated avatar is shown instead; returning true tells
                // Glide the failure is handled, so Glide does not pass it on to the target.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AvatarUtils.getInstance().loadAvatar(contactPojo.getName(), avatarImage,
                            (int) mContext.getResources().getDimension(R.dimen.list_item_avatar_size));
                    return true;
                }

                // Returning false lets Glide put the loaded drawable into the ImageView as usual.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(avatarImage);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
