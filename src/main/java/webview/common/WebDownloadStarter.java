/*
 * Hands a web download URL to whatever activity handles ACTION_VIEW for it, only when the URL is
 * non-empty and the context is an Activity; otherwise the download is silently ignored.
 */
package webview.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.ic.webkit.DownloadListener2;

public class WebDownloadStarter implements DownloadListener2 {
    private Context context;

    public WebDownloadStarter(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (!TextUtils.isEmpty(url)) {
            if (this.context instanceof Activity) {
                intent.setData(Uri.parse(url));

                try {
                    // A failed start, such as no app handling the URL, is printed and otherwise
                    // dropped.
                    this.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
