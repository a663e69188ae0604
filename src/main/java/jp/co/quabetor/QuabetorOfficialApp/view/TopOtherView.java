/*
 * The other page: a login button that always calls startLogin, and a name label. Both are wrapped
 * as Items in the views map, keyed by their ids, so setLoginUserName can set them through
 * setValue. The badge image is exposed to callers, and onViewResume keeps it gone while
 * inquiryBadgeHidden is set.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;

/**
 * Other page: the login or logout button, the user's name and the notice badge.
 */
public class TopOtherView extends TopPageView {

    /** A view of the page that takes a value: a drawable id for an image, a text otherwise. */
    public static final class Item {
        final View view;

        Item(View view) {
            this.view = view;
        }

        public void setValue(Object value) {
            // An image view must be given an Integer drawable id, or the cast fails. Any other
            // view is treated as a TextView and gets String.valueOf of the value, so a null value
            // shows as the text "null".
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource((Integer) value);
            } else {
                ((TextView) view).setText(String.valueOf(value));
            }
        }
    }

    public final Map<Integer, Item> views = new HashMap<>();
    /** Hides the badge until the next resume of the top screen. */
    public boolean inquiryBadgeHidden = false;
    private final ImageView badgeImageView;

    public TopOtherView(TopActivity activity) {
        super(activity, R.layout.top_other);
        badgeImageView = (ImageView) findViewById(R.id.other_badge);
        views.put(R.id.other_login_button, new Item(findViewById(R.id.other_login_button)));
        views.put(R.id.other_login_message, new Item(findViewById(R.id.other_login_message)));
        findViewById(R.id.other_login_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activityRef.get().startLogin();
            }
        });
    }

    public ImageView getBadgeImageView() {
        return badgeImageView;
    }

    public void setLoginUserName(String name) {
        views.get(R.id.other_login_message).setValue(name);
        // The button image follows isLoggedIn at the moment of the call, so this has to run again
        // after the login state changes.
        views.get(R.id.other_login_button).setValue(
                isLoggedIn() ? R.drawable.btn_logout : R.drawable.btn_login);
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        if (inquiryBadgeHidden) {
            // This only hides the badge. With the flag false, the badge keeps whatever visibility
            // it already had.
            badgeImageView.setVisibility(GONE);
        }
    }

    @Override
    public boolean handleDialogAction(String tag, int action) {
        // This page shows no dialog of its own.
        return false;
    }
}
