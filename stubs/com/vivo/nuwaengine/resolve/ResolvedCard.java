/*
 * Stand-in for the Nuwa card engine (com.vivo.nuwaengine), a renderer that cannot be had: a card
 * resolved from its layout. The stand-in renders no layout; its view is a plain text view that
 * shows the card's content.
 */
package com.vivo.nuwaengine.resolve;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class ResolvedCard {
    private final long id;
    private final String layoutPath;
    private final TextView view;
    private final UpdateHelper updateHelper = new UpdateHelper();

    ResolvedCard(long id, String layoutPath, Context context, boolean interceptClickEvent) {
        this.id = id;
        this.layoutPath = layoutPath;
        this.view = new TextView(context);
        this.view.setClickable(interceptClickEvent);
    }

    public View getResolvedView() {
        return view;
    }

    public UpdateHelper getAppletUpdateHelper() {
        return updateHelper;
    }

    public final class UpdateHelper {
        public void applyUpdateForCard(String content) {
            view.setText(content);
        }
    }
}
