/*
 * Pages through image paths, one zoomable photo per page with a button that turns it. Each page's
 * view is itself the key ViewPager tracks: isViewFromObject compares by identity and destroyItem
 * removes that view from the container. getItemPosition reports every page as gone, so after the
 * path list changes and notifyDataSetChanged is called, all pages are rebuilt from the current
 * list.
 */
package com.dorleria.jgapp.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.dorleria.jgapp.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * A null list from the one-argument constructor makes the count 0 and the mutators do nothing,
     * while get returns null.
     */
    private List<String> picPathList;

    public PhotoPagerAdapter(List<String> picPathList) {
        this.picPathList = picPathList;
    }

    public PhotoPagerAdapter() {
        this.picPathList = new ArrayList<>();
    }

    public String get(int position) {
        if (picPathList != null) {
            return picPathList.get(position);
        }
        return null;
    }

    public void addAll(List<String> newPicPathList) {
        if (picPathList != null) {
            picPathList.addAll(newPicPathList);
        }
    }

    public void add(String path) {
        if (picPathList != null) {
            picPathList.add(path);
        }
    }

    public void clearAll() {
        if (picPathList != null) {
            picPathList.clear();
        }
    }

    /**
     * Later paths shift down by one, e.g. removing index 1 of [a, b, c] leaves c at index 1.
     */
    public void remove(int position) {
        if (picPathList != null) {
            picPathList.remove(position);
        }
    }

    @Override
    public int getCount() {
        if (picPathList != null) return picPathList.size();
        else return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh page view is inflated for every position, since ViewPager hands back no view to
        // reuse.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_item_photo_preview, null);
        final PhotoView photoView = view.findViewById(R.id.photo_view);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 90 degrees to the current rotation, so four taps bring the photo
                // back upright.
                photoView.setRotationBy(90);
            }
        });
        Glide.with(container.getContext()).load(picPathList.get(position)).into(photoView);
        // The page is added to the container here, as ViewPager expects of instantiateItem, before
        // being returned as its key.
        container.addView(view);
        return view;
    }

}
