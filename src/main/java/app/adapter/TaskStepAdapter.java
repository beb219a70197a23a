/*
 * Renders the steps of a task as list rows. Each CpTaskStep shows its step number, optional
 * content text, an optional copy link, an optional image with a type label and, when the step asks
 * for input, an answer area. Answer actions (input, edit, delete) go to a StepActionListener
 * together with the step object. Copying and image viewing are handled here by copyToClipboard and
 * openImage. After binding, each row measures its task block and stretches a line view to that
 * height.
 */
package app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.task.TaskBigImageActivity;
import com.evtavia.mobile.bean.CpTaskStep;

import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.StringUtils;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;

import java.util.List;

public class TaskStepAdapter extends BaseAdapter {

    /**
     * Each callback receives the CpTaskStep object of the tapped row rather than its position.
     */
    public interface StepActionListener {
        void onInput(CpTaskStep step);

        void onAnswerEdit(CpTaskStep step);

        void onAnswerDelete(CpTaskStep step);
    }

    /**
     * answerLayout holds the whole answer area. Inside it, answerWrapLayout wraps a filled answer,
     * and inputButton stands in for an empty one.
     */
    public class StepViewHolder {
        public TextView stepView;
        public TextView copyView;
        public LinearLayout taskLayout;
        public LinearLayout answerLayout;
        public LinearLayout answerWrapLayout;
        public TextView  contentView;
        public ImageView imageView;
        public View lineView;
        public TextView imageTypeView;
        public TextView inputButton;
        public TextView answerEditView;
        public TextView answerDeleteView;
        public TextView answerTextView;
        public ImageView answerImageView;
        public RelativeLayout imageWrap;
    }

    private Context context;
    private List<CpTaskStep> steps = null;
    StepActionListener listener  ;

    public TaskStepAdapter(Context context, List<CpTaskStep> steps, StepActionListener listener) {
        this.context = context;
        this.steps = steps;
        this.listener = listener;
    }

    public int getCount() {
        return steps.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        StepViewHolder holder;
        View rowView;
        // A null convertView means a new row: it is inflated, all children are found once and the
        // holder is tagged. A recycled row reuses its tagged holder.
        if (convertView == null) {
            holder = new StepViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.item_task_step, null);
            holder.contentView = (TextView) rowView.findViewById(R.id.tv_content);
            holder.copyView = (TextView) rowView.findViewById(R.id.tv_copy);
            holder.imageView = (ImageView) rowView.findViewById(R.id.iv_img);
            holder.taskLayout = (LinearLayout) rowView.findViewById(R.id.ll_task);
            holder.lineView = rowView.findViewById(R.id.view_line);
            holder.stepView = (TextView) rowView.findViewById(R.id.tv_step);
            holder.imageTypeView = rowView.findViewById(R.id.tv_img_type);

            holder.imageWrap = rowView.findViewById(R.id.rl_img);
            holder.answerLayout = rowView.findViewById(R.id.ll_answer);
            holder.inputButton = rowView.findViewById(R.id.btn_input);
            holder.answerEditView = rowView.findViewById(R.id.tv_answer_edit);
            holder.answerDeleteView = rowView.findViewById(R.id.tv_answer_delete);
            holder.answerTextView = rowView.findViewById(R.id.tv_answer_text);
            holder.answerImageView = rowView.findViewById(R.id.iv_answer_img);
            holder.answerWrapLayout = rowView.findViewById(R.id.ll_answer_wrap);
            rowView.setTag(holder);

        } else {
            rowView = convertView;
            holder = (StepViewHolder) rowView.getTag();
        }

