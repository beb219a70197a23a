/*
 * Shows a bottom popup for replying to a forum post, holding the reply text, an optional attached
 * picture and the reply target, and posts the reply to the server. setReplyTarget chooses what is
 * being answered and raises the keyboard, and setImagePath attaches a picture. Pressing send
 * either posts the text at once through sendReply, or first compresses the picture, fetches an
 * upload token, uploads the file with the Qiniu UploadManager and then calls sendReply with the
 * stored key. Network callbacks return to the UI thread by casting the context to an Activity, so
 * the popup must be built with an Activity. Outcomes reach the host through ReplyListener.
 */
package app.popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.OptionDialog;
import app.util.ImageFiles;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.jober.JoberAuthActivity;
import com.evtavia.mobile.bean.ForumReply;
import com.evtavia.mobile.bean.UserInfo;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class ForumReplyPopup extends PopupWindow implements View.OnClickListener {

    public Context context;
    public EditText contentInput;
    public TextView sendButton, replyToText;
    public ImageView replyIcon, imageAddIcon, imageDeleteIcon;
    public RelativeLayout imageLayout;
    public UserInfo currentUser;

    /**
     * Reply target sent with every reply; these stay 0 until setReplyTarget runs, so a reply sent
     * before that goes out with floor, user and reply id all 0.
     */
    public int toUserId, replyFloor, toReplyId, postId;
    /**
     * Local path of the attached picture, or null when none; it decides the upload branch on send,
     * whether the reply icon reaches the listener, and whether the picture area is shown.
     */
    public String replyUserName, imagePath = null;
    public ReplyListener listener;
    /**
     * Created on the first upload and reused for later ones.
     */
    public UploadManager uploader;
    /**
     * Built by showProgress and set back to null by hideProgress, so each show after a hide builds
     * a fresh dialog.
     */
    public ProgressDialog progressDialog;

    /**
     * The context is later cast to Activity in every network callback. The user info is read once
     * here and supplies the uid for upload keys.
     */
    public ForumReplyPopup(Context context, int postId, ReplyListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.postId = postId;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.popup_forum_reply, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Lets the popup take keyboard focus and asks the window to resize so the input row stays
        // above the soft keyboard.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        currentUser = YMApplication.getInstance().getUserInfo();

        bindViews(view);

    }

    /**
     * The send button starts in the disabled colour because the box starts empty, and the text
     * watcher recolours it after every edit. The button stays clickable; empty text is turned away
     * in onClick instead.
     */
    private void bindViews(View view) {

        sendButton = view.findViewById(R.id.btn_reply);
        replyIcon = view.findViewById(R.id.iv_reply);
        imageAddIcon = view.findViewById(R.id.iv_image);
        imageLayout = view.findViewById(R.id.rl_picture);
        replyToText = view.findViewById(R.id.tv_reply_to);
        imageDeleteIcon = view.findViewById(R.id.iv_image_delete);

        replyIcon.setOnClickListener(this);
        imageDeleteIcon.setOnClickListener(this);
        imageAddIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        sendButton.setTextColor(context.getResources().getColor(R.color.main_disable));

        contentInput = view.findViewById(R.id.et_reply);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonColor();
            }
        });

    }

    /**
     * Posts the reply as form fields, with numbers sent as decimal strings (postId 42 becomes
     * "42"). image_name is added only for a non-null, non-empty upload key, so a text-only reply
     * leaves it out. Both callbacks switch to the UI thread before touching views or dialogs.
     */
    private void sendReply(String uploadImageName) {
        showProgress();
        String content = contentInput.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        ApiService api = new ApiClient(context);
        params.put("pid", "" + postId);
        params.put("content", content);
        params.put("to_rid", "" + toReplyId);
        params.put("to_uid", "" + toUserId);
        params.put("rid_floor", replyFloor + "");
        if (uploadImageName != null && !uploadImageName.equals("")) {
            params.put("image_name", uploadImageName);
        }
        api.postUrl(params, "https://www.forum.example/API/index.php?r=forumReply/create", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String message) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                        hideProgress();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The data field holds JSON as a string, so it is parsed a second
                            // time. On code 1000 the parsed reply and the new reply count go to
                            // the listener, then the draft is cleared and the popup closes. On
                            // 1010 a dialog offers to open JoberAuthActivity and the draft is also
                            // cleared. Any other code only shows return_info and keeps the draft,
                            // so the user can send again.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                // 成功
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                ForumReply reply = JsonUtils.parseObject(data.getString("reply_info"), new ForumReply());
                                int replyNum = data.getInt("reply_num");
                                ToastUtil.show(context, "发布成功");
                                listener.onReplySuccess(reply, replyNum);

                                imagePath = null;
                                contentInput.setText("");
                                dismiss();
                            } else if (jsonObject.getInt("return_code") == 1010) {
                                ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onOk() {
                                        context.startActivity(new Intent(context, JoberAuthActivity.class));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.setTitleText("回复失败", View.VISIBLE);
                                dialog.setContent(jsonObject.getString("return_info"), View.VISIBLE);
                                dialog.setOkButton("员工认证", View.VISIBLE);
                                dialog.show();
                                imagePath = null;
                                contentInput.setText("");
                                dismiss();
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                            // Reached only when parsing succeeds; any exception above jumps past
                            // it into the empty catch.
                            hideProgress();
                        } catch (Exception e) {
                        }
                    }
                });

            }
        });
    }

    /**
     * Compresses the picture first; if compression throws, the original file is uploaded instead.
     * On success the compressed path replaces imagePath, so a later retry uploads the compressed
     * file again rather than the original. The token request's raw response string is passed
     * unchanged to the upload as its token.
     */
    private void uploadImageAndReply() {
        // 图片压缩
        String compressedImagePath = null;
        try {
            compressedImagePath = new Compressor(context).compressToFile(new File(imagePath)).getPath();
        } catch (IOException e) {
        }
        if (compressedImagePath != null) {
            imagePath = compressedImagePath;
        }

        showProgress();
        HashMap<String, String> params = new HashMap<>();
        ApiClient api = new ApiClient(context);
        api.getQiniuToken(params, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String msg) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                        hideProgress();
                    }
                });

            }

            @Override
            public void onSuccess(final String response) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploader == null) {
                            uploader = new UploadManager();
                        }
                        // The stored name is the current time in milliseconds, a random number
                        // from 0 to 9999 and the text after the last dot of the path. For
                        // "/x/photo.jpg" and uid 1234567 the key is
                        // forum/upload/123/12345/<millis>_<n>.jpg, since integer division groups
                        // users by uid/10000 and uid/100.
                        Random random = new Random();
                        int randomNumber = random.nextInt(10000);
                        String[] strings = imagePath.split("\\.");
                        String fileName = System.currentTimeMillis() + "_" + randomNumber + "." + strings[strings.length - 1];

                        String fileKey = "forum/upload/" + (currentUser.getUid()/10000) + "/" + (currentUser.getUid()/100) + "/" + fileName;

                        uploader.put(imagePath, fileKey, response, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, com.qiniu.android.http.ResponseInfo result, JSONObject jResult) {
                                // A null response info or a non-OK result stops here, hides
                                // progress and keeps the draft. On success the stored key goes to
                                // sendReply, whose showProgress does nothing new because the
                                // dialog is already showing.
                                if (result == null || !result.isOK()) {
                                    hideProgress();
                                    ToastUtil.show(context, "图片上传失败");
                                    return;
                                }
                                sendReply(key);
                            }
                        }, null);
                    }
                });

            }
        });
    }

    /**
     * Send ignores an empty box, though text of only spaces passes. It hides the keyboard before
     * choosing between the upload path and a plain reply. The reply icon reaches the listener only
     * while no picture is attached. Deleting the picture clears imagePath and resets the icons.
     * Tapping the preview opens it large.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reply:
                if (contentInput.getText().toString().equals("")) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) contentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (imagePath != null) {
                    uploadImageAndReply();
                } else {
                    sendReply(null);
                }

                break;
            case R.id.iv_reply:
                if (listener != null && imagePath == null) {
                    listener.onReplyIconClick();
                }
                break;
            case R.id.iv_image_delete:
                imagePath = null;
                updateImageVisibility();
                break;
            case R.id.iv_image:
                OptionDialog.showBigImageDialog(context, imagePath).show();
                break;
            default:
                break;
        }
    }

    /**
     * The message is a fixed non-empty text, so the emptiness check does not return early. A
     * dialog is made only when none exists, and any exception thrown by show is ignored.
     */
    public void showProgress() {
        String msg = "发布中";
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(msg);
        }
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Errors while dismissing are ignored. The finally block always clears the field, so the next
     * showProgress builds a new dialog.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            } finally {
                progressDialog = null;
            }
        }
    }

    /**
     * Stores the path, loads its preview into imageAddIcon through ImageFiles.resolve, then shows
     * the picture area and greys the reply icon.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;

        Glide.with(context)
                .load(ImageFiles.resolve(context, imagePath))
                .into(imageAddIcon);

        updateImageVisibility();
    }

    public EditText getContentInput() {
        return contentInput;
    }

    /**
     * The draft text and picture are cleared only when the floor or the user changes. Tapping the
     * same reply again keeps the text; moving from floor 3 to floor 0 clears it. The first call is
     * compared with the default zeros. Floor 0 labels the reply as a comment on the post itself;
     * any other floor names the user being answered.
     */
    public void setReplyTarget(int replyFloor, int toUser, String userName, int toReplyId) {
        if (this.replyFloor != replyFloor || this.toUserId != toUser) {
            contentInput.setText("");
            imagePath = null;
        }
        if (replyFloor == 0) {
            replyToText.setText("评论给 " + "帖子");
        } else {
            replyToText.setText("正在回复 " + userName);
        }
        this.toUserId = toUser;
        this.replyUserName = userName;
        this.toReplyId = toReplyId;
        this.replyFloor = replyFloor;

        contentInput.setFocusable(true);
        contentInput.setFocusableInTouchMode(true);
        contentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) contentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED raises the keyboard for the focused input right after focus is requested.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

        updateSendButtonColor();
        updateImageVisibility();
    }

    /**
     * Only the colour changes here; the text is not trimmed, so spaces alone give the enabled
     * colour.
     */
    private void updateSendButtonColor() {
        String content = contentInput.getText().toString();
        if (content.equals("")) {
            sendButton.setTextColor(context.getResources().getColor(R.color.main_disable));
        } else {
            sendButton.setTextColor(context.getResources().getColor(R.color.main));
        }
    }

    /**
     * With no picture both icons go back to the default image and the area hides. With a picture
     * the area shows and the reply icon switches to its disabled image, while imageAddIcon keeps
     * the preview that setImagePath loaded.
     */
    private void updateImageVisibility() {
        if (imagePath == null) {
            imageAddIcon.setImageResource(R.drawable.icon_reply_image);
            replyIcon.setImageResource(R.drawable.icon_reply_image);
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            replyIcon.setImageResource(R.drawable.icon_reply_image_disable);
        }
    }

    /**
     * onReplySuccess receives the parsed reply and the reply count returned by the server.
     * onReplyIconClick fires only while no picture is attached.
     */
    public interface ReplyListener {
        void onReplySuccess(ForumReply reply, int replyNum);

        void onReplyIconClick();
    }

}
