/*
 * These tests check how FeedbackActivity handles page events by calling its WebViewClient
 * callbacks directly with a hand-made request and error, instead of loading real pages. The Before
 * method opens the activity through its intent and stores the activity, its inner WebView and that
 * view's client in fields, so each test starts from a freshly built screen. Each test then checks
 * loading and error visibility, window system UI flags, the return value of
 * shouldOverrideUrlLoading, the last URL the web view loaded, or the cookies CookieManager holds.
 */
package com.vivo.tws.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vivo.ic.multiwebview.CommonWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.Map;

import app.resources2.ViewIds;

/**
 * The feedback / FAQ page as the home screen's help button opens it: its intent reaches the
 * activity, which loads the FAQ page into the system web view through CommonWebView, and the
 * page's loads, errors and bridge calls come back through HtmlWebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * The URL the activity is expected to load first; tests also pass it as the page URL in client
     * callbacks and return it from the fake request's getUrl.
     */
    private static final String FAQ_URL = "https://faq.example/faqstatic/index.html?appCode=tws";

    private FeedbackActivity activity;
    private WebView webView;
    /**
     * The client the activity installed on its web view; calling it by hand plays the part of the
     * web view reporting page events.
     */
    private WebViewClient client;

    @Before
    public void openFromItsIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.vivo.tws.FEEDBACK", Uri.parse("tws://feedback"));
        // Resolving through the package manager proves that the manifest's filter matches the
        // FEEDBACK action with the tws scheme; if nothing matches, info is null and the next line
        // throws.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(FeedbackActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(context, info.activityInfo.name);
        activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        CommonWebView commonWebView = activity.findViewById(ViewIds.webview);
        webView = (WebView) commonWebView.getWebView();
        // Robolectric's shadow keeps the client most recently passed to setWebViewClient, which is
        // the one this test drives.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsTheFaqPageIntoTheWebView() {
        assertEquals(FAQ_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadingShowsUntilThePageIsLoaded() {
        View loading = activity.findViewById(ViewIds.loading);
        // onPageStarted should show the spinner; the following onPageFinished should hide it and
        // leave the error page hidden.
        client.onPageStarted(webView, FAQ_URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, FAQ_URL);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.error_layout).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text measured as drawn, so that it wraps
    public void aMainFrameErrorShowsTheErrorPageAndStaysAfterTheLoadEnds() {
        // The error comes before onPageFinished, so the test also checks that finishing the load
        // does not hide the error page again.
        client.onReceivedError(webView, request(true), error());
        client.onPageFinished(webView, FAQ_URL);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.error_layout).getVisibility());
        // The web view's container becomes INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, ((View) webView.getParent()).getVisibility());
        // its text keeps 24dp from each side of the screen, its lines centred under the picture
        shadowOf(Looper.getMainLooper()).idle();
        // The looper idle above runs the pending layout pass, so the text's left and right edges
        // hold measured positions and are not still zero.
        TextView text = activity.findViewById(ViewIds.error_text);
        // Converts 24dp to pixels; for example, at density 3 the margin is 72 px on each side.
        int margin = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        assertTrue(text.getLeft() >= margin && text.getRight() <= ((View) text.getParent()).getWidth() - margin);
        // The mask keeps only the horizontal bits, so any vertical gravity set with it does not
        // affect the check.
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void aSubresourceErrorLeavesThePageUp() {
        // This request is not for the main frame, so a failed subresource must leave the error
        // layout GONE.
        client.onReceivedError(webView, request(false), error());
        assertEquals(View.GONE, activity.findViewById(ViewIds.error_layout).getVisibility());
    }

    @Test
    public void aBridgeUrlCallsTheBridgeInsteadOfLoading() {
        int before = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The fullscreen layout flag starts clear, so the later check shows that the bridge call
        // set it.
        assertEquals(0, before & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Returning true means the web view does not load this URL; params full:1 asks for
        // fullscreen.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vivobridge://webViewFull?callback=onFull&params={\"full\":1}"));
        int after = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertNotEquals(0, after & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Test
    public void theExitBridgeCallClosesThePageAndAnswersItsCallback() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "vivobridge://exit?callback=onExit&params="));
        assertTrue(activity.isFinishing());
        // The reply to the callback named in the URL is run as a javascript: URL, which makes it
        // the web view's last loaded URL.
        assertEquals("javascript:onExit({\"success\":true,\"msg\":\"\"})", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webLinksLoadInPlaceAndUnknownSchemesAreStopped() {
        // Returning false lets the web view load an https link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://faq.example/faqstatic/answer.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "vivogame://detail?id=1"));
    }

    @Test
    public void theDeviceCookiesGoToTheFaqSiteAndNotToALinkedSite() {
        client.onPageStarted(webView, FAQ_URL, null);
        client.shouldOverrideUrlLoading(webView, "https://faq.example/faqstatic/answer.html");
        assertTrue(CookieManager.getInstance().getCookie("https://faq.example").contains("vvc_model="));
        client.shouldOverrideUrlLoading(webView, "https://other.example/page.html");
        // A null result means CookieManager holds no cookie for that host at all.
        assertNull(CookieManager.getInstance().getCookie("https://other.example"));
    }

    /**
     * Only the URL and isForMainFrame matter to the tests; the other methods return fixed values
     * to complete the interface.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(FAQ_URL);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * A host lookup failure is used as the error for both the main-frame and subresource cases.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
