/*
 * Shows a selectable list in which each tapped entry reports its id and name to the listener and
 * closes the dialog. setItems replaces the list contents, always putting an entry with id -1
 * first. It then refreshes the adapter that initView built with this same list object. A tapped
 * row's position is used directly as the index into that list.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.DialogSelectionAdapter;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ZsSelectionItem;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择专业对话框
 */
public class ProfessionDialog extends Dialog {
    public ProfessionListener listener;
    public View contentView;
    public Context context;
    public ExpandableHeightListView listView;
    public List<ZsSelectionItem> items=new ArrayList<>();
    public DialogSelectionAdapter adapter;
    public ProfessionDialog(Context context, ProfessionListener listener) {
        super(context, R.style.CustomDialog);
        this.context=context;
        this.listener=listener;
        contentView= LayoutInflater.from(context).inflate(R.layout.dialog_select_profession,null);
        initView();
    }
/**
 * Clears the list first, so repeated calls replace rather than accumulate. Example: passing two
 * items yields three rows, and position 0 reports (-1, "全部"). A null argument makes addAll throw.
 */
public void setItems(List<ZsSelectionItem> items){
    this.items.clear();
    ZsSelectionItem item=new ZsSelectionItem();
    item.setId(-1);
    item.setName("全部");
    this.items.add(item);
    this.items.addAll(items);
    adapter.notifyDataSetChanged();
}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view inflated in the constructor, whose children were already looked up and
        // wired by initView.
        setContentView(contentView);
    }

    private void initView(){
        listView=(ExpandableHeightListView) contentView.findViewById(R.id.lv_selection);
        listView.setExpanded(true);
        adapter=new DialogSelectionAdapter(context,items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // Position i indexes items directly; index 0 is always the id -1 entry once
               // setItems has run.
               if(listener!=null) listener.onResult(items.get(i).getId(),items.get(i).getName());
                dismiss();
            }
        });
    }
    public interface ProfessionListener{
        void onResult(int id,String name);
    }
}
