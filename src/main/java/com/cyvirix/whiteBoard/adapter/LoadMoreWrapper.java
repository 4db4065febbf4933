/*
 * Appends one footer row to a wrapped adapter: every position below the inner count is passed
 * straight through, and the position just past it is a plain centred TextView whose text depends
 * on the state last given to setLoadState.
 */
package com.cyvirix.whiteBoard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps an adapter with a footer that tells the load state: 1 loading, 2 done, 3 no more.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int LOADING = 1;
    public static final int LOADING_COMPLETE = 2;
    public static final int LOADING_END = 3;
    /**
     * Kept negative so it stays apart from the view types the inner adapter returns, as long as
     * that adapter never uses -1 itself.
     */
    private static final int TYPE_FOOTER = -1;

    private final RecyclerView.Adapter adapter;
    /**
     * Starts at LOADING_COMPLETE, so the footer is blank until setLoadState is called.
     */
    private int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Rebinds every row, footer included, so the footer picks up its new text.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 inner items, positions 0 to 4 go to the inner adapter and position 5 is the
        // footer.
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        TextView footer = new TextView(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    /**
     * The wrapped adapter is held raw-typed, so passing it the holder is an unchecked call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            adapter.onBindViewHolder(holder, position);
        } else if (loadState == LOADING) {
            ((TextView) holder.itemView).setText("正在加载...");
        } else if (loadState == LOADING_END) {
            ((TextView) holder.itemView).setText("没有更多了");
        } else {
            ((TextView) holder.itemView).setText("");
        }
    }

    @Override
    public int getItemCount() {
        // One more than the inner count, so an empty inner adapter still shows the footer at
        // position 0.
        return adapter.getItemCount() + 1;
    }
}
