/*
 * Shows one forum feed tab inside a pull-to-refresh scroll view, and tabType picks one of three:
 * the index feed with categories, the followed feed with follow counts, or the circle feed with
 * circle details. Creating the view wires every widget and adapter, then loadContent picks the
 * tab's endpoint and sets which sections show. Each post load sends the lastUpdatedTime cursor,
 * parses the reply on the UI thread, appends it to the shared posts list and moves the cursor to
 * the last post received. Pulling down, reload and updateCircle clear posts and the cursor, so the
 * next load starts again from the first page.
 */
package app.forum.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.CircleRecAdapter;
import app.adapter.CircleTopicAdapter;
import app.adapter.ForumCategoryAdapter2;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.ui.dialog.WeixinGroupDialog;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.circle.CircleTopicActivity;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.company.CompanyIndexActivity;
import com.evtavia.mobile.activity.complain.ComplainIndexActivity;
import com.evtavia.mobile.activity.forum.ForumCategoryActivity;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;
import com.evtavia.mobile.bean.CircleHomeRec;
import com.evtavia.mobile.bean.CircleTopic;
import com.evtavia.mobile.bean.CpForumCategory;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumDetailFragment extends Fragment implements
        View.OnClickListener {

	/**
	 * Set to Mode.BOTH in initViews: pulling down restarts the feed, and pulling up fetches the
	 * next page after the current cursor.
	 */
	public PullToRefreshScrollView refreshLayout;
	
	public LinearLayout topicLayout,topLayout;
	public RelativeLayout complainLayout,groupLayout;
	
	/**
	 * Any value other than 2 or 3, including the default 0, makes loadContent and
	 * updateWeixinVisibility treat this as the index feed.
	 */
	public int tabType;//2关注，3同厂圈
	
	public ExpandGridView topicGrid;
	public ForumCategoryAdapter2 categoryAdapter;
	
	public ExpandableHeightListView postListView;
	public ForumPostAdapter postAdapter;
	
	public LinearLayout followLayout;
	public TextView followUserView,followCompanyView,followJoiningView;
	
	public ExpandGridView circleGridView;
	public ExpandGridView circleCategoryGrid;
	public LinearLayout circleJoinLayout;
	
    /**
     * Backing list for postAdapter and for the item click and like handlers. Loaders append pages
     * to it. An empty list when loadContent runs marks a first-page load, which also refetches
     * that tab's header data.
     */
    public List<ForumPost> posts = new ArrayList<ForumPost>();
    /**
     * Backs categoryAdapter. loadCategories replaces it only when the reply holds at least one
     * category.
     */
    public List<CpForumCategory> categories = new ArrayList<CpForumCategory>();
    /**
     * Filled by loadCircleDetail before applyCircle builds a CircleTopicAdapter on it. Clicks in
     * circleCategoryGrid index into it by position.
     */
    public List<CircleTopic> circleTopics = new ArrayList<CircleTopic>();
    
    public RelativeLayout circleLayout;
    public ImageView circleImage;
    public TextView circleNameView, circleUserView, circlePostView;
    
    public TextView inviteView,weixinNumView;
	public LinearLayout weixinLayout;
	
	public PageEmptyView emptyView;
    
    /**
     * Taken from the homeCategory reply. Only a value above zero makes updateWeixinVisibility show
     * the weixin row on the index tab.
     */
    public int groupCount = 0;
	
	//分页：已加载的最后一个帖子的更新时间
	public int lastUpdatedTime = 0;
	
	/**
	 * Request code under which CityChooseActivity's result returns. The launch goes through the
	 * host activity, so the host activity receives that result.
	 */
	public static final int REQUEST_CODE_CITY = 11005;
	
	/**
	 * Used when the system recreates the fragment. tabType then comes back from the arguments in
	 * onCreate, or stays 0 (index feed) if there are none.
	 */
	public ForumDetailFragment()
	{
		
	}
	
	@SuppressLint("ValidFragment")
	public ForumDetailFragment(int tabType)
	{
		this.tabType = tabType;
		// Kept in the arguments, so a fragment that the system recreates gets its tab back.
		Bundle args = new Bundle();
		args.putInt("tab_type", tabType);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the no-arg constructor was used and nothing set them, and then
		// the field keeps its current value.
		if (getArguments() != null) {
			tabType = getArguments().getInt("tab_type");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_detail,container, false);
		
		// Must run before loadContent, which reads the views, adapters and AppSettings instance
		// that initViews sets up.
		initViews(view);
		
		loadContent();
		
		return view;
	}
	
	private void initViews(View view)
	{
		// Initialised here, ahead of loadContent and loadCirclePosts, which call
		// AppSettings.getInstance().
		AppSettings.init(getActivity());
		refreshLayout = (PullToRefreshScrollView) view
				.findViewById(R.id.scroll_wrap);
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		
		groupLayout = (RelativeLayout) view.findViewById(R.id.rl_group);
		
		topicLayout = (LinearLayout) view.findViewById(R.id.rl_topic);
		topLayout = (LinearLayout) view.findViewById(R.id.rl_top);
		followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
		complainLayout = (RelativeLayout) view.findViewById(R.id.rl_complain);
		
		followUserView = (TextView) view.findViewById(R.id.tv_follow_user);
		followCompanyView = (TextView) view.findViewById(R.id.tv_follow_company);
		followJoiningView = (TextView) view.findViewById(R.id.tv_follow_joining);
		circleGridView = (ExpandGridView) view.findViewById(R.id.lv_circle);
		circleCategoryGrid = (ExpandGridView) view.findViewById(R.id.lv_circle_cate);
		
		emptyView = (PageEmptyView) view.findViewById(R.id.pg_view);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Keeps posts and the cursor, so loadContent asks for the page that follows
				// lastUpdatedTime.
				loadContent();
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Clearing and notifying first removes stale rows right away. The zero cursor
				// makes the server return the first page, and the empty list makes loadContent
				// refetch the tab's header data.
				posts.clear();
				postAdapter.notifyDataSetChanged();
				lastUpdatedTime = 0;
				loadContent();
			}
		});
		
		postListView = (ExpandableHeightListView) view
				.findViewById(R.id.listView);
		postListView.setExpanded(true);
		// The adapter reports a like toggle as position, like flag and new count. Writing them
		// into the ForumPost keeps the state when rows are redrawn.
		postAdapter = new ForumPostAdapter(getActivity(), posts,false,new IntTripleCallback() {
			@Override
			public void onValues(int position, int isLike,int likeNum) {
				posts.get(position).setIs_like(isLike);
				posts.get(position).setLike_num(likeNum);
				postAdapter.notifyDataSetChanged();
			}
		});
		postListView.setAdapter(postAdapter);
		postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes posts directly, because the adapter was built on that same
				// list.
				Navigator.openForumPost(getActivity(), posts.get(arg2).getPid());
			}
		});
		
		view.findViewById(R.id.tv_post_more).setOnClickListener(this);
		
		complainLayout.setOnClickListener(this);
		groupLayout.setOnClickListener(this);
		
		topicGrid = (ExpandGridView) view.findViewById(R.id.lv_topic);
		categoryAdapter = new ForumCategoryAdapter2(getActivity(), categories);
		topicGrid.setAdapter(categoryAdapter);
		topicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Category type 0 opens a topic through Navigator. Any other type opens
				// ForumCategoryActivity with the category's id and name as extras.
				if (categories.get(arg2).getType() == 0) {
					Navigator.openForumTopic(getActivity(), categories.get(arg2).getId());
				} else {
					getActivity().startActivity(new Intent(getActivity(),ForumCategoryActivity.class).
							putExtra("cate_id", categories.get(arg2).getId()).
							putExtra("cate_name", categories.get(arg2).getName()));
				}
				
			}
		});
		circleCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				getActivity().startActivity(new Intent(getActivity(), CircleTopicActivity.class).
						putExtra("topic_id", circleTopics.get(arg2).getTid()));
			}
		});
		
		circleNameView = (TextView) view.findViewById(R.id.tv_circle_name);
		circleUserView = (TextView) view.findViewById(R.id.tv_circle_user);
		circlePostView = (TextView) view.findViewById(R.id.tv_circle_post);
		inviteView = (TextView) view.findViewById(R.id.tv_share_invite);
		
		weixinNumView = (TextView) view.findViewById(R.id.tv_weixin_num);
		
		// setFlags replaces every paint flag with the underline alone, so antialiasing has to be
		// switched back on next.
		inviteView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		inviteView.getPaint().setAntiAlias(true);
		
		inviteView.setOnClickListener(this);
		circleLayout = (RelativeLayout) view.findViewById(R.id.rl_circle);
		circleImage = (ImageView) view.findViewById(R.id.iv_circle);
		
		circleJoinLayout = (LinearLayout) view.findViewById(R.id.ll_circle_join);
		weixinLayout = (LinearLayout) view.findViewById(R.id.ll_weixin);
		
		weixinLayout.setOnClickListener(this);

		view.findViewById(R.id.ll_follow_user).setOnClickListener(this);
		view.findViewById(R.id.ll_follow_company).setOnClickListener(this);
		view.findViewById(R.id.ll_follow_joining).setOnClickListener(this);
		view.findViewById(R.id.btn_join).setOnClickListener(this);
		
		
	}
	
	/**
	 * Resets paging the same way a pull-down does, without notifying the adapter first. The list
	 * redraws when the reply's notifyDataSetChanged runs.
	 */
	public void reload()
	{
		posts.clear();
		lastUpdatedTime = 0;
		loadContent();
	}
	
	private void loadContent()
	{
		// App-wide user info, read for the follow counts and the circle id.
		UserInfo userInfo = YMApplication.getInstance().getUserInfo();
        // The request goes out first. The visibility changes below apply at once and do not wait
        // for the reply.
        if (tabType == 2) {
			loadFollowPosts();
			
			topicLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.VISIBLE);
			circleLayout.setVisibility(View.GONE);
			circleCategoryGrid.setVisibility(View.GONE);
			
			// The counts are refreshed only on a first-page load, not when a pull-up fetches a
			// later page.
			if (posts.size() == 0) {
				followUserView.setText("" + userInfo.getFollow_num());
				followCompanyView.setText("" + userInfo.getCompany_num());
				followJoiningView.setText("" + userInfo.getJoining_num());
			}
		} else if (tabType == 3) {
			loadCirclePosts();
			
			topicLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
			circleCategoryGrid.setVisibility(View.VISIBLE);
			
			postAdapter.hideCircle();
			
			// A circle id of 0 in the user info shows the join prompt. Any other value hides it.
			if (userInfo.getCircle_id() == 0)
			{
				circleJoinLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				circleJoinLayout.setVisibility(View.GONE);
			}

			// Circle details are fetched only on a first-page load, and applyCircle may then hide
			// the topic grid made visible above.
			if (posts.size() == 0) {
				loadCircleDetail();
			}
		} else {
			loadIndexPosts();
			
			AppSettings.getInstance().isAdCheck();
			
			topicLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			circleLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
			circleCategoryGrid.setVisibility(View.GONE);

			if (posts.size() == 0) {

				loadCategories();
			}
		}
        
        // Runs after the tab branch. On the index tab the row stays hidden until loadCategories
        // has supplied a groupCount above zero.
        updateWeixinVisibility();
	}
	
	/**
	 * Called from loadContent and again once loadCategories has set groupCount. On the index tab
	 * with groupCount 0 it leaves the row's visibility unchanged.
	 */
	private void updateWeixinVisibility()
	{
		if (tabType == 2 || tabType == 3)
		{
			weixinLayout.setVisibility(View.GONE);
			
		}
		else
		{
			if (groupCount > 0)
			{
				weixinLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Fetches one page of the index feed after lastUpdatedTime. If the reply's last post has
	 * updated_time 5000, the next pull-up sends "5000". An empty page leaves the cursor as it was,
	 * so a repeat pull-up resends the same value.
	 */
	private void loadIndexPosts()
	{
        HashMap<String, String> params = new HashMap<String, String>();
		ApiService cpService = new ApiClient(getActivity());
		params.put("last_updated_time", lastUpdatedTime + "");

		String url = "https://www.app-server.example/API/index.php?r=forum/index";
		cpService.postUrl(params, url, new ResultCallback<String>(){

			@Override
			public void onFailure(String errorCode, final String message) {
				// The reply can arrive after the fragment has left its activity. It is then
				// dropped and no views are touched.
				if (getActivity() == null) {
					return;
				}
				// Switches to the UI thread before the toast and the refresh view are touched,
				// whatever thread ApiClient called back on.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getActivity(), message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String result) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("return_code");
							// Only return_code 1000 parses the data and updates the list. Any
							// other code shows return_info as a toast.
							if (code == 1000) {

								JSONObject data = new JSONObject(json.getString("data"));
								
								List<ForumPost> result = JsonUtils.parseList(data.getString("post_list"), new ForumPost());
								if (result.size() > 0) {
									posts.addAll(result);
									lastUpdatedTime = result.get(result.size() - 1).getUpdated_time();
								}
		
								postAdapter.notifyDataSetChanged();
							} else {
                                ToastUtil.showToast(getActivity(), json.getString("return_info"));
							}
							
							
						} catch (Exception e) { }
	
						// Outside the try, so the pull indicator stops on every successful reply,
						// however parsing went.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}
	
	/**
	 * Same paging as the index feed, against the follow endpoint. After a successful parse it
	 * switches between the list and an empty-page message.
	 */
	private void loadFollowPosts() {

        HashMap<String, String> params = new HashMap<String, String>();
        ApiService cpService = new ApiClient(getActivity());
        params.put("last_updated_time", lastUpdatedTime + "");

        String url = "https://www.app-server.example/API/index.php?r=forum/follow";
        cpService.postUrl(params, url, new ResultCallback<String>(){

            @Override
            public void onFailure(String errorCode, final String message) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), message);
                        refreshLayout.onRefreshComplete();
                    }
                });

            }

            @Override
            public void onSuccess(final String result) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            int code = json.getInt("return_code");
                            if (code == 1000) {

                                JSONObject data = new JSONObject(json.getString("data"));

                                List<ForumPost> result = JsonUtils.parseList(data.getString("post_list"), new ForumPost());
                                if (result.size() > 0) {
                                    posts.addAll(result);
                                    lastUpdatedTime = posts.get(posts.size() - 1).getUpdated_time();
                                }

                                // An empty list after appending means nothing has been followed at
                                // all, so the empty view replaces the list. Later empty pages
                                // never reach this branch while earlier posts remain.
                                if (posts.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    postListView.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list,
                                            "暂没有关注的帖子");
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    postListView.setVisibility(View.VISIBLE);
                                }

                                postAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(getActivity(), json.getString("return_info"));
                            }


                        } catch (Exception e) { }

                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
	}
	
	/**
	 * Same paging against the circle endpoint. It adds is_ads_check=1 only when AppSettings
	 * reports ad checking.
	 */
	private void loadCirclePosts()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		ApiService cpService = new ApiClient(getActivity());
		params.put("last_updated_time", lastUpdatedTime + "");
		
		boolean isChecking = AppSettings.getInstance().isAdCheck();
		if (isChecking)
		{
			params.put("is_ads_check", "1");
		}

		String url = "https://www.app-server.example/API/index.php?r=forum/circle";
		cpService.postUrl(params, url, new ResultCallback<String>(){

			@Override
			public void onFailure(String errorCode, final String message) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getActivity(), message);
						refreshLayout.onRefreshComplete();
					}
				});

			}

			@Override
			public void onSuccess(final String result) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("return_code");
							if (code == 1000) {

								JSONObject data = new JSONObject(json.getString("data"));
								
								List<ForumPost> result = JsonUtils.parseList(data.getString("post_list"), new ForumPost());
								if (result.size() > 0)
								{
									posts.addAll(result);
	                                lastUpdatedTime = posts.get(posts.size()-1).getUpdated_time();
								}
								
								// With no posts the list hides. The empty message shows only if
								// the user info carries a circle id above 0, and otherwise the
								// join prompt set in loadContent is left on screen.
								if (posts.size() == 0) {
                                    postListView.setVisibility(View.GONE);
                                    UserInfo userInfo = YMApplication.getInstance().getUserInfo();
                                    if (userInfo.getCircle_id() > 0) {
                                    	emptyView.setVisibility(View.VISIBLE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list,
                                                "同厂圈还没帖子，点击右下方的按钮，发布第一个同厂圈贴子吧！");
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    postListView.setVisibility(View.VISIBLE);
                                }
		
								postAdapter.notifyDataSetChanged();
							} else {
                                ToastUtil.showToast(getActivity(), json.getString("return_info"));
							}
							
							
						} catch (Exception e) { }
	
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}
	
	/**
	 * Unpaged request for the home categories and group count. Failures are ignored, and no
	 * refresh indicator is completed here.
	 */
	private void loadCategories()
	{
        HashMap<String, String> params = new HashMap<String, String>();
		ApiService cpService = new ApiClient(getActivity());

		String url = "https://www.app-server.example/API/index.php?r=forum/homeCategory";
		cpService.postUrl(params, url, new ResultCallback<String>(){

			@Override
			public void onFailure(String errorCode, final String message) {
			}

			@Override
			public void onSuccess(final String result) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("return_code");
							if (code == 1000) {
								JSONObject data = new JSONObject(json.getString("data"));
								
								List<CpForumCategory> result = JsonUtils.parseList(data.getString("category_list"), new CpForumCategory());
								// An empty category list keeps the categories already shown rather
								// than clearing them.
								if (result.size() >0) {
									categories.clear();
									categories.addAll(result);
								}

								groupCount = data.getInt("group_count");
								if (groupCount > 0)
								{
									weixinNumView.setText("以求职创业和职场发展为主要话题，目前已有 " + groupCount + "");
								}

								// Re-evaluated here because groupCount is only known after this
								// reply.
								updateWeixinVisibility();
								categoryAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) { }
					}
				});
			}
		});
	}
	
	/**
	 * Sends the chosen circle id. On success it replaces the app-wide user info and reloads. A
	 * failure changes nothing.
	 */
	public void updateCircle(int circleId)
	{
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("circle_id", circleId + "");
		new ApiClient(getActivity()).postUrl(params,
				"https://www.app-server.example/API/index.php?r=circle/update", new ResultCallback<String>(){

			@Override
			public void onFailure(String errorCode, final String message) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onSuccess(final String result) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("return_code");
							if (code == 1000) {

								JSONObject data = new JSONObject(json.getString("data")); 
								UserInfo userInfo = JsonUtils.parseObject(data.getString("user_info"), new UserInfo());
								// Stored before reload, because loadContent reads the circle id
								// from this user info to choose the join prompt and empty message.
								YMApplication.getInstance().setUserInfo(userInfo);
								reload();
							}
							
						} catch (Exception e) {
						}
						
					}
				});
			}
		});
	}
	
	/**
	 * Fetches the circle info, recommended circles and topics in one reply. The topics are copied
	 * into circleTopics before applyCircle builds its adapter on that list.
	 */
	private void loadCircleDetail()
	{
        HashMap<String, String> params = new HashMap<String, String>();
		new ApiClient(getActivity()).postUrl(params,
				"https://www.app-server.example/API/index.php?r=circle/detail", new ResultCallback<String>(){

			@Override
			public void onFailure(String errorCode, final String message) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onSuccess(final String result) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("return_code");
							if (code == 1000) {

								JSONObject data = new JSONObject(json.getString("data")); 
								ZsCircle zsCircle = JsonUtils.parseObject(data.getString("circle_info"), new ZsCircle()); 
								List<CircleHomeRec> recs = JsonUtils.parseList(data.getString("circle_rec"), new CircleHomeRec());
								List<CircleTopic> topics = JsonUtils.parseList(data.getString("topic_list"), new CircleTopic());
								
								circleTopics.clear();
								circleTopics.addAll(topics);
								applyCircle(zsCircle,recs);
							}
							
						} catch (Exception e) {
							
						}
						
					}
				});
			}
		});
	}
	
	/**
	 * A circle with a cid above 0 fills the circle card and the topic grid. A null circle, or a
	 * cid of 0 or below, shows the recommended circles in circleGridView and hides both the card
	 * and the topic grid.
	 */
	private void applyCircle(ZsCircle circle,List<CircleHomeRec> recs)
	{
		if (circle != null && circle.getCid() > 0)
		{
			circleLayout.setVisibility(View.VISIBLE);
			
			circleNameView.setText(circle.getName());
			circleUserView.setText("" + circle.getFollow_num());
			circlePostView.setText("" + circle.getPost_num());
			
			// Loads the cover through ImageUrls.smallThumbUrl into circleImage with Glide.
			Glide.with(getActivity()).load(ImageUrls.smallThumbUrl(circle.getCover_image())).into(circleImage);
			CircleTopicAdapter topicAdapter = new CircleTopicAdapter(getActivity(), circleTopics);
			circleCategoryGrid.setAdapter(topicAdapter);
			circleCategoryGrid.setVisibility(View.VISIBLE);
		}
		else
		{
			//推荐同厂圈
			CircleRecAdapter circleRecAdapter = new CircleRecAdapter(getActivity(), recs);
			circleGridView.setAdapter(circleRecAdapter);
			circleLayout.setVisibility(View.GONE);
			circleCategoryGrid.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks the share endpoint with is_circle=1. A return_code of 1000 opens the share board, and
	 * any other code or a failure shows the message as a toast.
	 */
	public void requestShare()
	{
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("is_circle", "1");
		new ApiClient(getActivity()).postUrl(params,
				"https://www.app-server.example/API/index.php?r=spreader/share",new ResultCallback<String>(){

					@Override
					public void onFailure(String errorCode, final String message) {
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								ToastUtil.showToast(getActivity(), message);
							}
							
						});
					}

					@Override
					public void onSuccess(final String result) {
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								JSONObject json;
								try {
									json = new JSONObject(result);
									int code = json.getInt("return_code");

									if (code == 1000) {
										JSONObject data = new JSONObject(json.getString("data"));
										ShareBean shareBean = JsonUtils.parseObject(data.getString("share_info"), new ShareBean()); 
										applyShare(shareBean);
									} else {
                                        ToastUtil.showToast(getActivity(), json.getString("return_info"));
									}
								} catch (Exception e) {}
							}
						});
					}
		});
	}
	
	private void applyShare(ShareBean shareBean)
	{
		// A null share bean from parsing opens nothing.
		if (shareBean != null)
		{
			ShareHelper shareHelper = new ShareHelper(getActivity(), shareBean);
			shareHelper.openShareBoard();
		}
	}

	/**
	 * Routes clicks by view id for every view that initViews registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_complain:

				startActivity(new Intent(getActivity(), CompanyIndexActivity.class));

			break;
		case R.id.rl_group:

				startActivity(new Intent(getActivity(), ComplainIndexActivity.class));

			break;
		case R.id.ll_follow_user:
			Navigator.openFollowList(getActivity(), YMApplication.getInstance().getUserInfo().getUid(), 1, "");
			
			break;
		case R.id.ll_follow_company:
			startActivity(new Intent(getActivity(), CompanyFollowActivity.class));
			
			break;
		case R.id.ll_follow_joining:
			startActivity(new Intent(getActivity(), JoiningFollowActivity.class));
			break;
			
		case R.id.tv_post_more:
			startActivity(new Intent(getActivity(), ForumTopicListActivity.class));
			break;
			
		case R.id.tv_share_invite:
			requestShare();
			break;

		case R.id.btn_join:
			// Launched through the host activity, so the city result arrives in that activity's
			// onActivityResult under REQUEST_CODE_CITY, not in this fragment's.
			getActivity().startActivityForResult(
					new Intent(getActivity(), CityChooseActivity.class),
					REQUEST_CODE_CITY);
			break;
			
		case R.id.ll_weixin:
			new WeixinGroupDialog(getActivity()).show();
			break;
		}
	}
	
}
