/*
 * Shows projects as a single-choice list in which the row whose id equals curProject's id gets the
 * checked box and every other row gets the unchecked one. setData replaces the list, and it
 * selects the first project only if nothing was selected before. Tapping another row makes it
 * current and binds every row again so the check moves. getCurProject returns the selection for
 * the caller to read.
 */
package com.dorleria.jgapp.union.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.entity.ProjectPojo;

import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

    private List<ProjectPojo> list;
    /**
     * Kept across setData calls, so a selection survives a reload even when that project is absent
     * from the new list.
     */
    private ProjectPojo curProject;

    public void setData(List<ProjectPojo> list) {
        this.list = list;

        if (curProject == null && list != null && list.size() > 0) {
            curProject = list.get(0);
        }

        notifyDataSetChanged();
    }

    public ProjectPojo getCurProject() {
        return curProject;
    }

    @NonNull
    @Override
    public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.union_list_item_radio, viewGroup, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectViewHolder projectViewHolder, int i) {
        projectViewHolder.bind(list.get(i));
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder {
        ImageView checkImage;
        TextView nameTv;

        public ProjectViewHolder(@NonNull View itemView) {
            super(itemView);
            checkImage = (ImageView) itemView.findViewById(R.id.image_check);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void bind(ProjectPojo project) {
            // Selection is compared by id, so an equal project from a reloaded list still shows as
            // checked.
            if (curProject != null && project.getId().equals(curProject.getId())) {
                checkImage.setImageResource(R.drawable.ic_file_checkbox_s);
            } else {
                checkImage.setImageResource(R.drawable.ic_file_checkbox_n);
            }

            nameTv.setText(project.getName());
            itemView.setOnClickListener((v) -> {
                // Taps do nothing while no project is selected, which lasts until setData has
                // received a non-empty list, and tapping the current row does nothing either.
                if (curProject == null || project.getId().equals(curProject.getId())) {
                    return;
                }
                curProject = project;
                // Every row is bound again because the position of the previously checked row is
                // not tracked.
                notifyDataSetChanged();
            });
        }
    }
}