        // Empty content hides the text view, so a recycled row does not show the previous step's
        // text.
        if (!StringUtils.isEmpty(steps.get(position).getContent())) {
            holder.contentView.setText(steps.get(position).getContent());
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // The copy link appears only when the step has copy text. Its click handler reads
        // copy_text again at click time.
        if (!StringUtils.isEmpty(steps.get(position).getCopy_text())) {
            holder.copyView.setVisibility(View.VISIBLE);
            ToastUtil.underline(holder.copyView);
            holder.copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyToClipboard(steps.get(position).getCopy_text());
                }
            });
        } else {
            holder.copyView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(steps.get(position).getImg_url())) {
            holder.imageWrap.setVisibility(View.VISIBLE);
            // The row shows a small thumbnail, while a tap passes the full img_url to openImage.
            Glide.with(context).load(ImageUrls.smallThumbUrl(steps.get(position).getImg_url())).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImage(steps.get(position).getImg_url());
                }
            });
            // An img_type of 0 labels the image as an explanatory picture; any other value labels
            // it as an example.
            if(steps.get(position).getImg_type() == 0) {
                holder.imageTypeView.setText("说明图");
            } else {
                holder.imageTypeView.setText("示例图");
            }
        } else {
            holder.imageWrap.setVisibility(View.GONE);
        }

        holder.stepView.setText("第" + steps.get(position).getStep_num()+ "步");

        // An input_type above zero means the step takes an answer. A value of 1 asks for text, and
        // any other positive value asks for an image upload, both in the prompt and in the answer
        // display.
        if(steps.get(position).getInput_type() > 0) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            // With no input yet, only the prompt button is shown. Once input_content is set, the
            // prompt hides and the stored answer is shown with edit and delete links.
            if (StringUtils.isEmpty(steps.get(position).getInput_content())) {
                holder.answerWrapLayout.setVisibility(View.GONE);
                holder.inputButton.setVisibility(View.VISIBLE);
                if(steps.get(position).getInput_type() == 1) {
                    holder.inputButton.setText("点击输入文字内容");
                } else {
                    holder.inputButton.setText("点击上传图片");
                }
            } else {
                holder.answerWrapLayout.setVisibility(View.VISIBLE);
                holder.inputButton.setVisibility(View.GONE);

                ToastUtil.underline(holder.answerEditView);
                ToastUtil.underline(holder.answerDeleteView);

                if(steps.get(position).getInput_type() == 1) {
                    holder.answerImageView.setVisibility(View.GONE);
                    holder.answerTextView.setVisibility(View.VISIBLE);
                    holder.answerTextView.setText(steps.get(position).getInput_content());
                } else {
                    // For image answers, input_content is used as the image address: a thumbnail
                    // is shown, and a tap opens the full image.
                    holder.answerImageView.setVisibility(View.VISIBLE);
                    holder.answerTextView.setVisibility(View.GONE);
                    Glide.with(context).load(ImageUrls.smallThumbUrl(steps.get(position).getInput_content())).into(holder.answerImageView);
                    holder.answerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openImage(steps.get(position).getInput_content());
                        }
                    });
                }
            }

            // All three handlers are attached whenever the answer area is shown, whichever of
            // prompt or answer is visible. Each one passes the step at this position when clicked.
            holder.inputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onInput(steps.get(position));
                }
            });

            holder.answerEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAnswerEdit(steps.get(position));
                }
            });

            holder.answerDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAnswerDelete(steps.get(position));
                }
            });
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }


        // Measuring with UNSPECIFIED width and height makes the task block report its natural
        // height before the row is laid out, so the line can be sized in this same pass.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.taskLayout.measure(widthSpec, heightSpec);

        // The cast requires the line view's parent to be a RelativeLayout. The line's height is
        // the block's measured height plus the result of DensityUtil.dp2px for 3.0f; for example,
        // 240 px plus 9 px gives 249 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView.getLayoutParams();
        params.height = holder.taskLayout.getMeasuredHeight() + DensityUtil.dp2px(context, 3.0f);
        holder.lineView.setLayoutParams(params);

        return rowView;
    }

    /**
     * Puts the text on the system clipboard as the primary plain-text clip, labelled "Label",
     * replacing the previous clip, then shows a confirmation toast.
     */
    private void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToast(context, "复制成功");

    }

    /**
     * Starts TaskBigImageActivity with the image address in the url extra; both the step image and
     * image answers open through this method.
     */
    private void openImage(String imageUrl) {
        Intent intent = new Intent(context, TaskBigImageActivity.class);
        intent.putExtra("url", imageUrl);
        context.startActivity(intent);

    }
}
