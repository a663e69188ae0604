/*
 * Hosts the top screen, where a footer of tabs switches among five TopPageView pages: four are
 * stacked in topFormLayout and one sits in otherLoginLayout. userType and currentView record which
 * page is shown, and they decide where back presses, activity results and dialog responses go.
 * onCreate builds the pages, then either acts on a push notification or runs the normal start-up:
 * a what's-new dialog, Popinfo start, a widget inquiry request and a wallet link. startLogin
 * handles login and logout with LoginActivity under request code 999 and web pages under 9999, so
 * a session expiry leads to a new login and then reopens the page.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.CustomWebViewActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.NyanPayWebViewActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.WebErrorParser;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorResponse;
import jp.co.quabetor.QuabetorOfficialApp.api.entity.LogoutRequest;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.WidgetRefresher;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.WebViewIntents;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.enums.NotificationType;
import jp.co.quabetor.QuabetorOfficialApp.model.SelectedAction;
import jp.co.quabetor.QuabetorOfficialApp.model.TopMode;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.TextSizeUtil;
import jp.co.quabetor.QuabetorOfficialApp.view.CustomRelativeLayout;
import jp.co.quabetor.QuabetorOfficialApp.view.ParallaxView;
import jp.co.quabetor.QuabetorOfficialApp.view.TopFooterView;
import jp.co.quabetor.QuabetorOfficialApp.view.TopInquiryView;
import jp.co.quabetor.QuabetorOfficialApp.view.TopInvoiceView;
import jp.co.quabetor.QuabetorOfficialApp.view.TopMembersView;
import jp.co.quabetor.QuabetorOfficialApp.view.TopOtherView;
import jp.co.quabetor.QuabetorOfficialApp.view.TopPageView;
import jp.co.quabetor.QuabetorOfficialApp.view.TopRedeliveryView;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

public class TopActivity extends BaseActivity {
    public static final String CLASS_NAME = "TopActivity";
    private static final String LOG_TAG = "TopActivity";

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * Action to run once LoginActivity returns RESULT_OK under code 999. onDialogResponse sets it;
     * startLogin clears it, and so does the end of each onActivityResult that does not return
     * early.
     */
    private int selectedAction;

    private TopFooterView footerView;
    /**
     * Created in onCreate with this activity as context; every page except otherPage is a child of
     * topFormLayout.
     */
    TopPageView inquiryPage;
    TopPageView membersPage;
    TopPageView invoicePage;
    TopPageView otherPage;
    TopPageView redeliveryPage;

    private ViewGroup topFormLayout;
    private LinearLayout otherLoginLayout;
    /**
     * INQUIRY for any of the four form tabs and OTHER for the Other tab. onCreate sets it to
     * INQUIRY before any view work.
     */
    TopMode userType = null;

    ImageView loginButton;
    TextView loginMessageView;
    ImageView smpShipLinkButton;
    /**
     * The visible page inside topFormLayout. It is null only after the Other tab is chosen, which
     * is how refreshTopViews knows to keep otherLoginLayout visible.
     */
    TopPageView currentView = null;

    /**
     * -1 means the size has not been captured yet. updateLoginMessage records the layout's size on
     * its first logged-in call and restores it on later calls, so repeated shrinking never
     * compounds.
     */
    private float defaultLoginTextSize = -1f;
    ParallaxView parallaxView;
    int pendingCount = 0;

    /**
     * Fed every touch by onTouchEvent and passes gestures to the parallax view's own listener.
     */
    private GestureDetector gestureDetector;

    // the top screen while it is open
    private static WeakReference<TopActivity> open = new WeakReference<>(null);

    {
        // The instance initializer runs at construction, before onCreate, so the newest
        // TopActivity replaces any earlier one in the static reference.
        open = new WeakReference<>(this);
    }

    /**
     * True only when the referenced activity still exists and is neither finishing nor destroyed.
     */
    public static boolean isActive() {
        TopActivity top = open.get();
        return top != null && !top.isFinishing() && !top.isDestroyed();
    }

    /** A wallet link while the app runs: the open wallet page loads its query, else it opens with it. */
    public static void reload_After_Leave_Activity(String queryParams) {
        // The wallet page takes priority. If it is not active and neither is this screen, the
        // query is dropped.
        if (NyanPayWebViewActivity.isActive()) {
            NyanPayWebViewActivity.reload_After_Leave_Activity(queryParams);
        } else if (isActive()) {
            open.get().startActivity(NyanPayWebViewActivity.createIntent(open.get(), queryParams));
        }
    }

    /**
     * Every tab tap goes through showPage. The four form tabs all use INQUIRY mode and differ only
     * in the page that becomes current.
     */
    private final TopFooterView.Callback footerCallback = new TopFooterView.Callback() {
        @Override
        public void onInquirySelected() {
            showPage(TopMode.INQUIRY, inquiryPage);
        }

        @Override
        public void onMembersSelected() {
            showPage(TopMode.INQUIRY, membersPage);
        }

        @Override
        public void onInvoiceSelected() {
            showPage(TopMode.INQUIRY, invoicePage);
        }

        @Override
        public void onRedeliverySelected() {
            showPage(TopMode.INQUIRY, redeliveryPage);
        }

        @Override
        public void onOtherSelected() {
            // Other mode has no current page: refreshTopViews then shows otherLoginLayout.
            showPage(TopMode.OTHER, null);
            // refreshTopViews resumes only currentView, which is null here, so the Other page has
            // to be resumed by hand.
            otherPage.onViewResume();
        }
    };

    /**
     * Pauses the outgoing page before switching, so only the incoming page is resumed by
     * refreshTopViews. Badges are redrawn last because updateBadges hides the footer badge when
     * the new mode is OTHER.
     */
    private void showPage(TopMode mode, TopPageView page) {
        if (currentView != null) {
            currentView.onViewPause();
        }
        userType = mode;
        currentView = page;
        refreshTopViews();
        updateBadges();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, since the views only exist once this layout
        // is inflated.
        setContentView(R.layout.top);

        Logger.log(Log.VERBOSE, LOG_TAG, "start onCreate()", null);
        footerView = (TopFooterView) findViewById(R.id.footer);
        footerView.setCallback(footerCallback);

        // Starts on the inquiry tab. currentView is set to match further down, before
        // refreshTopViews runs.
        userType = TopMode.INQUIRY;

        // setup view
        topFormLayout = (ViewGroup) findViewById(R.id.top_form);
        otherLoginLayout = (LinearLayout) findViewById(R.id.other);

        // refreshTopViews picks the visible child by identity, not by index, so the order of
        // addView calls only sets stacking order.
        inquiryPage = new TopInquiryView(this);
        otherPage = new TopOtherView(this);
        membersPage = new TopMembersView(this);
        invoicePage = new TopInvoiceView(this);
        redeliveryPage = new TopRedeliveryView(this);

        topFormLayout.addView(inquiryPage);
        // otherPage goes into its own container, which is shown and hidden as a whole rather than
        // per child.
        otherLoginLayout.addView(otherPage);
        topFormLayout.addView(membersPage);
        topFormLayout.addView(invoicePage);
        topFormLayout.addView(redeliveryPage);

        loginButton = (ImageView) findViewById(R.id.login_button);
        loginMessageView = (TextView) findViewById(R.id.login_message);
        // One button does both jobs: startLogin logs out when a session exists and opens
        // LoginActivity otherwise.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });

        smpShipLinkButton = (ImageView) findViewById(R.id.smp_ship_link_btn);
        smpShipLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        CustomRelativeLayout mainLayout = (CustomRelativeLayout) findViewById(R.id.main_content);
        // Keeps the parallax image as tall as the main content area whenever that area is resized.
        mainLayout.setOnSizeChangeListener(new CustomRelativeLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                parallaxView.setImageHeight(h);
            }
        });

        // Has to be set before refreshTopViews below, or no form page would be made visible.
        currentView = inquiryPage;

        parallaxView = (ParallaxView) findViewById(R.id.top_parallax);
        parallaxView.setOnSwitchDayAndNightListener(new ParallaxView.DayNightListener() {
            @Override
            public void onDayNightChanged(boolean day) {
            }
        });

        // Both calls read footerView and otherPage, which are in place by now.
        updateBadges();
        refreshTopViews();

        // Built after parallaxView is found, because the detector takes that view's gesture
        // listener.
        gestureDetector = new GestureDetector(getApplicationContext(), parallaxView.getGestureListener());

        // Stays true unless a push is acted on. When it turns false, the whole start-up path below
        // is skipped: what's-new dialog, Popinfo start, widget request and wallet link.
        boolean isCheckNotificationId = true;
        // A plain launch carries no extras; the Intent getters then give the defaults.
        boolean isPush = getIntent().getBooleanExtra("is_push", false);
        String noticeType = getIntent().getStringExtra("push_notice_type");
        String number = getIntent().getStringExtra("push_slip_number");
        int notificationId = getIntent().getIntExtra("notification_id", -1);
        // The stored id makes push handling run at most once per notification id. First plain
        // launch: id -1 equals the default -1, so nothing happens. After a push with id 5 is
        // stored, a repeat intent with 5 is skipped, while a plain launch (-1 ≠ 5) stores -1 and
        // then fails the isPush test.
        int prevNotificationId = preferences.readInt("last_used_notification_id", -1);
        if (notificationId != prevNotificationId) {
            preferences.saveInt("last_used_notification_id", notificationId);
            NotificationType type = NotificationType.fromCode(noticeType);
            // A push is acted on only when the flag is set, the notice type is known and the slip
            // number passes PhoneNumberFormatter; otherwise the normal start-up path below still runs.
            if (isPush && type != NotificationType.UNKNOWN_TYPE && PhoneNumberFormatter.isValidSlipNumber(number)) {
                // The cast holds because onCreate always builds inquiryPage as a TopInquiryView.
                // The slip number and notice type are left on that page for its detail or dialog
                // handling.
                TopInquiryView ptv = (TopInquiryView) inquiryPage;
                ptv.pushSlipNumber = number;
                ptv.pushNoticeType = type.code;
                // Logged-in users go straight to the notice detail. Guests get a members dialog
                // whose positive (8) and negative (9) actions are handled through onDialogResponse
                // under this tag.
                if (ptv.activityRef.get().isLoggedIn()) {
                    ptv.showNoticeDetail();
                } else {
                    String personalInfo = ptv.activityRef.get().getString(
                            R.string.str_popmsg_members_guid_param,
                            "\u304a\u77e5\u3089\u305b");
                    DialogData dialog = new DialogData();
                    dialog.setTitle(ptv.getContext().getString(R.string.str_kuroneko_members));
                    dialog.setMessage(personalInfo);
                    dialog.setPositiveText(ptv.getContext().getString(R.string.str_login_newcreate));
                    dialog.setPositiveAction(8);
                    dialog.setNegativeText(ptv.getContext().getString(R.string.str_as_guest));
                    dialog.setNegativeAction(9);
                    dialog.setCancelable(true);
                    dialog.setStyle(0);
                    dialog.setTag("TopInquiryViewFromPUSHToInfoDetailLoginDialog");
                    ptv.activityRef.get().requestShowDialog(dialog);
                    // Records on the inquiry page that its login dialog is already up.
                    ptv.setLoginDialogShown(true);
                }
                // The push took over this launch, so start-up dialogs and links are not shown on
                // top of it.
                isCheckNotificationId = false;
            }
        }

        if (isCheckNotificationId) {
            // This extra suppresses only the what's-new dialog; Popinfo start and the widget and
            // wallet checks below still run.
            boolean ignore = getIntent().getBooleanExtra("ignore_information", false);
            if (!ignore) {
                String newFeatures = getString(R.string.versionup_information);
                // An empty version-up text resource means there is nothing to announce and no
                // dialog is shown.
                if (!StringUtils.isEmpty(newFeatures)) {
                    // null when the user has never dismissed the dialog with the do-not-show-again
                    // choice, so the dialog appears.
                    String lastInfo = preferences.readEncryptedString("last_read_versionup_info_version", null);
                    // Shown until "last_read_versionup_info_version" holds the current version
                    // name; the WhatsNewAppUpdateDialog branch of onDialogResponse stores it.
                    if (lastInfo == null || !lastInfo.equals(PopinfoUtils.getAppVersionName(this))) {
                        DialogData dialog = new DialogData();
                        dialog.setTitle(getString(R.string.str_poptitle_newfeatures));
                        dialog.setMessage(newFeatures);
                        dialog.setPositiveText(getString(R.string.str_close));
                        dialog.setNegativeText(getString(R.string.str_nomore_showing));
                        // Action 14 on the negative button is what the WhatsNewAppUpdateDialog
                        // branch of onDialogResponse receives.
                        dialog.setNegativeAction(14);
                        dialog.setCancelable(true);
                        dialog.setTag("WhatsNewAppUpdateDialog");
                        requestShowDialog(dialog);
                    }
                }
            }

            // Started only on the non-push path, after the what's-new check.
            Popinfo.start(this);
            Logger.log(Log.INFO, LOG_TAG, "popInfoID: " + Popinfo.getPopinfoId(this), null);

            // null for a launch with no extras, which skips both the widget and the wallet checks.
            Bundle bundleFromTop = getIntent().getExtras();
            if (bundleFromTop != null) {
                String fromTag = bundleFromTop.getString("AppWidgetInqStatusReq");
                Logger.log(Log.DEBUG, LOG_TAG, "fromTag: " + fromTag, null);
                // The same widget check onNewIntent makes, so the request works on both a cold
                // start and a reused activity.
                if ("startInq".equals(fromTag)) {
                    handleInquiryRequest();
                }
                // A wallet link that started the app carries its query on to the wallet page.
                String walletQuery = NyanPayWebViewActivity.getQueryParams(getIntent());
                if (walletQuery != null) {
                    startActivity(NyanPayWebViewActivity.createIntent(this, walletQuery));
                }
            }
        }
    }

    /**
     * Takes the first slip number from WidgetRefresher and does nothing when it is null or empty.
     * Otherwise it switches to the inquiry tab exactly as a footer tap would, so the page is
     * resumed and visible before startInquiry runs on it.
     */
    private void handleInquiryRequest() {
        String number = WidgetRefresher.getFirstSlipNumber(this);
        if (number != null && number.length() > 0) {
            footerCallback.onInquirySelected();
            ((TopInquiryView) inquiryPage).startInquiry(number);
        }
    }

    /**
     * Draws the same image on two badges: the footer's and the Other page's. Returns early if
     * either view is missing. Logged-in users see the unread count stored under "info_count";
     * logged-out users see an exclamation mark driven by two flags. In OTHER mode the footer badge
     * is then always hidden.
     */
    final void updateBadges() {
        ImageView plannBadge = footerView.getBadgeImageView();
        ImageView inquiryBadge = ((TopOtherView) otherPage).getBadgeImageView();
        if (plannBadge == null || inquiryBadge == null)
            return;

        if (isLoggedIn()) {
            // to display Info Badge
            int nonReadInfoCount = preferences.readInt("info_count", -1);
            // A missing count reads as -1, and that or 0 hides both badges. Counts 1 to 9 map to
            // badge01 to badge09, and anything above 9 maps to badge10: a count of 12 shows
            // badge10, a count of 3 shows badge03.
            if (nonReadInfoCount > 0) {
                plannBadge.setVisibility(View.VISIBLE);
                inquiryBadge.setVisibility(View.VISIBLE);
                int imageId = R.drawable.badge01;
                if (nonReadInfoCount == 1) {
                    imageId = R.drawable.badge01;
                } else if (nonReadInfoCount == 2) {
                    imageId = R.drawable.badge02;
                } else if (nonReadInfoCount == 3) {
                    imageId = R.drawable.badge03;
                } else if (nonReadInfoCount == 4) {
                    imageId = R.drawable.badge04;
                } else if (nonReadInfoCount == 5) {
                    imageId = R.drawable.badge05;
                } else if (nonReadInfoCount == 6) {
                    imageId = R.drawable.badge06;
                } else if (nonReadInfoCount == 7) {
                    imageId = R.drawable.badge07;
                } else if (nonReadInfoCount == 8) {
                    imageId = R.drawable.badge08;
                } else if (nonReadInfoCount == 9) {
                    imageId = R.drawable.badge09;
                } else if (nonReadInfoCount > 9) {
                    imageId = R.drawable.badge10;
                }
                plannBadge.setImageDrawable(getResources().getDrawable(imageId));
                inquiryBadge.setImageDrawable(getResources().getDrawable(imageId));
            } else {
                // to hide badge
                plannBadge.setVisibility(View.GONE);
                inquiryBadge.setVisibility(View.GONE);
            }
        } else {
            // to display front badge
            boolean shouldDisplayInfoBadge = preferences.readBoolean("info_badge_flg");
            boolean shouldDisplayWhatsNewBadge = preferences.readBoolean("info_badge_flg2");
            // The exclamation mark shows only while info_badge_flg is set and info_badge_flg2 is
            // not. clearLoginState sets info_badge_flg2, which hides the mark after a logout.
            if (shouldDisplayInfoBadge && !shouldDisplayWhatsNewBadge) {
                plannBadge.setImageDrawable(getResources().getDrawable(R.drawable.badge_exclamation));
                inquiryBadge.setImageDrawable(getResources().getDrawable(R.drawable.badge_exclamation));
                plannBadge.setVisibility(View.VISIBLE);
                inquiryBadge.setVisibility(View.VISIBLE);
            } else {
                // to hide badge
                plannBadge.setVisibility(View.GONE);
                inquiryBadge.setVisibility(View.GONE);
            }
        }

        // Checked last so it wins over either branch above; only the Other page's badge can stay
        // visible in OTHER mode.
        if (TopMode.OTHER.equals(userType))
            plannBadge.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log(Log.VERBOSE, LOG_TAG, "start onNewIntent()", null);
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one. Unlike onCreate,
        // this method does not act on push extras or a wallet query.
        setIntent(intent);
        updateBadges();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String fromTag = bundle.getString("AppWidgetInqStatusReq");
            Logger.log(Log.DEBUG, LOG_TAG, "fromTag: " + fromTag, null);
            if ("startInq".equals(fromTag))
                handleInquiryRequest();
        }
    }

    /**
     * Shows only currentView among the children of topFormLayout. otherPage lives in
     * otherLoginLayout and is not touched by the loop.
     */
    final void refreshTopViews() {
        // The order of steps matters. otherLoginLayout is shown in OTHER mode and hidden again
        // whenever currentView is set, so it stays visible only after the Other tab has cleared
        // currentView. updateLoginMessage runs after userType is final, because it fills in the
        // Other page's user name only in OTHER mode.
        if (TopMode.OTHER.equals(userType)) {
            otherLoginLayout.setVisibility(View.VISIBLE);
        }
        updateLoginMessage();

        if (currentView != null) {
            otherLoginLayout.setVisibility(View.GONE);
            currentView.onViewResume();
        }

        int childCount = topFormLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = topFormLayout.getChildAt(i);
            if (childView == currentView) {
                childView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the hidden pages laid out and taking their space
                // in the container.
                childView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Available width is the screen width minus the view's left and right margins. For example, a
     * 1080 px screen with 32 px margins on each side leaves 1016 px for shrinkTextToWidth. The
     * cast requires loginMessageView to sit in a RelativeLayout.
     */
    private void adjustLoginMessageWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) loginMessageView.getLayoutParams();
        float maxWidth = outMetrics.widthPixels - (params.leftMargin + params.rightMargin);
        TextSizeUtil.shrinkTextToWidth(loginMessageView, maxWidth);
    }

    private void updateLoginMessage() {
        if (isLoggedIn()) {
            String lastName = preferences.readEncryptedString("user_last_name", null);
            String firstName = preferences.readEncryptedString("user_first_name", null);
            // The size is reset before the name is set and then shrunk again. Without the reset,
            // the smaller size left by a long name would carry over to a shorter one.
            if (defaultLoginTextSize < 0f) {
                defaultLoginTextSize = loginMessageView.getTextSize();
            } else {
                loginMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultLoginTextSize);
            }
            loginMessageView.setText(getString(R.string.str_welcome_mrandmrs, lastName, firstName));
            adjustLoginMessageWidth();

            loginButton.setImageResource(R.drawable.btn_logout);
            // The Other page shows the welcome text only in OTHER mode. When logged out, it is
            // blanked whatever the mode.
            if (TopMode.OTHER.equals(userType)) {
                ((TopOtherView) otherPage).setLoginUserName(
                        getString(R.string.str_welcome_mrandmrs, lastName, firstName));
            }
        } else {
            loginMessageView.setText(" ");
            loginButton.setImageResource(R.drawable.btn_login);
            ((TopOtherView) otherPage).setLoginUserName(" ");
        }
    }

    /**
     * Runs after the logout call on both success and failure, so the app always ends up logged out
     * locally even when the server call fails. It removes the stored session values, refreshes the
     * members page and sets info_badge_flg2, which hides the logged-out exclamation badge in
     * updateBadges.
     */
    private void clearLoginState() {
        loginMessageView.setText(" ");
        TopOtherView otherView = (TopOtherView) otherPage;
        otherView.views.get(R.id.other_login_button).setValue(Integer.valueOf(R.drawable.btn_login));
        otherView.views.get(R.id.other_login_message).setValue(" ");
        preferences.removeValue("login_session_id");
        preferences.removeValue("login_token_id");
        preferences.removeValue("login_kuroneko_id");
        preferences.removeValue("web_instruction");
        loginButton.setImageResource(R.drawable.btn_login);
        membersPage.onViewResume();
        preferences.saveBoolean("info_badge_flg2", true);
        updateBadges();
    }

    /**
     * Clears the pending action on the activity and on each page first, so a login started from
     * this button does not trigger an action a dialog queued earlier. When logged in, it shows a
     * progress dialog and runs the logout call. Otherwise it opens LoginActivity under 999, which
     * onActivityResult handles.
     */
    public final void startLogin() {
        selectedAction = SelectedAction.NONE;
        ((TopInquiryView) inquiryPage).selectedAction = SelectedAction.NONE;
        ((TopRedeliveryView) redeliveryPage).selectedAction = SelectedAction.NONE;
        ((TopMembersView) membersPage).selectedAction = SelectedAction.NONE;
        ((TopOtherView) otherPage).selectedAction = SelectedAction.NONE;
        if (isLoggedIn()) {
            final ProgressDialog dialog = ProgressDialogFactory.createProgressDialog(this, 0);
            String popinfoId = Popinfo.getPopinfoId(this.getApplicationContext());
            final ApiCall logoutTask = ApiCall.create(
                    new LogoutRequest(popinfoId),
                    new ApiCall.SuccessCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            dialog.dismiss();
                            clearLoginState();
                        }
                    },
                    new ApiCall.FailureCallback() {
                        @Override
                        public void onFailure(ApiErrorResponse error) {
                            dialog.dismiss();
                            clearLoginState();
                        }
                    }
            );
            // Cancelling the progress dialog cancels the logout call as well.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    logoutTask.cancel();
                }
            });
            // The dialog is shown before the call starts, so either callback can dismiss it.
            dialog.show();
            logoutTask.execute();
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 999);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In OTHER mode currentView is null, and the Other page is not resumed here.
        if (currentView != null) {
            currentView.onViewResume();
        }

        if (otherPage != null) {
            ((TopOtherView) otherPage).inquiryBadgeHidden = false;
        }
        // Login text and badges are redrawn on every resume, since login or reading notices in
        // another activity can change them.
        updateLoginMessage();
        updateBadges();
    }

    @Override
    protected void onPause() {
        // Pauses the page before the activity itself pauses.
        if (currentView != null) {
            currentView.onViewPause();
        }
        super.onPause();
    }

    /**
     * Opens again the web page that found the session expired, now that the user is logged in
     * again.
     */
    private void handlePendingResult() {
        // Reads the URL saved from the expired page's result. pendingIntent is cleared before the
        // page reopens, so a later login result cannot reopen it again. Reopening under 9999 means
        // a second expiry repeats the same cycle.
        String url = pendingIntent.getStringExtra("original_url");
        pendingIntent = null;
        startActivityForResult(WebViewIntents.webUrlIntent(this, url), 9999);
    }

    public final void setFooterEnabled(boolean enable) {
        footerView.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 9999 is a result from a web page. When the session has expired, the page's result
        // is kept in pendingIntent and LoginActivity opens flagged as a session expiry. An error
        // parsed as CONTACT_US_PAGE also hides the cannot-login label.
        if (requestCode == 9999) {
            // session expired: log in again and keep the result for afterwards
            if (resultCode == CustomWebViewActivity.RESULT_SESSION_EXPIRED) {
                pendingIntent = data;
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("is_session_expired", true);
                ApiErrorResponse errorData = WebErrorParser.parse(pendingIntent);
                if (errorData != null) {
                    ApiConstants.ApiName category = errorData.apiName;
                    if (category == ApiConstants.ApiName.CONTACT_US_PAGE) {
                        loginIntent.putExtra("show_cannot_login_label", false);
                    }
                }
                startActivityForResult(loginIntent, 999);
                // Returning here skips page routing and the selectedAction reset, so any pending
                // action survives until the login result arrives.
                return;
            }
        } else if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                // A saved expired page comes before any queued dialog action, and the early return
                // leaves selectedAction for a later result.
                if (pendingIntent != null) {
                    handlePendingResult();
                    return;
                }
                // selectedAction was set in onDialogResponse before startLoginActivity, so after a
                // successful login the invoice page that asked for it is opened.
                if (selectedAction == SelectedAction.INVOICE) {
                    ((TopInvoiceView) invoicePage).openInvoice();
                } else if (selectedAction == SelectedAction.INVOICE_HISTORY) {
                    ((TopInvoiceView) invoicePage).openInvoiceHistory();
                }
                // Redraws the header so it greets the user who just logged in.
                updateLoginMessage();
            } else {
                // A cancelled or failed login drops the saved page, so it is not reopened later.
                pendingIntent = null;
            }
        }

        // In OTHER mode results go to otherPage, otherwise to currentView.
        if (TopMode.OTHER.equals(userType)) {
            otherPage.onViewActivityResult(requestCode, resultCode, data);
        } else {
            currentView.onViewActivityResult(requestCode, resultCode, data);
        }

        // reset selectedAction
        selectedAction = SelectedAction.NONE;
    }

    @Override
    public final boolean onDialogResponse(String tag, int action, Object data) {
        if (super.onDialogResponse(tag, action, data))
            return true;

        TopPageView delegate = (TopMode.OTHER.equals(userType))
                ? otherPage : currentView;
        boolean handled = delegate.handleDialogAction(tag, action);

        // Action 8 records which invoice screen was wanted and starts a login. onActivityResult
        // then opens that screen once the login returns RESULT_OK.
        if ("TOP_INVOICE_VIEW_INVOICE_DIALOG".equals(tag)) {
            if (8 == action) {
                selectedAction = SelectedAction.INVOICE;
                startLoginActivity();
                return true;
            }
        }
        if ("TOP_INVOICE_VIEW_HISTORY_DIALOG".equals(tag)) {
            // Action 2 opens the issuance history straight away, with no login step.
            if (2 == action) {
                Intent intent = InvoiceIssuanceHistoryActivity.createIntent(
                        this,
                        InvoiceIssuanceHistoryActivity.Options.create());
                startActivity(intent);
                return true;
            }
            if (8 == action) {
                selectedAction = SelectedAction.INVOICE_HISTORY;
                startLoginActivity();
                return true;
            }
        }
        // The same action-8 pattern, queuing the members website as the pending action.
        if ("TOP_MEMBERS_VIEW_WEBSITE_DIALOG".equals(tag)) {
            if (8 == action) {
                selectedAction = SelectedAction.MEMBERS_WEBSITE;
                startLoginActivity();
                return true;
            }
        }

        if ("TOP_REDELIVERY_VIEW_SELECT_DIALOG".equals(tag)) {
            if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.f == action) {
                ((TopRedeliveryView) redeliveryPage).cancelSelection();
            } else if (4 == action) {
                String phoneNumber = (String) data;
                DialogData dialog = new DialogData();
                String displayNumber = phoneNumber;
                // When the length matches, the number is shown split after its third and seventh
                // characters with hyphens, for example "abc-defg-…" for the remaining digits.
                if (phoneNumber.length()
                        == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J) {
                    displayNumber = phoneNumber.substring(0, 3)
                            + "-" + phoneNumber.substring(3, 7)
                            + "-" + phoneNumber.substring(7);
                }
                dialog.setTitle(displayNumber);
                dialog.setMessage(getString(R.string.str_popmsg_callphone));
                dialog.setPositiveText(getString(R.string.str_yes));
                dialog.setPositiveAction(
                        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J);
                dialog.setNegativeText(getString(R.string.str_no));
                // The raw number without hyphens travels as the dialog's data, while the
                // hyphenated form is used only as the title.
                dialog.setData(phoneNumber);
                requestShowDialog(dialog);
            }
        }

        if ("TOP_INQUIRY_VIEW_MY_INQUIRY_ERR_DIALOG".equals(tag)) {
            // Action 9 opens the inquiry history and passes this class's simple name as the
            // origin.
            if (9 == action) {
                Bundle extras = new Bundle();
                extras.putString("from_class_name", this.getClass().getSimpleName());
                ActivityLauncher.launch(InquiryHistoryActivity.class, extras);
            }
        }

        if ("WhatsNewAppUpdateDialog".equals(tag)) {
            if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.u == action) {
                // Storing the current version name stops the what's-new dialog in onCreate until
                // the version name changes.
                preferences.saveEncryptedString("last_read_versionup_info_version",
                        PopinfoUtils.getAppVersionName(this));
            }
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in a form page gets the default handling. In OTHER mode it taps the inquiry footer
        // button instead of leaving the screen. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentView != null && !TopMode.OTHER.equals(userType)) {
                return super.onKeyDown(keyCode, event);
            }
            if (TopMode.OTHER.equals(userType)) {
                findViewById(R.id.footer_inquiry_btn).performClick();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches the three calls this activity makes on its pages: pause when a page is left or the
     * activity pauses, resume when it is shown or resumed, and activity results as routed by
     * onActivityResult.
     */
    public interface PageLifecycle {
        void onViewPause();

        void onViewActivityResult(int requestCode, int resultCode, Intent data);

        void onViewResume();
    }

    /**
     * continueWithPermission below acts only on request codes 259 and 257, so callers pick one of
     * those to choose how the barcode reader starts.
     */
    public final void requestCameraPermission(int requestCode) {
        Logger.log(Log.DEBUG, LOG_TAG, "requestCameraPermissionAndStartActivity - requestCode:" + requestCode, null);
        requestPermission(requestCode, "android.permission.CAMERA");
    }

    @Override
    protected final void continueWithPermission(int requestCode, @NonNull String permission) {
        Logger.log(Log.DEBUG, LOG_TAG, "continueWithPermission - requestCode: " + requestCode + " permission: " + permission, null);
        // A boxed Boolean works as three states here: true for 259, false for 257, and null for
        // any other code, in which case nothing starts.
        Boolean shouldDirectlyProceed = null;
        if (requestCode == 259) {
            shouldDirectlyProceed = true;
        } else if (requestCode == 257) {
            shouldDirectlyProceed = false;
        }
        if (shouldDirectlyProceed != null) {
            boolean directly = shouldDirectlyProceed;
            startInquiryBarcodeReaderActivity(requestCode, directly);
        }
    }

    @Override
    protected final void continueWithoutPermission(int requestCode, @NonNull String permission) {
        Logger.log(Log.DEBUG, LOG_TAG, "continueWithoutPermission - requestCode: " + requestCode + " permission: " + permission, null);
        // Any denial shows the camera permission dialog, whatever the request code.
        showCameraPermissionDialog();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is passed to the parallax gesture detector. Returning false reports the
        // event as unhandled.
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
