/*
 * Presents a title and its TaskInfo items as one list: position 0 is the title and position n is
 * item n-1, so with two items size() is 3.
 */
package com.cyvirix.whiteBoard.beans;

import java.util.ArrayList;
import java.util.List;

public class Type {
    private String title;
    private List<TaskInfo> mList;

    public Type(String title) {
        this.title = title;
        mList = new ArrayList<>();
    }

    public void addItem(TaskInfo item){
        mList.add(item);
    }

    /**
     * Returns Object because the title String and the TaskInfo items share one index range, so
     * callers must check the type.
     */
    public Object getItem(int position){
        return position == 0?title:mList.get(position-1);
    }

    public int size() {
        return mList.size() + 1;
    }
}
