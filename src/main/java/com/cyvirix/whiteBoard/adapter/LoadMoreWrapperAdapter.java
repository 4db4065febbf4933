/*
 * Builds each row in code as a vertical LinearLayout with a title TextView at child 0 and a
 * six-column GridView at child 1. Binding a row sets the title from its TaskList and gives the
 * grid a new GridViewAdapter over that type's tasks, together with the row position.
 */
package com.cyvirix.whiteBoard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.whiteBoard.beans.HomeworAnswerBean;
import com.cyvirix.whiteBoard.connect.GridViewAdapter;

import java.util.List;

/**
 * A row per task type: its title and the grid of its first TaskNumList's tasks.
 */
public class LoadMoreWrapperAdapter extends RecyclerView.Adapter<LoadMoreWrapperAdapter.RowHolder> {
    private final Context context;
    /**
     * Held by reference; changes to it show only after this adapter is notified.
     */
    private final List<HomeworAnswerBean.TaskList> taskList;

    public LoadMoreWrapperAdapter(Context context, List<HomeworAnswerBean.TaskList> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final GridView grid;

        RowHolder(LinearLayout row, TextView title, GridView grid) {
            super(row);
            this.title = title;
            this.grid = grid;
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setPadding(24, 16, 24, 8);
        title.setTextColor(context.getResources().getColor(R.color.titlecolor));
        GridView grid = new GridView(context);
        grid.setNumColumns(6);
        row.addView(title);
        // The grid gets a fixed height of 400 pixels, and tasks that need more rows than fit
        // scroll inside the grid.
        row.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        return new RowHolder(row, title, grid);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        HomeworAnswerBean.TaskList type = taskList.get(position);
        holder.title.setText(type.getTaskType());
        // Only the first TaskNumList entry is read, so each TaskList needs at least one or the
        // bind throws IndexOutOfBoundsException; every bind replaces the grid's adapter.
        holder.grid.setAdapter(new GridViewAdapter(context, type.getTaskNumList().get(0).getTaskInfo(), position));
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }
}
