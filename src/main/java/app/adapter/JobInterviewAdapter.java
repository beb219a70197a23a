/*
 * Lists JobInterview records as cards showing the job title, the interview time, place and contact
 * with phone, and a formatted creation time. Rows are recycled through an InterviewHolder kept in
 * the view tag. Each row's phoneCopy view gets a click listener. It looks up that row's interview
 * phone and puts it on the system clipboard as plain text, then shows a toast confirming the copy.
 */
package app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JobInterview;

import java.util.List;

import app.util.DateUtils2;
import app.util.ToastUtil;

public class JobInterviewAdapter extends BaseAdapter {

    public List<JobInterview> items = null;

    public Context context;

    public JobInterviewAdapter(Context context, List<JobInterview> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InterviewHolder holder;

        if (convertView == null) {
            holder = new InterviewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_job_interview, null);

            holder.jobTitle = (TextView) convertView.findViewById(R.id.tv_job_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.contact = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.createdTime = (TextView) convertView.findViewById(R.id.tv_created_time);
            holder.phoneCopy = (TextView) convertView.findViewById(R.id.tv_phone_copy);

            convertView.setTag(holder);
        } else {
            holder = (InterviewHolder) convertView.getTag();
        }

        holder.jobTitle.setText(items.get(position).getJob_title());
        // Each line is a fixed label followed by the raw value; the contact line below joins the
        // contact name and the phone with a single space.
        holder.time.setText("面试时间：" + items.get(position).getInterview_time());
        holder.address.setText("面试地点：" + items.get(position).getInterview_address());
        holder.contact.setText("面试接待：" + items.get(position).getInterview_contact() + " " + items.get(position).getInterview_phone());
        // created_time is shown as DateUtils2.formatTime's text rather than its raw value.
        holder.createdTime.setText("创建时间：" + DateUtils2.formatTime(items.get(position).getCreated_time()));
        ToastUtil.hide(holder.phoneCopy);
        // Replaced on every bind, and the phone is read from items at click time, so a recycled
        // row copies the phone of the record it currently shows.
        holder.phoneCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = items.get(position).getInterview_phone();
                copyToClipboard(phoneNum);
            }
        });

        return convertView;
    }

    /**
     * Gets the clipboard system service and wraps the content in plain-text ClipData under the
     * label "Label". The toast is shown only after setPrimaryClip returns.
     */
    private void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
        ToastUtil.show(context, "复制成功");
    }

    public class InterviewHolder {
        public TextView jobTitle;
        public TextView time;
        public TextView address;
        public TextView contact;
        public TextView createdTime;
        public TextView phoneCopy;
    }

}
