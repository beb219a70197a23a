// Stand-in for com.aigestudio.wheelpicker.WheelPicker: a plain scrolling list picker; tapping a row selects it and reports its position.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows show {@code String.valueOf(item)} of the data; the selected row uses the selected text
 * colour. With atmospheric on, the other rows are drawn half transparent.
 */
public class WheelPicker extends FrameLayout {

    /** Only onWheelSelected is called here (a plain list has no wheel to scroll). */
    public interface OnWheelChangeListener {
        /**
         * This stub never calls this method, unlike the real picker, which reports the scroll
         * offset while the wheel moves.
         */
        void onWheelScrolled(int offset);

        /** {@code position}: index in the data of the row the user picked. */
        void onWheelSelected(int position);

        /**
         * This stub never calls this method either, while the real picker reports its idle,
         * dragging and settling states here.
         */
        void onWheelScrollStateChanged(int state);
    }

    private final ListView listView;
    private final WheelAdapter adapter = new WheelAdapter();
    private final List<Object> data = new ArrayList<>();
    private int selectedItemPosition;
    private boolean atmospheric;
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = 0xFF000000;
    private float itemTextSize;
    private OnWheelChangeListener onWheelChangeListener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItemPosition = position;
                adapter.notifyDataSetChanged();
                if (onWheelChangeListener != null) {
                    // The real picker reports a selection when scrolling settles on a centred
                    // item. Here only a tap reports one, and tapping the row that is already
                    // selected reports it again.
                    onWheelChangeListener.onWheelSelected(position);
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        if (selectedItemPosition >= this.data.size()) {
            selectedItemPosition = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /** Marks {@code position} as selected and scrolls it into view; reports nothing. */
    public void setSelectedItemPosition(int position) {
        selectedItemPosition = Math.max(0, Math.min(position, Math.max(0, data.size() - 1)));
        adapter.notifyDataSetChanged();
        listView.setSelection(selectedItemPosition);
    }

    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        adapter.notifyDataSetChanged();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        adapter.notifyDataSetChanged();
    }

    /** {@code size} in pixels. */
    public void setItemTextSize(int size) {
        itemTextSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                row.setGravity(Gravity.CENTER);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getResources().getDisplayMetrics());
                row.setPadding(0, padding, 0, padding);
            }
            boolean selected = position == selectedItemPosition;
            row.setText(String.valueOf(data.get(position)));
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            row.setTextColor(selected ? selectedItemTextColor : itemTextColor);
            // Every unselected row gets a fixed alpha of one half, where the real picker fades
            // rows gradually toward the wheel's edges.
            row.setAlpha(atmospheric && !selected ? 0.5f : 1f);
            return row;
        }
    }
}
