/*
 * Records a privacy-consent choice for an earbud and its peer, and makes links in consent text
 * clickable. reportData checks the address, calls reportToAbe for it, then asks for the earbud's
 * attributes and, if the JSON response names a usable peer address, reports that one too.
 * reportToAbe writes on a thread-pool worker by inserting ContentValues into a content provider,
 * retrying once with fewer columns when the first insert returns null. gotoWebsite opens a link in
 * another app, and setClickableLinks turns URL spans into colored spans that call an
 * OnLinkClickListener.
 */
package bluetooth2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;

import app.resources2.ColorRes;
import app.util2.TwsLog;
import app.util3.ThreadPool;
import androidx.core.content.ContextCompat;
import com.vivo.vipc.databus.request.Request;
import vipc.RequestSender;
import request.ResponseCallback;

public class PrivacyVivoUtils {

    /**
     * 获取当前时区的显示名称
     */
    private static String getTimeZoneName() {
        // Asks for the short, standard-time (non-daylight) name of the ICU default zone.
        String timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        TwsLog.info("PrivacyVivoUtils", "getCurrentTimeZone, strTz = " + timeZoneName);
        return timeZoneName;
    }

    /**
     * 打开网页链接
     */
    public static void gotoWebsite(Context context, String link) {
        try {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity is null when no installed app handles ACTION_VIEW for this URI; the
            // link is then only logged instead of being started.
            if (intent.resolveActivity(context.getApplicationContext().getPackageManager()) != null) {
                context.startActivity(intent);
            } else{
                TwsLog.debug("PrivacyVivoUtils","gotoVivoWebsite: context.getPackageManager()) == null");
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("PrivacyVivoUtils","gotoVivoWebsite: ", e);
        }
    }

    /**
     * Reports consent for mac and then for its peer earbud; agree and type are passed unchanged to
     * reportToAbe.
     */
    public static void reportData(Context context, int agree, int type, String mac) {
        if (context == null) {
            TwsLog.debug("PrivacyVivoUtils","reportData: context is null");
            return;
        }
        // A null context, an empty mac or the all-zero address string stops the method before
        // anything is reported.
        if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) {
            TwsLog.debug("PrivacyVivoUtils","reportData: mac is unqualified");
            return;
        }
        Context appContext = context.getApplicationContext();
        reportToAbe(appContext, agree, type, mac);
        // Requests get_earbud_attr for this address; the response string is parsed below as
        // EarbudAttr JSON.
        Request url = RequestSender.buildInformationRequest("get_earbud_attr", mac, "");
        RequestSender.sendRequest(url, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        TwsLog.debug("PrivacyVivoUtils","reportData: EarbudAttr is empty");
                        return;
                    }
                    EarbudAttr earbudAttr = new Gson().fromJson(response, EarbudAttr.class);
                    if (earbudAttr == null) {
                        TwsLog.debug("PrivacyVivoUtils","reportData: EarbudAttr is null");
                        return;
                    }
                    String anotherAddress = earbudAttr.getPeer();
                    // The peer is skipped when empty, the all-zero string, or equal to mac, so
                    // this call never reports one address twice.
                    if (TextUtils.isEmpty(anotherAddress) || "00:00:00:00:00:00".equals(anotherAddress)
                            || anotherAddress.equals(mac)) {
                        TwsLog.debug("PrivacyVivoUtils","reportData: anotherAddress is unqualified");
                        return;
                    }
                    reportToAbe(appContext, agree, type, anotherAddress);
                } catch (Exception e) {
                    // A bad response only loses the peer report; the report for mac was already
                    // queued.
                    TwsLog.errorWithThrowable("PrivacyVivoUtils","reportData ==> another ", e);
                }
            }
        });
    }

    /**
     * 上报数据到ABE
     */
    private static void reportToAbe(Context context, int agree, int type, String deviceId) {
        if (context == null) {
            TwsLog.info("PrivacyVivoUtils","reportToABE, context is null");
            return;
        }

        // The insert runs on a pool thread, so this method returns before the write happens and
        // gives no result to its caller.
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String uriString = "content://com.vivo.abe.user.conset.record.provider";
                Uri uri = Uri.parse(uriString);
                ContentValues values = new ContentValues();
                final String CONSENT_VERSION = "20201001";
                values.put("package_name", context.getPackageName());
                values.put("version", CONSENT_VERSION);
                // Only agree equal to 1 adds a timestamp; for any other value the row has no
                // timestamp column.
                if (agree == 1) {
                    values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
                }
                values.put("type", Integer.valueOf(type));
                values.put("timezone", getTimeZoneName());
                values.put("agree", agree);

                try {
                    values.put("state", Integer.valueOf(1));
                    values.put("openid", deviceId);
                    // insert returns the new row's URI or null; a null result leads to exactly one
                    // retry, whose result is only logged.
                    Uri newUri = context.getContentResolver().insert(uri, values);
                    TwsLog.info("PrivacyVivoUtils","reportToABE, insert new value: " + newUri);
                    if (newUri == null){
                        // 插入失败时去掉 state 和 openid 后重新插入
                        values.remove("state");
                        values.remove("openid");
                        Uri oldUri = context.getContentResolver().insert(uri, values);
                        TwsLog.info("PrivacyVivoUtils","reportToABE, insert old value: " + oldUri);
                    }
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("PrivacyVivoUtils","reportToABE exception", e);
                }
            }
        });
    }

    /**
     * 设置文本中链接的点击事件和颜色
     */
    public static void setClickableLinks(final Context context, CharSequence sinkText, TextView textView,
                                         OnLinkClickListener pListener) {
        if (context == null || TextUtils.isEmpty(sinkText) || textView == null) {
            return;
        }
        final Spannable spn = Spannable.Factory.getInstance().newSpannable(sinkText);
        if (spn != null) {
            // Only existing URLSpan ranges become links; text without URLSpans is set unchanged.
            URLSpan[] spans = spn.getSpans(0, spn.length(), URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(spn);
            for (URLSpan urlSpan : spans) {
                // Over each URLSpan's range a ClickableSpan and a ForegroundColorSpan in the app
                // color are added; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so neither span
                // grows when text is inserted at its edges. A click passes the original URLSpan to
                // the listener; with a null listener the links do nothing.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (pListener != null) {
                            pListener.onLinkClick(view, urlSpan);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                    }
                }, spn.getSpanStart(urlSpan), spn.getSpanEnd(urlSpan), 33);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.color_app)),
                        spn.getSpanStart(urlSpan), spn.getSpanEnd(urlSpan), 33);
            }
            // LinkMovementMethod routes touches on the text to the ClickableSpan onClick calls;
            // without it the links would not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ssb);
        }
    }

    /**
     * link is the URLSpan that covered the clicked range, so its getURL gives the target.
     */
    public interface OnLinkClickListener {
        void onLinkClick(View view, URLSpan link);
    }
}
