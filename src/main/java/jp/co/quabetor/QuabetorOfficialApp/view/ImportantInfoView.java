/*
 * A vertical list rebuilt from ImportantInfoData on every setData call. Each item gets a bold
 * title and an optional body. When the item has a URL, its title turns blue and clickable and
 * reports that URL to the event listener. The whole view is gone while there are no items.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.info.ImportantInfoData;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * The list of important notices; a notice with a link opens it through the listener. Hidden while
 * there is none.
 */
public class ImportantInfoView extends LinearLayout {

    public interface EventListener {
        void onLinkClick(String url);
    }

    private EventListener eventListener;

    public ImportantInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** withBody false shows the titles only. */
    public void setData(ImportantInfoData data, boolean withBody) {
        // Clearing first makes setData replace the list rather than append to it, so calling it
        // twice still shows each item once.
        removeAllViews();
        for (final ImportantInfoData.Item item : data.items) {
            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            addView(title);
            if (withBody && StringUtils.isNotEmpty(item.body)) {
                TextView body = new TextView(getContext());
                body.setText(item.body);
                addView(body);
            }
            if (StringUtils.isNotEmpty(item.url)) {
                title.setTextColor(getResources().getColor(R.color.status_safe_blue));
                // The listener is read at click time, so one set after setData still gets the
                // clicks. With no listener set, a click does nothing.
                title.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onLinkClick(item.url);
                    }
                });
            }
        }
        // Example: an empty items list gives GONE, so the view takes no space in its parent.
        setVisibility(data.items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
