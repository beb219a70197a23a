// Stand-in for com.umeng.umlink.UMLinkListener: receives the parameters of a deep link or of an install.
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {

    /** A link was opened: its path and its query parameters. */
    void onLink(String path, HashMap<String, String> params);

    /** Install parameters, and a link Uri that came with the install (Uri.EMPTY if none). */
    void onInstall(HashMap<String, String> params, Uri uri);

    void onError(String error);
}
