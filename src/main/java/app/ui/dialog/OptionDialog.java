/*
 * Builds themed option and image dialogs for the app's forum, profile, rating and search screens,
 * one static factory per dialog, each returning an OptionDialog that has not yet been shown. Each
 * factory inflates its own layout, wires its rows to report a fixed string through a DataCallback
 * or ResultCallback and then dismiss the dialog, and sizes the window from AppState screen
 * dimensions. Caller and dialog share only the callback: the caller tells choices apart by
 * comparing the reported strings. The caller must call show() on the returned dialog, because no
 * factory here does.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.PostManageLevel;

import java.io.File;

import app.callback.DataCallback;
import app.callback.ResultCallback;
import app.state.AppState;
import app.util.ImageFiles;
import app.util.ImageUrls;
import app.util.StringUtils;
import app.util.ToastUtil;

/**
 * Dialog subclass used only as a holder for these factories; it adds no drawing or lifecycle
 * behaviour of its own.
 */
public class OptionDialog extends Dialog{
    /**
     * Context passed to the one-argument constructor; the factories below take their own context
     * parameter and read resources from it, not from this field.
     */
    public Context context;

    public OptionDialog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Every factory in this class uses this form, always with R.style.CustomDialog as the theme.
     */
    public OptionDialog(Context context, int theme) {
        super(context, theme);
    }

