/*
 * Makes a span of text clickable; a tap opens its url in WebCommonActivity with an empty web_title
 * extra.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evtavia.mobile.activity.common.WebCommonActivity;

/**
 * A clickable text span that opens its page in WebCommonActivity.
 */
public class LinkSpan extends ClickableSpan {

    public String url;
    public Context context;

    public LinkSpan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // The context stored at construction is the one that starts the page.
        context.startActivity(new Intent(context, WebCommonActivity.class).putExtra("web_title", "").putExtra("web_url", url));
    }
}
