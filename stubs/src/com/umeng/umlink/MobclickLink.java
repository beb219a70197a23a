// Stand-in for com.umeng.umlink.MobclickLink (Umeng U-Link SDK): reads a deep link's query parameters itself; there is no install-attribution service, so install queries report none.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {

    /**
     * Hands the listener the link's path ("" if it has none) and its query parameters, e.g.
     * {@code app://open/job?id=7&_scene_=install} gives path "/job" and {id=7, _scene_=install}.
     * A null or non-hierarchical Uri is reported through onError.
     */
    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (listener == null) {
            return;
        }
        if (uri == null) {
            listener.onError("no link uri");
            return;
        }
        if (uri.isOpaque()) {
            listener.onError("link uri is not hierarchical: " + uri);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        String path = uri.getPath();
        listener.onLink(path == null ? "" : path, params);
    }

    /**
     * No attribution service is reachable here, so every install reports empty parameters and no
     * link ({@code Uri.EMPTY}). {@code clipBoardEnabled} has nothing to read from.
     */
    public static void getInstallParams(Context context, boolean clipBoardEnabled, UMLinkListener listener) {
        if (listener != null) {
            listener.onInstall(new HashMap<String, String>(), Uri.EMPTY);
        }
    }
}
