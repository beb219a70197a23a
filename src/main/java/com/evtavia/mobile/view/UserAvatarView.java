/*
 * Shows a round user avatar with an optional role badge over its corner. initViews, run by each
 * constructor, finds the avatar and badge views. setAvatar downloads a user's picture and sizes
 * the badge from the avatar width; setAuthorityRole shows the launcher icon with the staff badge.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import app.util.DensityUtil;
import app.util.ImageUrls;

import com.evtavia.mobile.R;

/**
 * 用户头像
 */

public class UserAvatarView extends RelativeLayout {
    public View rootView;

    public CircleImageView avatarImage;

    public ImageView roleImage;

    public Context context;

    public UserAvatarView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_user_avatar, this);

        avatarImage = (CircleImageView) rootView.findViewById(R.id.user_avatar);
        roleImage = (ImageView) rootView.findViewById(R.id.iv_role);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * width is the avatar size in dp; the badge is a quarter of it, converted to pixels, and its
     * right and bottom margins are a tenth of it, passed to setMargins as raw pixels. For width
     * 42, integer division gives a badge of dpToPx(10) and 4 px margins.
     */
    public void setAvatar(String avatarUrl, int authorRole, int width){
        // If the picture fails to load, Glide shows the default avatar drawable instead.
        Glide.with(this).load(ImageUrls.thumbUrl(avatarUrl))
                .error(R.drawable.ic_default_avatar)
                .into(avatarImage);

        // Role 0 hides the badge; roles 1 and 2 pick their own icons. Any other value shows the
        // badge with the image it already had.
        if (authorRole== 0){
            roleImage.setVisibility(View.GONE);
        }else {
            roleImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (LayoutParams) roleImage.getLayoutParams();
            params.width = DensityUtil.dpToPx(context, width/4);
            params.height = DensityUtil.dpToPx(context, width/4);
            params.setMargins(0,0,width/10,width/10);
            roleImage.setLayoutParams(params);
            if (authorRole==1){
                roleImage.setImageResource(R.drawable.icon_user_type_staff);
            }else if (authorRole==2){
                roleImage.setImageResource(R.drawable.icon_user_type_v);
            }
        }
    }

    /**
     * Sizes the badge the same way as setAvatar, but it always uses the staff icon, and the avatar
     * is the launcher icon rather than a downloaded picture.
     */
    public void setAuthorityRole(int width) {
        Glide.with(this)
                .load(R.drawable.ic_launcher)
                .into(avatarImage);

        RelativeLayout.LayoutParams params = (LayoutParams) roleImage.getLayoutParams();
        params.width = DensityUtil.dpToPx(context, width/4);
        params.height = DensityUtil.dpToPx(context, width/4);
        params.setMargins(0,0,width/10,width/10);
        roleImage.setLayoutParams(params);
        roleImage.setImageResource(R.drawable.icon_user_type_staff);
        roleImage.setVisibility(View.VISIBLE);
    }
}
