// Stand-in for ShareSDK's OnekeyShare (outside code, not available here). No platform, no
// network: show puts up a plain AlertDialog with the title, the text and the url it was given.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

    private String title;
    private String text;
    private String url;
    private String imageUrl;

    /** There is no platform to authorize with: nothing to do. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text + "\n" + url)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
