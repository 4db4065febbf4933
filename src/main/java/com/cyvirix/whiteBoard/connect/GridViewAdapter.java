/*
 * Binds a list of task entries to grid cells. Each cell shows its task index as text and is styled
 * by its task state. Tapping a cell's inner button reads session values from the "lock" shared
 * preferences and packs them with that task's id into a TaskInfoDataBean. It then finishes the
 * hosting screen and opens FastWhiteBoardActivity. Tapping the cell body reports two values to an
 * optional listener: the position given to the constructor, and the cell's id, which getView sets
 * to the cell's index. The context must be an Activity because the button handler casts it to one.
 */
package com.cyvirix.whiteBoard.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.whiteBoard.beans.HomeworAnswerBean;
import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.show.FastWhiteBoardActivity;
import com.tencent.open.utils.Global;

import java.util.List;

public class GridViewAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Used to inflate cells, look up colors and start the next screen; the button handler casts it
     * to Activity, so any other Context throws ClassCastException on tap.
     */
    private Context mContext;
    private List<HomeworAnswerBean.TaskInfo> mList;
    /**
     * Fixed at construction and sent with every cell-body click; getItem and getView take their
     * own position parameter, which hides this field inside them.
     */
    private int position;

    public GridViewAdapter(Context context, List<HomeworAnswerBean.TaskInfo> mList, int position) {
        this.mContext = context;
        this.mList = mList;
        this.position = position;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of an exception.
        return mList == null ? 0 : mList.size();
    }

    private OnItemClickListener mItemClickListener;

    /**
     * Optional; with no listener set, taps on the cell body do nothing.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int viewId);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Every cell reports the same constructor position, so only v.getId() tells cells
            // apart, e.g. the third cell reports viewId 2.
            mItemClickListener.onItemClick( position,v.getId());
        }
    }

    @Override
    public Object getItem(int position) {
        // An index past the end of a non-null list throws from List.get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A cell is inflated only when no recycled view is offered; the holder stored as its tag
        // spares the findViewById lookup on later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null, false);
            holder.button = convertView.findViewById(R.id.gridview_item_button);
            // The cell body routes to onClick above, separately from the inner button, whose
            // handler is set during binding.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The id is set on every bind, so a recycled cell reports the index it now shows.
        convertView.setId(position);
        if (mList != null) {
            // Read on every bind because a recycled cell may now show a different entry.
            int taskIndex = mList.get(position).getTaskIndex();
            int taskState = mList.get(position).getTaskState();
            int taskId = mList.get(position).getTaskId();
            if (holder.button != null) {
                // Concatenation turns the int into its text, e.g. index 7 shows "7".
                holder.button.setText(taskIndex + "");
                // A new handler is set on each bind and replaces the one from the cell's previous
                // entry, so it captures this entry's taskId.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing key comes back as an empty string, so these four bean values
                        // are never null.
                        SharedPreferences sharedPreferences = Global.getSharedPreferences("lock", Context.MODE_PRIVATE);
                        String access_token = sharedPreferences.getString("access_token", "");
                        String urlPath = sharedPreferences.getString("urlPath", "");
                        String homework_id = sharedPreferences.getString("homework_id", "");
                        String student_homework_id = sharedPreferences.getString("student_homework_id", "");
                        //java页面跳转传值（activity传值给activity）
                        Intent intent = new Intent(mContext, FastWhiteBoardActivity.class);
                        //Bundle  绑定传递值
                        Bundle bundle = new Bundle();
                        TaskInfoDataBean taskInfoDataBean=new TaskInfoDataBean();
                        taskInfoDataBean.setUrlPath(urlPath);
                        taskInfoDataBean.setAccess_token(access_token);
                        taskInfoDataBean.setHomework_id(homework_id);
                        taskInfoDataBean.setStudent_homework_id(student_homework_id);
                        // Only the question id comes from this cell; the other three values are
                        // the same for every cell.
                        taskInfoDataBean.setQuestions_id(taskId+"");
                        // The receiving screen has to read the bean under this same "TESK_INFO"
                        // key.
                        bundle.putSerializable("TESK_INFO",taskInfoDataBean);
                        intent.putExtras(bundle);
                        ((Activity) mContext).finish();
                        //启动
                        mContext.startActivity(intent);
                    }
                });
            }
            // States 0 to 3 share one look and state 4 has another; any other state sets nothing,
            // so the cell keeps the style from its inflation or previous bind.
            if (taskState == 0) {
                holder.button.setBackgroundResource(R.drawable.shape_label_three);
                holder.button.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (taskState == 1) {
                holder.button.setBackgroundResource(R.drawable.shape_label_three);
                holder.button.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (taskState == 2) {
                holder.button.setBackgroundResource(R.drawable.shape_label_three);
                holder.button.setTextColor(mContext.getResources().getColor(R.color.white));
            }else if (taskState == 3) {
                holder.button.setBackgroundResource(R.drawable.shape_label_three);
                holder.button.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (taskState == 4) {
                holder.button.setBackgroundResource(R.drawable.shape_label_foure);
                holder.button.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView button;
    }
}
