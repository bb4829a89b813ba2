// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: opens the web share page instead of the SDK dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

/** Shares a link by opening the web sharer page in a browser. */
public final class ShareDialog {

    private static final String SHARER_URL = "https://www.facebook.com/sharer/sharer.php?u=";

    private ShareDialog() {
    }

    /** The web page can share any content. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /** Starts an ACTION_VIEW intent for the sharer page of the content's link. */
    public static void show(Activity activity, ShareLinkContent content) {
        Uri link = content.getContentUrl();
        String url = SHARER_URL + Uri.encode(link == null ? "" : link.toString());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
