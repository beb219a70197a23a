/*
 * A form row that shows a question and its answer and opens a text-edit dialog when the content
 * area is tapped. The answer view is hidden whenever the answer is empty. Confirming the editor
 * writes the new text back through setAnswer. Every constructor runs initViews, which inflates the
 * layout into this view and wires the tap handler.
 */
package app.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.dialog.EditTextDialog;
import app.util.StringUtils;

import com.evtavia.mobile.R;

public class FormItemView extends LinearLayout {

    public Context context;
    public View rootView;
    public TextView questionText;
    public TextView answerText;
    public RelativeLayout contentLayout;
    /**
     * When false, taps on the content area are ignored and no editor opens.
     */
    public boolean editable = true;
    /**
     * Passed to the editor as its content text, and stays null until setQuestion is called.
     */
    public String hint;

    public String getAnswer() {
        return answerText.getText().toString();
    }

    public void setAnswer(String answer) {
        // Null or empty answers clear the text and hide the answer view.
        if (StringUtils.isEmpty(answer)) {
            answerText.setText("");
            answerText.setVisibility(GONE);
            return;
        }
        answerText.setText(answer);
        answerText.setVisibility(VISIBLE);
    }

    private void initViews(Context context) {
        this.context = context;
        // Passing this as the parent attaches the layout to this view, so the returned rootView is
        // this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_form_item, this);
        questionText = (TextView) rootView.findViewById(R.id.tv_question);
        answerText = (TextView) rootView.findViewById(R.id.tv_answer);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editable) return;
                showEditor();
            }
        });
    }

    private void showEditor() {
        EditTextDialog dialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
            @Override
            public void onConfirm(String content) {
                setAnswer(content);
            }

            @Override
            public void onCancel() {

            }
        });

        // The editor starts from the current answer, which is "" after an empty answer was set,
        // and gets three input lines. Cancel leaves the answer unchanged.
        dialog.setInputText(getAnswer());
        dialog.setInputLines(3);
        dialog.setContentText(hint, VISIBLE);
        dialog.show();
    }

    public FormItemView(Context context) {
        super(context);
        initViews(context);
    }

    public void setQuestion(String question, String hint) {
        questionText.setText(question);
        this.hint = hint;
    }

    public FormItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FormItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