    //性别弹窗
    public static OptionDialog showGenderDialog(Context context, boolean isCat, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        // Inflating with a null root means the layout's own root layout_ width and height are not
        // applied against a parent, so the window attributes set at the end of the method decide
        // the dialog's size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gender,null);
        dialog.setContentView(view);
        TextView maleBtn = view.findViewById(R.id.btn_male);
        TextView femaleBtn = view.findViewById(R.id.btn_female);
        // isCat changes only the button labels; the keys reported on click stay "male" and
        // "female", so callers need no separate cat handling.
        if(isCat){
            maleBtn.setText("公猫");
            femaleBtn.setText("母猫");
        }
        // The same static ToastUtil.touchListener instance is attached to the views in many
        // factories here, and a click listener is attached to each of them as well.
        maleBtn.setOnTouchListener(ToastUtil.touchListener);
        femaleBtn.setOnTouchListener(ToastUtil.touchListener);
        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss(), so the handler sees a dialog that is still
                // showing; a handler that opens another dialog from here does so while this one is
                // being closed.
                dataCallback.onData("male");
                dialog.dismiss();
            }
        });
        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("female");
                dialog.dismiss();
            }
        });

        // Width is AppState.screenWidth minus one dialog_margin on each side, truncated to int.
        // For example, 1080 - 2 * 24.5 = 1031.0 gives 1031 px. The same formula is repeated in
        // most methods below, so a change to the margin rule belongs in all of them.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        // Only gravity and width are changed; height is left to the layout and theme, and the
        // dialog is returned without being shown.
        return dialog;
    }


    //大图片弹窗
    public static Dialog showBigImageDialog(Context context, String url){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_big_image,null);
        dialog.setContentView(view);

        ImageView imageView = view.findViewById(R.id.image);
        // Glide loads the image asynchronously, so the dialog can appear before the picture does;
        // url is passed through unchanged, with no local-file check as in
        // showLocalOrUrlImageDialog.
        Glide.with(context).load(url).into(imageView);
        // The whole image acts as the close control; a tap anywhere on it dismisses the dialog,
        // and nothing is reported to the caller.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Sized exactly to AppState.screenWidth by AppState.screenHeight, with no margin subtracted,
        // unlike the option dialogs.
        dialog.getWindow().getAttributes().width = AppState.screenWidth;
        // Both dimensions come from AppState, so if screenHeight has not been set yet the window
        // gets whatever value that field holds.
        dialog.getWindow().getAttributes().height = AppState.screenHeight;
        return dialog;
    }


    //删除菜单
    public static Dialog showDeleteMoreDialog(Context context, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_more,null);
        dialog.setContentView(view);

        // Single-action menu: the only row reports "delete", which the caller must match exactly.
        LinearLayout deleteLayout = view.findViewById(R.id.ll_delete);
        deleteLayout.setOnTouchListener(ToastUtil.touchListener);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("delete");
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }


    //论坛举报类型
    public static Dialog showForumReportDialog(Context context, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_forum_report,null);
        dialog.setContentView(view);
        // Each findViewById result is used directly, so every one of these six ids must exist in
        // dialog_forum_report or the factory throws when it is built.
        view.findViewById(R.id.seqing_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog reports the row's Chinese category label itself as data, not a short
                // English key like the other factories, so a caller storing or comparing the value
                // must use these exact strings.
                dataCallback.onData("色情淫秽");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.zhengzhi_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onData("政治有害");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.guanggao_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onData("广告");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.qinquan_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onData("侵权");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.saorao_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onData("骚扰辱骂");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.qita_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onData("其他");
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }

    //论坛发帖类型
    public static OptionDialog showForumTypeDialog(Context context, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_forum_type,null);
        dialog.setContentView(view);
        // The two rows report "topic" and "circle"; the caller chooses what to create from that
        // key.
        LinearLayout btn_topic = view.findViewById(R.id.btn_topic);
        LinearLayout btn_circle = view.findViewById(R.id.btn_circle);
        btn_topic.setOnTouchListener(ToastUtil.touchListener);
        btn_circle.setOnTouchListener(ToastUtil.touchListener);
        btn_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("topic");
                dialog.dismiss();
            }
        });
        btn_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("circle");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }


    //交友设置
    public static OptionDialog showMateSettingDialog(Context context, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mate_setting,null);
        dialog.setContentView(view);
        // Only one action is wired here, reporting "logout".
        TextView btn_logout = view.findViewById(R.id.btn_logout);
        btn_logout.setOnTouchListener(ToastUtil.touchListener);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("logout");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }

    /**
     * Same wiring as showDeleteMoreDialog, but it inflates dialog_consult_more; both report
     * "delete", so a caller sharing one callback between them cannot tell which dialog fired.
     */
    public static Dialog showConsultMoreDialog(Context context, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_consult_more,null);
        dialog.setContentView(view);
        LinearLayout deleteLayout = view.findViewById(R.id.ll_delete);
        deleteLayout.setOnTouchListener(ToastUtil.touchListener);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("delete");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }

    //本地文件存在时加载本地图片，否则加载网络原图
    public static Dialog showLocalOrUrlImageDialog(Context context, String url){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_big_image,null);
        dialog.setContentView(view);

        ImageView imageView = view.findViewById(R.id.image);
        // url is first treated as a local file path; for example "/sdcard/a.jpg" that exists is
        // loaded through ImageFiles.getImageUri, while an http address, which never exists as a
        // File, falls through to ImageUrls.originUrl.
        File file = new File(url);
        if (!file.exists()){
            // No file at that path, so the image is loaded from the address that
            // ImageUrls.originUrl builds from url.
            Glide.with(context).load(ImageUrls.originUrl(url)).into(imageView);
        }else {
            // The file exists, so the image is loaded from the Uri that ImageFiles.getImageUri
            // returns for that path.
            Glide.with(context).load(ImageFiles.getImageUri(context, url)).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = AppState.screenWidth;
        dialog.getWindow().getAttributes().height = AppState.screenHeight;
        return dialog;
    }


    //说明弹窗
    public static Dialog showDescriptionDialog(Context context, String title, String description){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_description,null);
        dialog.setContentView(view);
        TextView knowButton = view.findViewById(R.id.btn_know);
        TextView descText = view.findViewById(R.id.tv_description);
        TextView titleText = view.findViewById(R.id.tv_title);
        // Text is set before the emptiness checks, so an empty or null title still reaches setText
        // and is then hidden with GONE, which also removes the space it would take.
        titleText.setText(title);
        descText.setText(description);
        // Each of title and description is hidden on its own, so a dialog given only a description
        // shows just that text and the button.
        if(StringUtils.isEmpty(title)){
            titleText. setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(description)){
            descText.setVisibility(View.GONE);
        }
        knowButton.setOnTouchListener(ToastUtil.touchListener);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }


    /**
     * Same layout and hiding rules as showDescriptionDialog, with a callback added when the button
     * is pressed.
     */
    public static Dialog showDescriptionWithCallbackDialog(Context context, String title, String description, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_description,null);
        dialog.setContentView(view);
        TextView knowButton = view.findViewById(R.id.btn_know);
        TextView descText = view.findViewById(R.id.tv_description);
        TextView titleText = view.findViewById(R.id.tv_title);
        titleText.setText(title);
        descText.setText(description);
        if(StringUtils.isEmpty(title)){
            titleText. setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(description)){
            descText.setVisibility(View.GONE);
        }
        knowButton.setOnTouchListener(ToastUtil.touchListener);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the dialog is dismissed before the callback runs, the reverse of the other
                // listeners in this class, so the handler runs after dismiss() has been called.
                dialog.dismiss();
                // The payload is always an empty string; the call itself is the signal that the
                // user confirmed.
                dataCallback.onData("");
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }


    //贴子更多
    public static Dialog showPostMoreDialog(Context context, PostManageLevel manageLevel, int topState, boolean isCollected, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_post_more,null);
        dialog.setContentView(view);

        LinearLayout deleteLayout = view.findViewById(R.id.delete_wrap);
        LinearLayout reportLayout = view.findViewById(R.id.report_wrap);
        LinearLayout collectLayout = view.findViewById(R.id.collect_wrap);
        LinearLayout shareLayout = view.findViewById(R.id.share_wrap);
        LinearLayout recLayout = view.findViewById(R.id.recommend_wrap);
        LinearLayout topLayout = view.findViewById(R.id.top_wrap);

        // Rows are switched to VISIBLE only when the matching permission field equals 1; any other
        // value leaves the row with the visibility its layout gives it.
        if(manageLevel.getDelete() == 1){
            deleteLayout.setVisibility(View.VISIBLE);
        }
        // The recommend row is controlled by getDown(), and pressing it reports "rec".
        if(manageLevel.getDown() == 1){
            recLayout.setVisibility(View.VISIBLE);
        }
        if(manageLevel.getTop() == 1){
            topLayout.setVisibility(View.VISIBLE);
        }

        TextView collectText = view.findViewById(R.id.txt_collect);
        TextView topText = view.findViewById(R.id.txt_top);
        // The label reflects the current state, but the key reported is always "collect", so the
        // caller must flip the state itself using what it already knows.
        if(isCollected){
            collectText.setText("取消收藏");
        }else{
            collectText.setText("收藏");
        }
        // topState 1 shows the cancel label and any other value shows the set label; either way
        // the row reports "top".
        if(topState == 1){
            topText.setText("取消置顶");
        } else{
            topText.setText("置顶");
        }

        // The touch listener goes on five rows; the share row gets only its click listener.
        deleteLayout.setOnTouchListener(ToastUtil.touchListener);
        reportLayout.setOnTouchListener(ToastUtil.touchListener);
        collectLayout.setOnTouchListener(ToastUtil.touchListener);
        recLayout.setOnTouchListener(ToastUtil.touchListener);
        topLayout.setOnTouchListener(ToastUtil.touchListener);

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("delete");
                dialog.dismiss();
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("report");
                dialog.dismiss();
            }
        });
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("collect");
                dialog.dismiss();
            }
        });
        // Share is wired regardless of permissions, so it reports "share" whenever the layout
        // shows it.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("share");
                dialog.dismiss();
            }
        });
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("top");
                dialog.dismiss();
            }
        });
        recLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("rec");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }

    //个人资料更多
    public static Dialog showProfileMoreDialog(Context context, boolean isManager, int blackState, DataCallback dataCallback){
        // Profile menu: black-list, report and share rows reporting "black", "report" and "share".
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_profile_more,null);
        dialog.setContentView(view);

        LinearLayout blackLayout = view.findViewById(R.id.black_wrap);
        LinearLayout reportLayout = view.findViewById(R.id.report_wrap);
        LinearLayout shareLayout = view.findViewById(R.id.share_wrap);

        TextView blackText = view.findViewById(R.id.txt_black);
        // blackState 1 means the profile is already black-listed and shows the remove label; every
        // other value shows the add label, and both report "black".
        if(blackState == 1){
            blackText.setText("取消黑名单");
        } else{
            blackText.setText("加入黑名单");
        }

        blackLayout.setOnTouchListener(ToastUtil.touchListener);
        reportLayout.setOnTouchListener(ToastUtil.touchListener);

        // For a manager the black-list and report rows and the two views view_1 and view_2 are
        // hidden, leaving the share row as the visible action; their click listeners are still
        // attached but cannot be reached while hidden.
        if(isManager){
            blackLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            view.findViewById(R.id.view_1).setVisibility(View.GONE);
            view.findViewById(R.id.view_2).setVisibility(View.GONE);
        }

        blackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("black");
                dialog.dismiss();
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("report");
                dialog.dismiss();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("share");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }


    //单项目更多
    public static Dialog showOneItemMoreDialog(Context context, String item, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_one_item_more,null);
        dialog.setContentView(view);
        LinearLayout itemWrap = view.findViewById(R.id.item_wrap);
        TextView itemText = view.findViewById(R.id.tv_item);
        // The caller supplies the single row's label, so one layout serves any one-action menu.
        itemText.setText(item);
        itemWrap.setOnTouchListener(ToastUtil.touchListener);
        itemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is reported, so the caller knows the meaning from which
                // dialog it opened, not from the payload.
                dataCallback.onData("");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }


    //评论回复更多
    public static Dialog showReplyMoreDialog(Context context, boolean canReport, boolean canDelete, DataCallback dataCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reply_more,null);
        dialog.setContentView(view);
        LinearLayout deleteLayout = view.findViewById(R.id.delete_wrap);
        LinearLayout reportLayout = view.findViewById(R.id.report_wrap);
        LinearLayout replyLayout = view.findViewById(R.id.reply_wrap);

        // Delete and report appear only when their flags are true, while reply is made visible in
        // every case.
        if(canDelete){
            deleteLayout.setVisibility(View.VISIBLE);
        }
        replyLayout.setVisibility(View.VISIBLE);
        if(canReport){
            reportLayout.setVisibility(View.VISIBLE);
        }

        deleteLayout.setOnTouchListener(ToastUtil.touchListener);
        reportLayout.setOnTouchListener(ToastUtil.touchListener);
        replyLayout.setOnTouchListener(ToastUtil.touchListener);

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("delete");
                dialog.dismiss();
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("report");
                dialog.dismiss();
            }
        });
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("reply");
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }

    //打分
    public static Dialog showCompanyScoreDialog(Context context, DataCallback dataCallback){
        // Rating picker with five rows reporting "1" to "5" as strings; a caller needing a number
        // must parse the value.
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_company_score,null);
        dialog.setContentView(view);

        LinearLayout one_wrap = view.findViewById(R.id.one_wrap);
        LinearLayout two_wrap = view.findViewById(R.id.two_wrap);
        LinearLayout three_wrap = view.findViewById(R.id.three_wrap);
        LinearLayout four_wrap = view.findViewById(R.id.four_wrap);
        LinearLayout five_wrap = view.findViewById(R.id.five_wrap);

        one_wrap.setOnTouchListener(ToastUtil.touchListener);
        two_wrap.setOnTouchListener(ToastUtil.touchListener);
        three_wrap.setOnTouchListener(ToastUtil.touchListener);
        four_wrap.setOnTouchListener(ToastUtil.touchListener);
        five_wrap.setOnTouchListener(ToastUtil.touchListener);

        one_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, the first row reports "1" and the fifth reports "5"; the payload is
                // the digit text itself.
                dataCallback.onData("1");
                dialog.dismiss();
            }
        });
        two_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("2");
                dialog.dismiss();
            }
        });
        three_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("3");
                dialog.dismiss();
            }
        });
        four_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("4");
                dialog.dismiss();
            }
        });
        five_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onData("5");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        return dialog;
    }

    /**
     * Search-type picker that reports three values through ResultCallback: a type key, a short
     * label and a hint text for the search input.
     */
    public static Dialog showComplainSearchTypeDialog(Context context, ResultCallback resultCallback){
        final OptionDialog dialog = new OptionDialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_complain_search_type,null);
        dialog.setContentView(view);

        // The local names differ from the ids: douyin holds the telphone_wrap row and weixin holds
        // the weixin_wrap row, and the listeners below are attached by these local names.
        LinearLayout company = view.findViewById(R.id.company_wrap);
        LinearLayout douyin  = view.findViewById(R.id.telphone_wrap);
        LinearLayout weixin = view.findViewById(R.id.weixin_wrap);

        company.setOnTouchListener(ToastUtil.touchListener);
        douyin.setOnTouchListener(ToastUtil.touchListener);
        weixin.setOnTouchListener(ToastUtil.touchListener);

        company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The company_wrap row reports the key "company" with its label and input hint.
                resultCallback.onResult("company", "公司名", "请输入公司名称关键字");
                dialog.dismiss();
            }
        });
        douyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The telphone_wrap row, held in douyin, reports the key "weixin" together with
                // the phone or WeChat label and hint.
                resultCallback.onResult("weixin", "手微号","请输入完整手机或微信号");
                dialog.dismiss();
            }
        });

        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The weixin_wrap row, held in weixin, reports the key "douyin" together with the
                // Kuaishou or Douyin label and hint.
                resultCallback.onResult("douyin", "快抖号", "请输入完整快手或抖音号");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int)(AppState.screenWidth - context.getResources().getDimension(R.dimen.dialog_margin)*2);
        // Same centred, margin-reduced width as the other option dialogs, and returned unshown for
        // the caller to display.
        return dialog;
    }
}
