// Stand-in for com.zhy.view.flowlayout.TagAdapter: supplies the tag views that a TagFlowLayout shows.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> tagDatas;

    public TagAdapter(T[] datas) {
        tagDatas = new ArrayList<>(Arrays.asList(datas));
    }

    public int getCount() {
        return tagDatas.size();
    }

    public T getItem(int position) {
        return tagDatas.get(position);
    }

    /** Creates the view for tag {@code position}; {@code parent} is the layout it will be added to. */
    public abstract View getView(FlowLayout parent, int position, T t);
}
