/*
 * A full-screen share popup that fills a poster section for a product, a forum post or a user and
 * turns the poster into an image to share or save. Each show method makes its own section visible,
 * fills it from the bean, and sets the QR image to a code for a link carrying a type number and an
 * id. No show method hides another section, and the last call decides the QR code. A click on a
 * share button renders contentLayout into a bitmap, saves it through FileUtils and keeps the
 * returned string in imageData. It then hands off to ShareHelper or FileOpener and dismisses the
 * popup. The constructor's context must be an Activity.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.common.ShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import app.common.FileOpener;
import app.util.FileUtils;
import app.util.ImageUrls;
import app.util.QrCodeUtils;
import app.util.StringUtils;
import app.util.DateUtils2;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.image.ForumImageView;
import com.evtavia.mobile.view.price.MemberPriceLargeView;

public class SharePosterPopup extends PopupWindow implements View.OnClickListener {

    public Context context;
    public ShareHelper shareHelper;

    public ImageView qrCode;
    public LinearLayout productLayout;
    public LinearLayout postLayout;
    public LinearLayout petLayout;
    public RelativeLayout profileLayout;
    public LinearLayout catteryLayout;
    public ImageView closeButton;
    public ImageView productImage;
    public TextView productName;
    public MemberPriceLargeView memberPriceView;
    public TextView sellNum;

    public ImageView postAvatar;
    public TextView postNickname;
    public TextView postTime;
    public TextView postCity;
    public TextView topicName;
    public TextView postTitle;
    public TextView postContent;
    public ForumImageView postImage;

    public ImageView petCover;
    public TextView senderSay;
    public TextView senderAddress;
    public TextView adoptDesc;
    public TextView shop;

    public ImageView profileAvatar;
    public TextView nickname;
    public ImageView memberVip;
    public TextView userLevel;
    public ImageView genderIcon;
    public TextView profileCity;
    public TextView signature;
    public TextView experience;
    public View experienceView;

    public ImageView catteryBanner;
    public TextView breederName;
    public TextView breederSpecies;
    public TextView breederCity;
    public TextView breederDesc;

    public LinearLayout contentLayout;

    public TextView bottomLine1;
    public TextView bottomLine2;
    public LinearLayout qqLayout;
    public LinearLayout copyLinkLayout;

    /**
     * Every share or download click sets this to what FileUtils.saveBitmap returned for the
     * captured poster, and the download branch passes it to FileOpener.openFile.
     */
    public String imageData;

    public SharePosterPopup(Context context) {
        super(context);
        this.context = context;
        // Because of this cast, construction throws ClassCastException for any context that is not
        // an Activity, such as an application context.
        shareHelper = new ShareHelper((Activity) this.context);

        // The view is inflated with no parent, so the MATCH_PARENT width and height set below
        // decide the popup's size, and the null background drawable gives the window no background
        // of its own.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(null);
        initViews(view);
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.iv_guanbi);
        qrCode = view.findViewById(R.id.iv_qr);
        contentLayout = view.findViewById(R.id.ll_content);


        // Only the close button and the four share targets get this listener, and onClick
        // dispatches on their ids.
        closeButton.setOnClickListener(this);
        view.findViewById(R.id.ll_weixin).setOnClickListener(this);
        view.findViewById(R.id.ll_pyq).setOnClickListener(this);
        view.findViewById(R.id.ll_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_download).setOnClickListener(this);

        productImage = view.findViewById(R.id.iv_product);
        productName = view.findViewById(R.id.tv_product_name);
        memberPriceView = view.findViewById(R.id.mp_price);
        sellNum = view.findViewById(R.id.tv_sell_num);
        productLayout = view.findViewById(R.id.ll_product);

        postLayout = view.findViewById(R.id.ll_post);
        postAvatar = view.findViewById(R.id.iv_post_avatar);
        postNickname = view.findViewById(R.id.tv_post_nickname);
        postTime = view.findViewById(R.id.tv_post_time);
        postCity = view.findViewById(R.id.tv_post_city);
        topicName = view.findViewById(R.id.tv_topic_name);
        postTitle = view.findViewById(R.id.tv_post_title);
        postContent = view.findViewById(R.id.tv_post_content);
        postImage = view.findViewById(R.id.view_post_image);

        petLayout = view.findViewById(R.id.ll_pet);
        petCover = view.findViewById(R.id.iv_pet_cover);
        senderSay = view.findViewById(R.id.tv_sender_say);
        senderAddress = view.findViewById(R.id.tv_sender_address);
        adoptDesc = view.findViewById(R.id.tv_adopt_des);
        shop = view.findViewById(R.id.tv_shop);

        profileLayout = view.findViewById(R.id.rl_profile);
        profileAvatar = view.findViewById(R.id.iv_profile_avatar);
        nickname = view.findViewById(R.id.tv_nickname);
        memberVip = view.findViewById(R.id.iv_member_vip);
        userLevel = view.findViewById(R.id.tv_user_level);
        genderIcon = view.findViewById(R.id.iv_gender);
        profileCity = view.findViewById(R.id.tv_profile_city);
        experience = view.findViewById(R.id.tv_experience);
        experienceView = view.findViewById(R.id.view_experience);
        signature = view.findViewById(R.id.tv_signature);

        catteryLayout = view.findViewById(R.id.ll_cattery);
        catteryBanner = view.findViewById(R.id.iv_cattery_banner);
        breederName = view.findViewById(R.id.tv_breeder_name);
        breederSpecies = view.findViewById(R.id.tv_breeder_species);
        breederCity = view.findViewById(R.id.tv_breeder_city);
        breederDesc = view.findViewById(R.id.tv_breeder_des);

        bottomLine1 = view.findViewById(R.id.tv_bottom_line_1);
        bottomLine2 = view.findViewById(R.id.tv_bottom_line_2);

        qqLayout = view.findViewById(R.id.ll_qq);
        copyLinkLayout = view.findViewById(R.id.ll_copy_link);
    }

    public void showProduct(ProductInfo product) {
        productLayout.setVisibility(View.VISIBLE);
        ToastUtil.setAspectRatio(context,productImage,1,1.0);
        Glide.with(context).load(ImageUrls.plainUrl(product.getCover_image())).into(productImage);
        productName.setText(product.getName());
        sellNum.setText("已售 " + product.getSell_num());
        memberPriceView.bindPrice(product.getPrice(), product.getPrice_member());
        // The QR link uses type 1 and the product pid and is drawn at 300 by 300, so for pid 42
        // the link ends with &type=1&id=42. Posts use type 2 and users type 4, both drawn at 200
        // by 200.
        Bitmap bitmap = QrCodeUtils.createQrCode("https://a.app.qq.com/o/simple.jsp?pkgname=YOUR_APP_PACKAGE" +
                "&type=" + 1 + "&id=" + product.getPid(), 300, 300);
        qrCode.setImageBitmap(bitmap);
    }

    public void showPost(ForumPost post) {
        postLayout.setVisibility(View.VISIBLE);
        // Expects post.getAuthor_info() to be non-null, since it is dereferenced directly here and
        // in the next lines.
        Glide.with(context).load(ImageUrls.thumbUrl(post.getAuthor_info().getAvatar_url())).into(postAvatar);
        postNickname.setText(post.getAuthor_info().getNickname());
        postTime.setText(DateUtils2.formatTime(post.getCreated_time()));
        // The city text is set only when it is non-empty, so an empty city leaves whatever text
        // tv_post_city already shows.
        if(!StringUtils.isEmpty(post.getAuthor_info().getCity_name())){
            postCity.setText(post.getAuthor_info().getCity_name());
        }
        topicName.setText(post.getTopic_name());
        postTitle.setText(post.getTitle());
        postContent.setText(post.getContent());
        // The image view is shown only when there is at least one file, and getFile_list() must be
        // non-null because size() is called on it.
        if (post.getFile_list().size() > 0) {
            postImage.setVisibility(View.VISIBLE);
            postImage.setData(post.getFile_list());
        } else {
            postImage.setVisibility(View.GONE);
        }
        Bitmap bitmap = QrCodeUtils.createQrCode("https://a.app.qq.com/o/simple.jsp?pkgname=YOUR_APP_PACKAGE" +
                "&type=" + 2 + "&id=" + post.getPid(), 200, 200);
        qrCode.setImageBitmap(bitmap);
    }

    public void showUser(UserInfo user) {
        profileLayout.setVisibility(View.VISIBLE);
        // Only role type 1 shows the VIP badge, and every other value hides it.
        if(user.getCustomer_role_type() == 1){
            memberVip.setVisibility(View.VISIBLE);
        } else {
            memberVip.setVisibility(View.GONE);
        }

        // An empty signature leaves the text tv_signature already has.
        if (!StringUtils.isEmpty(user.getSignature())) {
            signature.setText(user.getSignature());
        }
        // Gender 1 picks the male icon, and any other value, 0 included, picks the female icon.
        if (user.getGender() == 1) {
            genderIcon.setImageResource(R.drawable.icon_male);
        } else {
            genderIcon.setImageResource(R.drawable.icon_female);
        }
        // Unlike showPost, an empty city here falls back to the text 位置未知 instead of leaving the
        // view unchanged.
        if(!StringUtils.isEmpty(user.getCity_name())){
            profileCity.setText(user.getCity_name());
        } else {
            profileCity.setText("位置未知");
        }
        Glide.with(context).load(ImageUrls.thumbUrl(user.getAvatar_url())).into(profileAvatar);
        nickname.setText(user.getNickname());

        Bitmap bitmap = QrCodeUtils.createQrCode("https://a.app.qq.com/o/simple.jsp?pkgname=YOUR_APP_PACKAGE" +
                "&type=" + 4 + "&id=" + user.getUid(), 200, 200);
        qrCode.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        // Each share branch captures contentLayout and saves it before calling dismiss(), while
        // the poster is still on screen.
        switch (view.getId()) {
            case R.id.iv_guanbi:
                dismiss();
                break;
            case R.id.ll_weixin:
                imageData = FileUtils.saveBitmap(captureView(contentLayout));
                // WXSceneSession sends to a WeChat chat, while the ll_pyq branch below passes
                // WXSceneTimeline for Moments.
                shareHelper.share(SendMessageToWX.Req.WXSceneSession);
                dismiss();
                break;
            case R.id.ll_pyq:
                imageData = FileUtils.saveBitmap(captureView(contentLayout));
                shareHelper.share(SendMessageToWX.Req.WXSceneTimeline);
                dismiss();
                break;
            case R.id.ll_qq:
                imageData = FileUtils.saveBitmap(captureView(contentLayout));
                dismiss();
                break;
            case R.id.ll_download:
                imageData = FileUtils.saveBitmap(captureView(contentLayout));
                // The saved image is opened first, and the toast 保存成功 (saved successfully) is
                // shown before the popup is dismissed.
                FileOpener.openFile(context, imageData);
                ToastUtil.showToast(context, "保存成功");
                dismiss();
                break;
            default:
                break;
        }
    }

    // 将视图内容绘制成位图
    private Bitmap captureView(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out, because
        // a zero width or height makes Bitmap.createBitmap throw IllegalArgumentException. RGB_565
        // has no alpha and uses 2 bytes per pixel, so a 1080 by 1920 poster takes 4,147,200 bytes.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        // draw() renders the view and all its visible children onto the canvas, so the bitmap
        // holds every poster section shown at that moment.
        view.draw(c);
        return b;
    }
}
