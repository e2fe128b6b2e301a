/*
 * read builds one html string: an h3 heading with the html-escaped title when the title is
 * non-empty, then the whole raw resource decoded as UTF-8. A title containing FindEarphone selects
 * location_terms, and any other title, including null, selects privacy_terms. Any failure while
 * opening or reading is logged and not thrown, so the caller gets the heading alone or an empty
 * string.
 */
package terms;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.resources2.MiscRes;
import app.util2.TwsLog;

/**
 * The text of the privacy terms pages, as html: the terms' title as a heading over the terms
 * that ship with the app, the find screens' location terms under the find title, else the
 * general terms. Reads a resource: call it off the main thread.
 */
public final class TermsReader {
    private static final String TAG = "TermsReader";

    private TermsReader() {
    }

    public static String read(Context context, String title) {
        StringBuilder html = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            html.append("<h3>").append(TextUtils.htmlEncode(title)).append("</h3>");
        }
        try (InputStream in = context.getResources().openRawResource(
                title != null && title.contains("FindEarphone") ? MiscRes.location_terms : MiscRes.privacy_terms)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The resource body is appended unescaped, so it is taken as markup.
            html.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "read terms failed", e);
        }
        return html.toString();
    }
}
