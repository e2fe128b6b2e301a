/*
 * Adapts the WebSettings2 interface onto a v5 WebSettings instance by forwarding each setter and
 * getter to it. When the wrapped settings object is null, every setter does nothing and
 * getUserAgentString returns an empty string, so calls on a wrapper built with null are simply
 * ignored. The two enum-taking setters translate between the WebSettings2 enums and the v5 ones
 * case by case.
 */
package com.vivo.ic.multiwebview.multi.adapter;

import android.os.Build;

import com.vivo.ic.webkit.WebSettings2;
import com.vivo.v5.webkit.WebSettings;

public class SettingsWrapper extends WebSettings2 {

	/**
	 * May be null; each method checks it before use.
	 */
	WebSettings webSettings = null;

	public SettingsWrapper(WebSettings webSettings) {
		this.webSettings = webSettings;
	}

	@Override
	public void setSupportZoom(boolean support) {
		if (webSettings != null) {
			webSettings.setSupportZoom(support);
		}
	}

	@Override
	public String getUserAgentString() {
		if (webSettings != null) {
			return webSettings.getUserAgentString();
		}
		return "";
	}

	@Override
	public void setAllowFileAccess(boolean flag) {
		if (webSettings != null) {
			webSettings.setAllowFileAccess(flag);
		}
	}

	@Override
	public void setBuiltInZoomControls(boolean flag) {
		if (webSettings != null) {
			webSettings.setBuiltInZoomControls(flag);
		}
	}

	/**
	 * The value is handed to the v5 setCacheMode unchanged, with no range check here.
	 */
	@Override
	public void setCacheMode(int textZoom) {
		if (webSettings != null) {
			webSettings.setCacheMode(textZoom);
		}
	}

	@Override
	public void setDatabaseEnabled(boolean flag) {
		if (webSettings != null) {
			webSettings.setDatabaseEnabled(flag);
		}
	}

	@Override
	public void setDomStorageEnabled(boolean b) {
		if (webSettings != null) {
			webSettings.setDomStorageEnabled(b);
		}
	}

	@Override
	public void setGeolocationEnabled(boolean use) {
		if (webSettings != null) {
			webSettings.setGeolocationEnabled(use);
		}
	}

	@Override
	public void setJavaScriptEnabled(boolean b) {
		if (webSettings != null) {
			webSettings.setJavaScriptEnabled(b);
		}
	}

	@Override
	public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {
		if (webSettings != null) {
			// A null algorithm is treated as NORMAL rather than passed on, so the switch below
			// never sees null, which would otherwise throw NullPointerException.
			if (layoutAlgorithm == null) {
				layoutAlgorithm = LayoutAlgorithm.NORMAL;
			}
			switch (layoutAlgorithm) {
			case NORMAL:
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				break;
			case NARROW_COLUMNS:
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				break;
			case SINGLE_COLUMN:
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				break;
			// TEXT_AUTOSIZING is applied only on KitKat (API 19) or later; on older releases
			// nothing is set and the previous algorithm stays in effect.
			case TEXT_AUTOSIZING:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			}
		}
	}

	@Override
	public void setLoadWithOverviewMode(boolean b) {
		if (webSettings != null) {
			webSettings.setLoadWithOverviewMode(b);
		}
	}

	@Override
	public void setSavePassword(boolean b) {
		if (webSettings != null) {
			webSettings.setSavePassword(b);
		}
	}

	@Override
	public void setTextSize(TextSize textSize) {
		if (webSettings != null) {
			// The same null rule as setLayoutAlgorithm applies: null becomes NORMAL before the
			// switch.
			if (textSize == null) {
				textSize = TextSize.NORMAL;
			}
			switch (textSize) {
			case LARGEST:
				webSettings.setTextSize(WebSettings.TextSize.LARGEST);
				break;
			case LARGER:
				webSettings.setTextSize(WebSettings.TextSize.LARGER);
				break;
			case NORMAL:
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case SMALLER:
				webSettings.setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case SMALLEST:
				webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
			}
		}
	}

	@Override
	public void setUseWideViewPort(boolean b) {
		if (webSettings != null) {
			webSettings.setUseWideViewPort(b);
		}
	}

	@Override
	public void setUserAgentString(String ua) {
		if (webSettings != null) {
			webSettings.setUserAgentString(ua);
		}
	}
}
