// Stand-in for com.zhy.view.flowlayout.TagFlowLayout: a FlowLayout filled from a TagAdapter whose tags report clicks.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tags become clickable only once an OnTagClickListener is set, so tags inside a list row without
 * a listener leave taps to the row.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        /** {@code view} is the tag view the adapter made, {@code position} its index in the adapter. */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the shown tags with one view per adapter item. */
    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(createTagView(adapter, i));
        }
        if (onTagClickListener != null) {
            bindTagClicks();
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
        if (listener != null) {
            bindTagClicks();
        }
    }

    private void bindTagClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            final View tagView = getChildAt(i);
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private <T> View createTagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }
}
