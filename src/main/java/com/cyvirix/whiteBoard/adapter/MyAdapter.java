/*
 * Flattens a list of Type sections into one ListView: getCount adds up the section sizes, and
 * getItem walks the sections to map a flat position to its entry, which is either a String title
 * or a TaskInfo. getItemViewType and getView branch on that entry's class, and task views forward
 * their taskId to the listener set with setItemClickListener.
 */
package com.cyvirix.whiteBoard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.whiteBoard.beans.TaskInfo;
import com.cyvirix.whiteBoard.beans.Type;

import java.util.List;

/**
 * The answer card's list: each Type section is its title row followed by a row per task. A tapped
 * task reports its taskId.
 */
public class MyAdapter extends BaseAdapter {
    private final Context context;
    private final List<Type> types;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public MyAdapter(Context context, List<Type> types) {
        this.context = context;
        this.types = types;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Type type : types) {
            count += type.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example: with sections of size 3 and 4, position 5 skips the first (5 ≥ 3), becomes 2
        // and returns entry 2 of the second section.
        for (Type type : types) {
            if (position < type.size()) {
                return type.getItem(position);
            }
            position -= type.size();
        }
        // Reached only for positions at or past the total count.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, matching the 0 and 1 that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof TaskInfo ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused, so gravity, background, text colour and click listener
        // are set on both branches to undo what the other kind left.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(24, 16, 24, 16);
        Object item = getItem(position);
        if (item instanceof TaskInfo) {
            final TaskInfo task = (TaskInfo) item;
            view.setText(String.valueOf(task.getTaskIndex()));
            view.setGravity(Gravity.CENTER);
            // Task state 4 gets the shape_label_foure background and red text; every other state
            // gets shape_label_three and white text.
            boolean wrong = task.getTaskState() == 4;
            view.setBackgroundResource(wrong ? R.drawable.shape_label_foure : R.drawable.shape_label_three);
            view.setTextColor(context.getResources().getColor(wrong ? R.color.red : R.color.white));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Hands over the task's id, not its list position, even though the
                        // parameter is named position.
                        itemClickListener.onItemClick(task.getTaskId());
                    }
                }
            });
        } else {
            // Non-task entries are cast to String, so a Type may yield only Strings and TaskInfos.
            view.setText((String) item);
            view.setGravity(Gravity.START);
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            view.setTextColor(context.getResources().getColor(R.color.titlecolor));
            // Removes any listener left by a recycled task view, so tapping a title row does
            // nothing.
            view.setOnClickListener(null);
        }
        return view;
    }
}
