/*
 * Renders a chat history in which each LlmChat is drawn as either an agent message or a user
 * message inside one shared row layout. getView picks the side by role. Role 0 shows the agent
 * block with its text, an optional link line and an optional image; any other role shows only the
 * user text. Rows are recycled across roles, so each branch sets the visibility of both blocks and
 * a view last used for the other side is fully switched over.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.LlmChat;

import java.util.List;

import app.util.Navigator;
import com.bumptech.glide.Glide;

/**
 * 聊天内容
 */
public class LlmChatAdapter extends BaseAdapter{
    public List<LlmChat> items = null;
    public Context context;

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter; it caches the five
     * child views that are looked up once per inflated row.
     */
    public class LlmChatHolder{
        public TextView content;
        public TextView userContent;
        public ImageView image;
        public LinearLayout agentLayout;
        public TextView linkText;
    }

    public LlmChatAdapter(Context context, List<LlmChat> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LlmChatHolder holder = null;
        final LlmChat node = items.get(position);
        View view = convertView;
        if (view == null){
            holder = new LlmChatHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_llm_chat, null);

            holder.content = (TextView) view.findViewById(R.id.tv_content);
            holder.userContent = (TextView) view.findViewById(R.id.tv_user_content);
            holder.linkText = (TextView) view.findViewById(R.id.tv_link);
            holder.agentLayout = (LinearLayout) view.findViewById(R.id.ll_agent);
            holder.image = (ImageView) view.findViewById(R.id.iv_image);

            view.setTag(holder);
        }else{
            holder = (LlmChatHolder)view.getTag();
        }

        if (node.getRole() == 0){
            holder.agentLayout.setVisibility(View.VISIBLE);
            holder.userContent.setVisibility(View.GONE);

            holder.content.setText(node.getContent());
            // A null or empty link hides the link line, because TextUtils.isEmpty covers both
            // cases.
            if (!TextUtils.isEmpty(node.getLink())){
                holder.linkText.setText(node.getLink());
                holder.linkText.setVisibility(View.VISIBLE);
            }else{
                holder.linkText.setVisibility(View.GONE);
            }

            // Set on every bind, whether or not the line is shown. A click opens the agent page
            // and does not use the link text.
            holder.linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openAgentPage(context);
                }
            });

            // The image follows the same rule: it is loaded with Glide when a URL is present and
            // hidden otherwise.
            if (!TextUtils.isEmpty(node.getImg_url())){
                Glide.with(context).load(node.getImg_url()).into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            }else{
                holder.image.setVisibility(View.GONE);
            }
        }else{
            holder.agentLayout.setVisibility(View.GONE);
            holder.userContent.setVisibility(View.VISIBLE);
            holder.userContent.setText(node.getContent());
        }
        return view;
    }
}
