/*
 * Lists companies for the chosen city with score-based paging, shown below a grid of rank
 * categories, and lets the user search or switch city. onCreateView binds the views, resolves the
 * city from AppSettings, then starts loadCompanies and loadRanks together, and both send cityCode.
 * loadCompanies pages with lastScore as its cursor and tags each request with companyRequest so
 * that success replies to superseded requests are dropped. Pull-down and setCity both reset the
 * list and cursor before reloading page one and the ranks, while pull-up only fetches the next
 * page. Replies are applied on the UI thread of the Activity held in context.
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

import app.adapter.CompanyAdapter;
import app.adapter.RankAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.company.CompanyDetailActivity;
import com.evtavia.mobile.activity.company.CompanySearchActivity;
import com.evtavia.mobile.activity.company.RankCompanyDetailActivity;
import com.evtavia.mobile.bean.CpCompany;
import com.evtavia.mobile.bean.CpRank;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanyFragment extends Fragment implements View.OnClickListener {

    public ExpandableHeightListView listView;
    public PullToRefreshScrollView refreshLayout;

    public CompanyAdapter companyAdapter;
    public RankAdapter rankAdapter;

    public Context context;

    /**
     * Both lists are handed to their adapters in initViews and are changed in place, each change
     * followed by notifyDataSetChanged. The click listeners index them by adapter position.
     */
    public List<CpCompany> companies = new ArrayList<>();
    public List<CpRank> ranks = new ArrayList<>();

    /**
     * Request code for the city picker. onClick starts the picker through getActivity(), so the
     * result goes to the host Activity's onActivityResult, not to this fragment's.
     */
    public static final int REQUEST_CODE_CITY = 1001;

    public PageEmptyView emptyView;

    public ExpandGridView rankGrid;

    public TextView cityNameView;

    /**
     * Paging cursor sent as last_id. 0 asks for the first page; otherwise it holds the score of
     * the last company received. For example, a page ending with a company of score 870 makes the
     * next request send last_id=870.
     */
    public int lastScore;

    /**
     * Counts company requests. Only the response to the latest one is applied.
     */
    private int companyRequest;

    /**
     * Empty until loadCity or setCity fills them. loadCompanies, loadRanks and the search button
     * read cityCode at the moment they run.
     */
    public String cityCode = "";
    public String cityName = "";

    /**
     * Static forwarders to the private loaders, which the refresh listener calls.
     */
    public static void refreshCompanies(CompanyFragment companyFragment) {
        companyFragment.loadCompanies();
    }

    public static void refreshRanks(CompanyFragment companyFragment) {
        companyFragment.loadRanks();
    }

    private void initViews(View view) {

        // The load callbacks cast context to Activity, so it must be the host Activity assigned
        // here before any request is sent.
        this.context = this.getActivity();
        AppSettings.init(this.context);

        this.emptyView = (PageEmptyView) view.findViewById(R.id.pg_view);
        this.refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.scroll_wrap);
        this.listView = (ExpandableHeightListView) view.findViewById(R.id.list_view);
        this.rankGrid = (ExpandGridView) view.findViewById(R.id.eg_rank);
        this.cityNameView = (TextView) view.findViewById(R.id.tv_city_name);
        view.findViewById(R.id.rl_search).setOnClickListener(this);
        this.cityNameView.setOnClickListener(this);

        this.listView.setExpanded(true);
        // BOTH turns on both directions: pull-down restarts from page one and pull-up appends the
        // next page.
        this.refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        this.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            // Loads the next page of companies
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                CompanyFragment.this.refreshCompanies(CompanyFragment.this);
            }

            // Starts over from the first page and reloads the ranks
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                CompanyFragment.this.companies.clear();
                CompanyFragment.this.companyAdapter.notifyDataSetChanged();
                // Resetting the cursor together with the clear makes the next request ask for page
                // one.
                CompanyFragment.this.lastScore = 0;
                CompanyFragment.this.refreshCompanies(CompanyFragment.this);
                // Among the refresh paths, ranks are reloaded only on this one. Loading more
                // companies leaves the grid as it is.
                CompanyFragment.this.refreshRanks(CompanyFragment.this);
            }
        });

        this.companyAdapter = new CompanyAdapter(this.context, this.companies);
        this.listView.setAdapter(this.companyAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The cid of the tapped company is passed as company_id. The position maps
                // straight into companies, which the adapter also shows.
                CompanyFragment.this.startActivity(new Intent(CompanyFragment.this.context, CompanyDetailActivity.class)
                        .putExtra("company_id", CompanyFragment.this.companies.get(position).getCid()));
            }
        });

        this.rankAdapter = new RankAdapter(this.context, this.ranks, true);
        this.rankGrid.setAdapter(this.rankAdapter);
        this.rankGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Passes the tapped rank's id and name so the detail screen can use them.
                CompanyFragment.this.startActivity(new Intent(CompanyFragment.this.context, RankCompanyDetailActivity.class)
                        .putExtra("rank_id", CompanyFragment.this.ranks.get(position).getRid())
                        .putExtra("rank_name", CompanyFragment.this.ranks.get(position).getName()));
            }
        });
    }

    private void loadCity() {
        AppSettings.init(this.getActivity());
        cityCode = AppSettings.getInstance().getCityCode();
        // A missing saved city falls back to the fixed default code and name below, so the first
        // requests from onCreateView do not go out with an empty city_code. The defaults are not
        // written back to AppSettings.
        if (cityCode.equals("")) {
            cityCode = "0512";
        }

        cityName = AppSettings.getInstance().getCityName();
        if (cityName.equals("")) {
            cityName = "苏州";
        }

        cityNameView.setText(cityName);
    }

    private void loadCompanies() {

        HashMap<String, String> params = new HashMap<>();
        // The cursor is sent as a string. It is 0 on the first load and after any reset.
        params.put("last_id", this.lastScore + "");
        // Incrementing before sending gives the newest request the highest number. For example, a
        // pull-down while request 3 for page two is in flight makes request 4, and request 3's
        // success reply is then ignored.
        final int request = ++this.companyRequest;
        params.put("city_code", cityCode);
        ApiClient client = new ApiClient(this.context);
        final String url = "https://www.app.example/API/index.php?r=company/index";
        client.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String response) {
                ((Activity) CompanyFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale success reply returns here without touching the list or the
                        // spinner, and the newer request's reply ends the refresh. Failure replies
                        // are not checked against the counter.
                        if (request != CompanyFragment.this.companyRequest) {
                            return;
                        }
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            int returnCode = resultObj.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject dataObj = new JSONObject(resultObj.getString("data"));
                                String boardStr = dataObj.getString("company_list");
                                List<CpCompany> companies = JsonUtils.parseList(boardStr, new CpCompany());
                                // New companies are appended and the cursor moves to the score of
                                // the last one. An empty page shows the empty view only when
                                // nothing is loaded; otherwise it toasts that there is no more
                                // data and the cursor stays where it was.
                                if (companies.size() > 0) {
                                    CompanyFragment.this.companies.addAll(companies);
                                    // This depends on the server listing companies in score order,
                                    // so that the last item's score is where the next page starts.
                                    CompanyFragment.this.lastScore = companies.get(companies.size() - 1).getScore();
                                    CompanyFragment.this.companyAdapter.notifyDataSetChanged();

                                    CompanyFragment.this.emptyView.setVisibility(View.GONE);
                                    CompanyFragment.this.listView.setVisibility(View.VISIBLE);
                                } else {
                                    if (CompanyFragment.this.companies.size() == 0) {
                                        CompanyFragment.this.emptyView.setVisibility(View.VISIBLE);
                                        CompanyFragment.this.listView.setVisibility(View.GONE);
                                        CompanyFragment.this.emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关公司");
                                    } else {
                                        ToastUtil.showToast(CompanyFragment.this.context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                String msg = resultObj.getString("return_info");
                                ToastUtil.showToast(CompanyFragment.this.context, msg);
                            }
                        } catch (Exception ex) {

                        }
                        // Reached whether parsing succeeded or threw, so a malformed current reply
                        // still stops the spinner.
                        CompanyFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String msg) {
                ((Activity) CompanyFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(CompanyFragment.this.context, msg);
                        CompanyFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void loadRanks() {
        // Cleared before the request, so the grid is empty while loading and stays empty if the
        // request fails or returns no ranks.
        this.ranks.clear();
        this.rankAdapter.notifyDataSetChanged();

        HashMap<String, String> params = new HashMap<>();
        params.put("city_code", cityCode);
        ApiClient client = new ApiClient(this.context);
        final String url = "https://www.app.example/API/index.php?r=company/home";
        client.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String response) {
                ((Activity) CompanyFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            int returnCode = resultObj.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject dataObj = new JSONObject(resultObj.getString("data"));
                                String boardStr = dataObj.getString("rank_list");
                                List<CpRank> ranks = JsonUtils.parseList(boardStr, new CpRank());
                                // An empty rank list adds nothing and shows no message, leaving
                                // the grid empty.
                                if (ranks.size() > 0) {
                                    CompanyFragment.this.ranks.addAll(ranks);
                                    CompanyFragment.this.rankAdapter.notifyDataSetChanged();
                                }
                            } else {
                                String msg = resultObj.getString("return_info");
                                ToastUtil.showToast(CompanyFragment.this.context, msg);
                            }
                        } catch (Exception ex) {

                        }
                        // Both the company and the rank replies call onRefreshComplete, so after a
                        // pull-down the spinner stops when the first of the two arrives.
                        CompanyFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String msg) {
                ((Activity) CompanyFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(CompanyFragment.this.context, msg);
                        CompanyFragment.this.refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_main_company, container, false);
        this.initViews(view);
        // The order matters. initViews assigns cityNameView and the adapters, loadCity then sets
        // cityCode, and only after that do the two loads read it.
        this.loadCity();
        this.loadCompanies();
        this.loadRanks();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_search:
                // Search is limited to the current city by passing cityCode along.
                this.startActivity(new Intent(this.context, CompanySearchActivity.class)
                        .putExtra("city_code", this.cityCode));
                break;
            case R.id.tv_city_name:
                Intent intent = new Intent(this.context, CityChooseActivity.class);
                this.getActivity().startActivityForResult(intent, REQUEST_CODE_CITY);
                break;
        }
    }

    /**
     * Switches city by clearing companies, resetting the cursor to 0 and reloading page one and the
     * ranks. It then stores the code and name in AppSettings so loadCity finds them next time.
     */
    public void setCity(String ccode, String cname) {
        // Only cityCode and the label change here. The cityName field keeps its earlier value.
        this.cityCode = ccode;
        this.cityNameView.setText(cname);

        this.companies.clear();
        this.companyAdapter.notifyDataSetChanged();
        this.lastScore = 0;
        // Runs after the cursor reset, so the request asks for page one of the new city. Any reply
        // still pending for the old city is then dropped by the companyRequest check.
        this.loadCompanies();
        this.loadRanks();

        // Saved after the requests are sent. They already use the cityCode field set above.
        AppSettings.getInstance().setCityCode(ccode);
        AppSettings.getInstance().setCityName(cname);
    }
}
