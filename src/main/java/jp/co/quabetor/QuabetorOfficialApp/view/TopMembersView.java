/*
 * The members page. The website button opens the members page in a web view for a logged-in user;
 * otherwise it shows a login dialog with MEMBERS_WEBSITE pending. The card button opens the
 * members card with no login check. When request 999 returns OK while the website is still
 * pending, the page opens.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.MobileMembersCardActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.WebViewIntents;
import jp.co.quabetor.QuabetorOfficialApp.model.SelectedAction;

/**
 * Members page: the members' website, for logged-in users only, and the members card.
 */
public class TopMembersView extends TopPageView {

    public TopMembersView(TopActivity activity) {
        super(activity, R.layout.top_members);
        findViewById(R.id.members_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    openMyPage();
                } else {
                    showLoginDialog("TOP_MEMBERS_VIEW_WEBSITE_DIALOG", R.string.str_popmsg_need_login,
                            SelectedAction.MEMBERS_WEBSITE, R.string.str_close, 0);
                }
            }
        });
        findViewById(R.id.members_card_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MobileMembersCardActivity.class));
            }
        });
    }

    /** 9999: TopActivity logs in again when the page finds the session expired. */
    private void openMyPage() {
        startForResult(WebViewIntents.myPageIntent(getContext()), 9999);
    }

    @Override
    public boolean handleDialogAction(String tag, int action) {
        // Logging in (8) is TopActivity's; any other answer drops the waiting action.
        if ("TOP_MEMBERS_VIEW_WEBSITE_DIALOG".equals(tag) && action != 8) {
            selectedAction = SelectedAction.NONE;
            return true;
        }
        return false;
    }

    @Override
    public void onViewActivityResult(int requestCode, int resultCode, Intent data) {
        // selectedAction is read before super is called, so the decision does not depend on
        // anything super does with it.
        boolean resume = requestCode == 999 && resultCode == Activity.RESULT_OK
                && selectedAction == SelectedAction.MEMBERS_WEBSITE;
        super.onViewActivityResult(requestCode, resultCode, data);
        if (resume) {
            // Example: with MEMBERS_WEBSITE pending and request 999 returning RESULT_OK, this
            // opens the page under request 9999.
            openMyPage();
        }
    }
}
