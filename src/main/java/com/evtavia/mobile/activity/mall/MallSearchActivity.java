/*
 * Search entry screen with a text box that raises the keyboard on open, a row of recent-search
 * tags and a row of hot-search tags. Recent searches are a SearchTag list kept in AppSettings. Hot
 * searches are the comma-separated string that MallIndexActivity caches from its index response.
 * Submitting typed text saves it to recents and opens MallProductListActivity with a keyword
 * extra, while tapping a tag opens that list without saving. onResume clears the input and
 * rebuilds both tag rows from storage, so a keyword saved before leaving appears on return.
 */
package com.evtavia.mobile.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.common.AppSettings;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.SearchTag;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索界面
 */
public class MallSearchActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public EditText searchInput;
    public RelativeLayout recentLayout;
    public TextView searchButton;

    public ImageView recentDeleteButton;
    public TagFlowLayout recentTags;
    /**
     * Parallel to the recent tag adapter, so a tapped tag's position indexes this array.
     */
    public String[] recentKeywords;
    public TagFlowLayout hotTags;
    /**
     * Parallel to the hot tag adapter in the same way.
     */
    public String[] hotKeywords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mall);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 清空输入框
        searchInput.setText("");
        // Rebuilding here picks up keywords that submitSearch saved before the product list
        // opened.
        loadSearchTags();
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);

        searchInput = findViewById(R.id.et_search);
        // focusInput casts context to Activity, so context must already be assigned, as it is
        // above.
        focusInput(searchInput);

        searchButton = findViewById(R.id.tv_search);
        recentLayout = findViewById(R.id.rl_recent);
        recentDeleteButton = findViewById(R.id.iv_recent_delete);

        // 点击搜索
        searchButton.setOnClickListener(this);
        // 键盘回车搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; returning false leaves the rest of
                // the handling to the editor.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                }
                return false;
            }
        });

        // 点击最近搜索标签
        recentTags = findViewById(R.id.tl_recent);
        recentTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tapped recent tag is opened directly and is not re-saved or moved in the
                // recent list.
                openProductList(recentKeywords[position]);
                return false;
            }
        });
        hotTags = findViewById(R.id.tl_hot);
        hotTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                openProductList(hotKeywords[position]);
                return false;
            }
        });

        // 清空最近搜索
        recentDeleteButton.setOnClickListener(this);
    }

    /**
     * 获取焦点
     */
    public void focusInput(EditText mEditText) {
        // Focus is taken, the window is set to keep the keyboard visible, and the keyboard is then
        // shown explicitly for this field.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager inputManager =
                (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
    }

    /**
     * 加载搜索标签
     */
    private void loadSearchTags() {
        // 加载最近搜索
        AppSettings settings = AppSettings.getInstance();
        List<SearchTag> recent = settings.getMallSearchRecent();
        recentKeywords = new String[recent.size()];
        // The loop runs backwards but writes to the same index, so the array keeps stored order; a
        // stored [a, b] gives {"a", "b"}, oldest first.
        for(int i = recent.size() - 1; i >-1; i--) {
            recentKeywords[i] = recent.get(i).getKeyword();
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh adapter is built on every resume from the newly read keywords.
        recentTags.setAdapter(new TagAdapter<String>(recentKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView textView = (TextView) inflater.inflate(R.layout.item_search_tag,
                        recentTags, false);
                textView.setText(tag);
                return textView;
            }
        });

        // With no recent searches, both the header and the tag row are hidden.
        if (recent.size() == 0) {
            recentLayout.setVisibility(View.GONE);
            recentTags.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
            recentTags.setVisibility(View.VISIBLE);
        }

        // 加载热门搜索
        hotKeywords = settings.getMallSearchHot().split(",");
        hotTags.setAdapter(new TagAdapter<String>(hotKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView textView = (TextView) inflater.inflate(R.layout.item_search_tag,
                        recentTags, false);
                textView.setText(tag);
                return textView;
            }

        });
    }

    /**
     * 点击搜索按钮搜索
     */
    private void submitSearch() {
        String keyword = searchInput.getText().toString();
        // Only an exactly empty input is rejected; whitespace still counts as a keyword.
        if (keyword.equals("")) {
            ToastUtil.showToast(context, getResources().getString(R.string.keyword_not_empty));
            return;
        }

        // 保存搜索词
        saveRecentKeyword(keyword);
        // 跳转
        openProductList(keyword);
    }

    /**
     * 保存搜索词
     */
    private void saveRecentKeyword(String keyword) {
        AppSettings settings = AppSettings.getInstance();
        List<SearchTag> recent = settings.getMallSearchRecent();

        // 先判断该关键字是否存在
        int replacePos = -1;
        // Matching uses exact string equality, stopping at the first match.
        for (int i = 0; i < recent.size(); i++) {
            if (recent.get(i).getKeyword().equals(keyword)) {
                replacePos = i;
                break;
            }
        }

        // 如果存在，则先移除再加到末尾，不存在，则新加关键字
        if (replacePos > -1) {
            recent.remove(replacePos);
            recent.add(new SearchTag(keyword));
        } else {
            recent.add(new SearchTag(keyword));
        }

        // 最近搜索标签实时加入，刷新时会显示
        settings.setMallSearchRecent(recent);
    }

    private void openProductList(String keyword) {
        // MallProductListActivity reads this extra and searches by keyword instead of cate_id.
        startActivity(new Intent(context, MallProductListActivity.class)
                .putExtra("keyword", keyword));
    }

    /**
     * 清空最近搜索词
     */
    private void clearRecentSearches() {
        AppSettings settings = AppSettings.getInstance();
        // An empty list is stored and the section is hidden at once; the tag adapter itself is
        // rebuilt on the next resume.
        settings.setMallSearchRecent(new ArrayList<SearchTag>());

        recentLayout.setVisibility(View.GONE);
        recentTags.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_recent_delete:
                clearRecentSearches();
                break;
            case R.id.tv_search:
                submitSearch();
                break;
        }
    }

}
