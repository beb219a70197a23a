/*
 * Shows a pull-to-refresh list of joining entries filtered by city, type and investment amount.
 * Each filter change updates its state, resets the investment filter where the code says so, and
 * calls loadJoinings(true). Paging sends the weight of the last entry received as last_id. Every
 * load takes a new sequence number, and a success reply is applied only if no newer load has
 * started since, so a slow reply for an old filter cannot mix into the current list. Applied
 * replies are parsed on the UI thread and end by closing the refresh indicator.
 */
package app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.JoiningAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.ProfessionDialog;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.joining.JoiningDetailActivity;
import com.evtavia.mobile.activity.joining.JoiningSearchActivity;
import com.evtavia.mobile.bean.CpJoining;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JoiningListFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code the city chooser is started with from onClick; the chosen city is applied
     * through changeCity.
     */
    public static final int REQUEST_CITY = 1003;

    /**
     * Set from getActivity() in initViews; onFailure casts it to Activity to post to the UI
     * thread.
     */
    public Context context;
    public PageEmptyView emptyView;
    public PullToRefreshScrollView refreshView;
    public ExpandableHeightListView listView;
    public TextView typeNameText;
    public TextView investNameText;
    public TextView cityNameText;

    public JoiningAdapter joiningAdapter;
    /**
     * Shared with joiningAdapter, so every change here must be followed by notifyDataSetChanged.
     */
    public List<CpJoining> joinings = new ArrayList<>();
    /**
     * "0" is the no-city value and the starting filter.
     */
    public String cityCode = "0";
    public int typeId;
    /**
     * Investment filter sent as joining_invest. It starts at 0, goes back to 0 on a city or type
     * change, and takes whatever the investment dialog returns, including -1.
     */
    public int investId;
    public String keyword = "";
    /**
     * Paging cursor sent as last_id: 0 for a first page, otherwise the weight of the last entry
     * appended.
     */
    public int lastId;
    /**
     * Incremented by each load; a response belonging to an older load is ignored.
     */
    private int requestSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_joining, container, false);
        initViews(view);
        loadJoinings(true);
        return view;
    }

    /**
     * A new city resets the investment filter and its label but keeps the type filter, then
     * reloads from the first page. Choosing the current city does nothing.
     */
    public void changeCity(String city_code, String city_name) {
        if (!this.cityCode.equals(city_code)) {
            this.cityCode = city_code;
            cityNameText.setText(city_name);
            investId=0;
            investNameText.setText("全部金额");
            loadJoinings(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ToastUtil.setStatusBar(this, "#FFFFFF", true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {

        context = getActivity();

        //初始化数据仓
        AppSettings.init(context);

        emptyView = (PageEmptyView) view.findViewById(R.id.pg_view);
        refreshView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) view.findViewById(R.id.list_view);
        cityNameText = (TextView) view.findViewById(R.id.tv_city_name);
        typeNameText = (TextView) view.findViewById(R.id.tv_type_name);
        investNameText=(TextView) view.findViewById(R.id.tv_invest_name);

        view.findViewById(R.id.iv_search).setOnClickListener(this);
        view.findViewById(R.id.rl_select_city).setOnClickListener(this);
        view.findViewById(R.id.rl_select_type).setOnClickListener(this);
        view.findViewById(R.id.rl_select_invest).setOnClickListener(this);

        listView.setExpanded(true);
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadJoinings(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadJoinings(true);
            }
        });
        joiningAdapter = new JoiningAdapter(context, joinings);
        listView.setAdapter(joiningAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(context, JoiningDetailActivity.class)
                        .putExtra("jid", joinings.get(position).getJid()));
            }
        });

        ToastUtil.setStatusBar(this, "#FFFFFF", true);
    }

    private void showTypeDialog(){
        ProfessionDialog proDialog=new ProfessionDialog(getActivity(), new ProfessionDialog.ProfessionListener(){
            @Override
            public void onResult(int type, String name) {
                // A new type also clears the investment filter to 0 and resets its label before
                // reloading. Choosing the current type sends no request.
                if (typeId != type) {
                    typeId = type;
                    if(type==-1){
                        typeNameText.setText("全部行业");
                    }else {
                        typeNameText.setText(name);
                    }
                    //重置筛选金额
                    investId=0;
                    investNameText.setText("全部金额");
                    loadJoinings(true);
                }
            }
        });
        // Items come from the joining types held in AppSettings, initialised in initViews.
        proDialog.setItems(AppSettings.getInstance().getJoiningType());
        proDialog.show();
    }

    private void showInvestDialog(){
        ProfessionDialog proDialog=new ProfessionDialog(getActivity(), new ProfessionDialog.ProfessionListener(){
            @Override
            public void onResult(int invest, String name) {
                // A result of -1 shows the investment heading as the label, while other results
                // show the picked name. In both cases the value is stored and the first page
                // reloads.
                if (investId != invest) {
                    investId = invest;
                    if(investId==-1){
                        investNameText.setText("投资金额");
                    }else {
                        investNameText.setText(name);
                    }
                    loadJoinings(true);
                }
            }
        });
        // Items come from the investment ranges held in AppSettings.
        proDialog.setItems(AppSettings.getInstance().getJoiningInvest());
        proDialog.show();
    }

    private void loadJoinings(boolean isFirstPage) {
        // A first-page load clears the list at once and restarts the cursor at 0.
        if (isFirstPage) {
            joinings.clear();
            joiningAdapter.notifyDataSetChanged();
            lastId = 0;
        }
        // The pre-increment gives this load a fresh number. If load 4 is still pending when a
        // filter change starts load 5, load 4's reply later sees seq 4 and requestSeq 5 and is
        // dropped.
        final int seq = ++requestSeq;
        // For example, a first page in city "0" with type 2 and no amount sends last_id=0,
        // city_code=0, joining_type=2, joining_invest=0.
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", lastId + "");
        params.put("city_code", cityCode);
        params.put("joining_type", typeId + "");
        params.put("joining_invest", investId+"");

        new ApiClient(context).postUrl(
                params,
                "https://www.jobportal.example/API/index.php?r=joining/index",
                new ResultCallback<String>() {
                    @Override
                    public void onFailure(final String code, final String message) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                refreshView.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String response) {
                        // getActivity() returns null once the fragment is detached. The reply is
                        // then dropped before any view is touched, and the refresh indicator is
                        // left as it is.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs on the UI thread, where loadJoinings also
                                // increments requestSeq, so the two never race. A dropped reply
                                // skips onRefreshComplete and leaves that to the newer load.
                                if (seq != requestSeq) {
                                    return;
                                }
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int returnCode = json.getInt("return_code");
                                    // Only return_code 1000 counts as success; any other code
                                    // toasts return_info.
                                    if (returnCode == 1000) {
                                        JSONObject dataJson = new JSONObject(json.getString("data"));
                                        List<CpJoining> objs = JsonUtils.parseList(dataJson.getString("joining_list"), new CpJoining());
                                        if (objs.size() > 0) {
                                            joinings.addAll(objs);
                                            // The last entry's weight becomes the next last_id: a
                                            // page ending with weight 120 makes the next pull-up
                                            // send last_id=120.
                                            lastId = objs.get(objs.size() - 1).getWeight();
                                            joiningAdapter.notifyDataSetChanged();
                                            emptyView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty page with an empty list swaps in the empty
                                            // view; an empty page after earlier pages only reports
                                            // that there is no more data.
                                            if (joinings.size() == 0) {
                                                //显示空布局
                                                emptyView.setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.GONE);
                                                emptyView.showEmpty(R.drawable.icon_empty_list, "暂无");
                                            } else {
                                                ToastUtil.showToast(context, R.string.no_more_data);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showToast(context, json.getString("return_info"));
                                    }
                                } catch (Exception e) {

                                }
                                // Reached after success, server error and parse error. The empty
                                // catch above means a parse error leaves the list unchanged and
                                // shows no message.
                                refreshView.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(context, JoiningSearchActivity.class));
                break;
            case R.id.rl_select_city:
                // Started through the host activity, so its onActivityResult receives the result
                // with REQUEST_CITY.
                getActivity().startActivityForResult(new Intent(context, CityChooseActivity.class)
                                .putExtra("is_show_country", true),
                        REQUEST_CITY);
                break;
            case R.id.rl_select_type:
                showTypeDialog();
                break;
            case R.id.rl_select_invest:
                showInvestDialog();
                break;
        }
    }
}
