/*
 * Feeds a pager with one zoomable PhotoView per PhotoInfo, loading each picture through Glide from
 * its absolute path. The list given to the constructor is kept by reference, so clearAll and
 * remove change the caller's list too, and the pager only shows such changes after
 * notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, that call rebuilds every
 * page rather than keeping old ones.
 */
package com.netease.nim.uikit.extension;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<PhotoInfo> mList;

    /**
     * The list is not copied; a null list gives a count of 0, so no page is ever built from it.
     */
    public PhotoPagerAdapter(List<PhotoInfo> list) {
        this.mList = list;
    }

    public PhotoPagerAdapter() {
        mList=new ArrayList<>();
    }

    /**
     * With a non-null list, an index outside 0..size-1 throws rather than returning null.
     */
    public PhotoInfo get(int position){
        if (mList != null) {
            return mList.get(position);
        }
        return null;
    }

    public void clearAll(){
        if (mList!=null){
            mList.clear();
        }
    }

    public void remove(int index) {
        if (mList != null) {
            mList.remove(index);
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page key, so identity is enough
        // here.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PhotoView img = new PhotoView(container.getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(container.getContext()).load(mList.get(position).getAbsolutePath()).into(img);

        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Without this, a removed photo's page could stay on screen after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
