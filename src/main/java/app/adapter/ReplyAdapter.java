/*
 * Renders the replies under one floor as single styled lines, "name 回复 name：content", with each
 * name coloured R.color.main. getView hands each reply to buildText, which calls markAuthor to add
 * (作者) to the post author's name and appendColored to colour each name. authorUid and floorUid,
 * given at construction, decide both the author mark and whether the target name appears.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumReply;

import java.util.List;

/**
 * 楼中楼回复：一行一条，"昵称 回复 昵称：内容"
 */
public class ReplyAdapter extends BaseAdapter {
    public Context context;
    public List<ForumReply> replies = null;
    /**
     * The post author's uid, whose name gets the (作者) mark.
     */
    public int authorUid;
    /**
     * The uid of the floor these replies hang under. Answering that person is the default, so
     * the "回复 someone" part is only shown for anybody else.
     */
    public int floorUid;

    public class ReplyHolder {
        public TextView content;
    }

    public ReplyAdapter(Context context, int authorUid, int floorUid, List<ForumReply> replies) {
        this.context = context;
        this.authorUid = authorUid;
        this.floorUid = floorUid;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyHolder holder = null;
        if (convertView == null) {
            holder = new ReplyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reply, null);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }
        holder.content.setText(buildText(replies.get(position)));
        return convertView;
    }

    /**
     * Example with authorUid 7 and floorUid 9: a reply by uid 7 "A" to uid 9 gives "A(作者)：text";
     * to uid 12 "B" it gives "A(作者) 回复 B：text". A to_uid of 0 or below also leaves the target out.
     * A deleted reply ends with "该回复已删除", and null content leaves the line ending at "：".
     */
    private CharSequence buildText(ForumReply reply) {
        // The colour is looked up from resources on each call, once per bound row.
        int nameColor = context.getResources().getColor(R.color.main);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Missing author info gives an empty nickname, so the line starts at "：", or at "(作者)" if
        // the uid still matches the author.
        String nickname = reply.getAuthor_info() != null ? reply.getAuthor_info().getNickname() : "";
        appendColored(builder, markAuthor(nickname, reply.getUid()), nameColor);

        if (reply.getTo_uid() > 0 && reply.getTo_uid() != floorUid) {
            builder.append(" 回复 ");
            appendColored(builder, markAuthor(reply.getTo_nickname(), reply.getTo_uid()), nameColor);
        }
        builder.append("：");
        // A deleted reply keeps its names but not its text.
        if (reply.getIs_delete() == 1) {
            builder.append("该回复已删除");
        } else if (reply.getContent() != null) {
            builder.append(reply.getContent());
        }
        return builder;
    }

    /**
     * Null becomes "", so a matching uid still yields "(作者)" on its own.
     */
    private String markAuthor(String nickname, int uid) {
        String name = nickname == null ? "" : nickname;
        return uid == authorUid ? name + "(作者)" : name;
    }

    /**
     * start is taken before the append so the span covers only the new text;
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next, such as " 回复 " or "：", from taking the
     * colour.
     */
    private void appendColored(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
