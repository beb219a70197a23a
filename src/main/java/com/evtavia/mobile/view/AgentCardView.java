/*
 * Shows an agent as a clickable card that stays hidden until data arrives. On its first attach to
 * a window it posts one request to ApiEndpoints.AGENT_PAGE and parses the reply on the UI thread.
 * When the reply holds an agent with a positive uid, it fills the avatar, nickname and identifier
 * and shows itself. A click then opens the agent page and passes the shown AgentInfo to the
 * listener. A failed request, any other return code, or a parse error leaves the card hidden.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.AgentInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的经纪人名片：头像、昵称和工号，点击进入经纪人主页
 */
public class AgentCardView extends LinearLayout implements View.OnClickListener {
    public View rootView;

    public Context context;

    public CircleImageView avatarImage;
    public TextView nicknameText;
    public TextView identifierText;

    public AgentInfo agentInfo;
    public DataCallback listener;

    /**
     * The agent is requested once, the first time the card is attached to a window.
     */
    public boolean requested = false;

    public AgentCardView(Context context) {
        super(context);
        initViews(context);
    }

    public AgentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AgentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as the parent adds the layout's children to this LinearLayout, so
        // rootView is this view and the lookups below search it.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_agent_card, this);

        avatarImage = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_nickname);
        identifierText = (TextView) rootView.findViewById(R.id.tv_identifier);
        setOnClickListener(this);
        // Hidden until an agent has been loaded, so a user without one sees no empty card.
        setVisibility(GONE);
    }

    /**
     * Told after the card opened the agent page, with the AgentInfo shown.
     */
    public void setListener(DataCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is never cleared on detach, so re-attaching the same instance does not request
        // again; only a new instance reloads.
        if (!requested) {
            requested = true;
            loadAgent();
        }
    }

    private void loadAgent() {
        HashMap<String, String> params = new HashMap<>();
        // No parameters are sent with the request.
        new ApiClient(context).postUrl(params, ApiEndpoints.AGENT_PAGE, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // post queues the parsing onto this view's message queue, so setText and
                // setVisibility run on the UI thread whatever thread delivers onSuccess.
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Any other code (for example a user with no agent) keeps the card
                            // hidden; there is nothing to tell the user here.
                            if (json.getInt("return_code") == 1000) {
                                // data is read with getString and parsed again, which accepts it
                                // whether the server sent a nested object or a JSON-encoded
                                // string. info takes the same route through JsonUtils.parseObject.
                                JSONObject data = new JSONObject(json.getString("data"));
                                AgentInfo info = JsonUtils.parseObject(data.getString("info"), new AgentInfo());
                                showAgent(info);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // On failure nothing changes, so the card stays hidden if no agent has been shown yet.
            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    private void showAgent(AgentInfo info) {
        // A null parse result or a uid of 0 or below counts as no agent. For example, an info
        // object without a uid reads as 0 and hides the card.
        if (info == null || info.getUid() <= 0) {
            setVisibility(GONE);
            return;
        }
        // agentInfo is set only here, after the uid check, which is what lets onClick ignore
        // clicks until a valid agent is shown.
        agentInfo = info;
        nicknameText.setText(info.getNickname());
        identifierText.setText("工号：" + info.getIdentifier());
        Glide.with(context).load(ImageUrls.smallThumbUrl(info.getAvatar_url())).into(avatarImage);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (agentInfo == null) {
            return;
        }
        // The page is opened with the context alone. The agent data goes only to the listener,
        // which is called after navigation starts.
        Navigator.openAgentPage(context);
        if (listener != null) {
            listener.onData(agentInfo);
        }
    }
}
