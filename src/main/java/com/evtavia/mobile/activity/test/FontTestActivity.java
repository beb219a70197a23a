/*
 * Shows a test layout and loads one fixed remote image into its ImageView through Glide.
 */
package com.evtavia.mobile.activity.test;

import android.os.Bundle;
import android.widget.ImageView;

import app.activity.MainActivity2;

import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;

public class FontTestActivity extends MainActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_font);

        ImageView imageView = findViewById(R.id.iv_test);
        String url = "https://image.meizu.com/image/uc/84fc4f400b2a4a81aad8a023a3c3b23az";

        // Glide fetches the image in the background and ties the request to this activity's
        // lifecycle.
        Glide.with(this).load(url).into(imageView);
    }
}
