/*
 * Shows the mall categories in a grid and reports the tapped one to a CategorySelectListener.
 * initViews replaces the category list with the one from CategoryData and hands that same list to
 * the adapter, so a grid position indexes straight into categories. Tapping an item dismisses the
 * dialog and then passes that category's id and name. The close icon only dismisses.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.MallCategoryAdapter;
import app.util.CategoryData;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.MallCategory;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

// 选择商城界面分类
public class MallCategoryDialog extends Dialog {
    public Context context;
    public View rootView; // <<<这是整个 Dialog 的布局
    /**
     * Item taps call it without a null check, so it must be non-null.
     */
    public CategorySelectListener listener;

    public ExpandGridView categoryGrid; // <<<分类网格
    /**
     * This empty list is replaced in initViews before any click can read it.
     */
    public List<MallCategory> categories = new ArrayList<>();
    public MallCategoryAdapter adapter; // <<<分类格子适配器

    /**
     * 构造方法
     */
    public MallCategoryDialog(Context context, CategorySelectListener listener){
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;

        // 这行代码的意思是，拿到 dialog 的布局文件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_mall_category, null);

        // 初始化界面
        initViews();
    }
    /**
     * 关联UI界面,设置监听回调
     */
    private void initViews() {
        categoryGrid = (ExpandGridView)rootView.findViewById(R.id.cate_gridview);
        categories = CategoryData.getMallCategories();
        adapter = new MallCategoryAdapter(context, categories);

        // 点击关闭按钮
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallCategoryDialog.this.dismiss();
            }
        });

        categoryGrid.setAdapter(adapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Dismiss runs first, so the listener is called while the dialog is already
                // closing. For example, tapping position 2 sends the cid and name of
                // categories.get(2).
                MallCategoryDialog.this.dismiss();
                listener.onCategorySelected(categories.get(position).getCid(), categories.get(position).getName());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
    }


    // 一个回调接口，在选中某项后调用
    public interface CategorySelectListener {
        public void onCategorySelected(int cid, String cname);
    }
}
