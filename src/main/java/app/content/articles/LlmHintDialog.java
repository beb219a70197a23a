/*
 * A list dialog that shows LlmHintItem entries and reports the tapped one through HintCallback.
 * showItems replaces the list contents, tells the adapter, and shows the dialog in one call.
 * Tapping a row passes that item's id and content to the callback, then dismisses. No dismissible
 * setting is changed, so the platform's Dialog defaults for cancelling apply.
 */
package app.content.articles;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.adapter.LlmHintAdapter;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.LlmHintItem;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

public class LlmHintDialog extends Dialog {
    public Context context;
    public View rootView;
    public ExpandableHeightListView listView;
    public LlmHintAdapter adapter;
    public TextView titleView;
    public HintCallback callback;
    /**
     * The adapter is built on this same list instance, so showItems changes it in place rather
     * than assigning a new list; reassigning it would leave the adapter showing the old data.
     */
    public List<LlmHintItem> items = new ArrayList<LlmHintItem>();

    public LlmHintDialog(Context context, HintCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_llm_hint, null);
        initViews();
    }

    private void initViews() {
        this.listView = (ExpandableHeightListView) this.rootView.findViewById(R.id.lv_selection);
        this.listView.setExpanded(true);
        this.titleView = (TextView) this.rootView.findViewById(R.id.dialog_title);

        this.adapter = new LlmHintAdapter(context, items);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A null callback is allowed; the dialog still dismisses.
                if (callback != null) {
                    // position indexes the same list the adapter draws from, so the row tapped and
                    // the item reported match.
                    callback.onResult(items.get(position).getId(), items.get(position).getContent());
                }
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(this.rootView);
    }

    /**
     * A null argument makes addAll throw after the clear; an empty list shows the dialog with no
     * rows.
     */
    public void showItems(List<LlmHintItem> list) {
        this.items.clear();
        this.items.addAll(list);
        this.adapter.notifyDataSetChanged();
        show();
    }

    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    public interface HintCallback {
        void onResult(int id, String content);
    }
}
