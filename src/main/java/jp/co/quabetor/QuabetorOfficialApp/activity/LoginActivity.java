/*
 * Runs a two-phase sign-in screen: an ID/password view and a one-time-password view share one
 * layout and are swapped by visibility. doLogin checks the ID and password locally and sends them
 * through LoginApi; on success showSecondAuthView switches to the second view. doSecondPhaseAuth
 * then sends the one-time code, on the same LoginInfo, through SecondAuthApi, and
 * registerPopinfoId follows with PopinfoRegisterApi. onLoginSuccess then either opens a web page
 * for extra registration steps, or stores the returned profile in encrypted preferences and shows
 * a welcome dialog. The loginInfo field carries the credentials across those calls,
 * isLoginViewShown tells the back key which view is active, and each request reuses or creates the
 * shared progress dialog.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.CustomWebViewActivity;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.model.LoginInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.LoginResult;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorCallback;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorResponse;
import jp.co.quabetor.QuabetorOfficialApp.network.api.LoginApi;
import jp.co.quabetor.QuabetorOfficialApp.network.api.PopinfoRegisterApi;
import jp.co.quabetor.QuabetorOfficialApp.network.api.SecondAuthApi;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.TextSizeUtil;
import jp.co.quabetor.QuabetorOfficialApp.view.AdaptableEditText;
import jp.co.quabetor.QuabetorOfficialApp.view.CheckableImageView;
import jp.quavalor.popinfo.sdk.Popinfo;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Read from the "show_cannot_login_label" intent extra in onCreate, defaulting to true; when
     * false, the cannot-log-in text is removed with GONE.
     */
    private boolean showCannotLoginLabel = true;
    private TextView showPasswordLabel;
    private TextView saveIdLabel;

    /**
     * The password field's input type as inflated, captured before any password variation is ORed
     * in. toggleShowPassword rebuilds from this base each time, so the visible and hidden
     * variations never stack on each other.
     */
    int defaultInputType;

    /**
     * Cleared in onResume, on local input errors and in onApiError.
     */
    boolean authInProgress = false;
    /**
     * Holds the ID restored in onCreate: either the remembered ID or, for an expired session, the
     * ID of the last login.
     */
    String savedUserId = "";
    AdaptableEditText userIdEdit;
    AdaptableEditText passwordEdit;
    TextView forgetIdPasswordText;
    TextView cannotLoginText;
    CheckableImageView showPasswordCheckbox;
    CheckableImageView saveIdCheckbox;
    View clearIdButton;
    View clearPasswordButton;
    /**
     * Set by doLogin only after the input passes validation, or built late by doSecondPhaseAuth if
     * still null. The same object is then extended with the one-time code, sent by
     * registerPopinfoId and read by onLoginSuccess for the trust and save-ID decisions.
     */
    LoginInfo loginInfo = null;

    /**
     * True while the ID/password view is visible; showSecondAuthView sets it false and
     * showLoginView sets it true, and onKeyDown branches on it.
     */
    boolean isLoginViewShown = true;

    static {
        // Runs once when the class is loaded, before any instance exists.
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * Clears the in-progress flag each time the activity comes back to the foreground, including
     * after the registration web pages that onLoginSuccess starts for a result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        authInProgress = false;
    }

    /**
     * Wires both views in one pass, so handlers for the one-time-password view exist before that
     * view is ever shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Assigned before any preference read below; every later handler reads and writes through
        // this instance.
        preferences = new AppPreferences(getApplicationContext());

        this.showCannotLoginLabel = getIntent().getBooleanExtra("show_cannot_login_label", true);

        // Setup UI
        userIdEdit = findViewById(R.id.login_user_id);
        passwordEdit = findViewById(R.id.login_password);
        showPasswordCheckbox = findViewById(R.id.show_password_checkbox);
        saveIdCheckbox = findViewById(R.id.save_id_checkbox);

        showPasswordLabel = findViewById(R.id.show_password_label);
        saveIdLabel = findViewById(R.id.save_id_label);
        forgetIdPasswordText = findViewById(R.id.login_forget_id_password);
        cannotLoginText = findViewById(R.id.login_cannot_login);
        clearIdButton = findViewById(R.id.clear_id_btn);
        clearPasswordButton = findViewById(R.id.clear_password_btn);

        // The checkbox and its label share one listener, so tapping either one toggles the same
        // checkbox.
        query(showPasswordCheckbox)
                .clicked(showPasswordListener);

        query(showPasswordLabel)
                .clicked(showPasswordListener);

        query(saveIdCheckbox)
                .clicked(saveIdListener);

        query(saveIdLabel)
                .clicked(saveIdListener);

        // The close button leaves with the result chosen by finishWithSessionResult, not a plain
        // finish.
        query(R.id.close).clicked((v) -> finishWithSessionResult());
        query(R.id.register_button)
                .clicked((v) -> {
                    jp.co.quabetor.QuabetorOfficialApp.util.AppUtils.showMemberRegister(LoginActivity.this);
                });
        query(R.id.about_button)
                .clicked(view -> {
                    Intent intent = new Intent(this, AboutActivity.class);
                    intent.putExtra("hide_close_button", false);
                    startActivity(intent);
                });
        query(R.id.login_button)
                .clicked(v -> {
                    doLogin();
                });

        // "kuroneko_id" is written by onLoginSuccess only when save-ID was checked at login. A
        // stored value pre-checks the box and fills the field; for example, a stored "abc123"
        // shows in the field with the box ticked.
        String userId = preferences.readEncryptedString("kuroneko_id", null);
        if (userId != null) {
            saveIdCheckbox.setChecked(true);
            savedUserId = userId;
            userIdEdit.setText(userId);
            // The field may not be laid out yet here; resetUserIdPadding retries itself until it
            // has a width.
            resetUserIdPadding();
        }

        defaultInputType = passwordEdit.getInputType();
        // Starts with the characters hidden; the show-password checkbox starts unchecked to match.
        passwordEdit.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // On focus, the right padding is widened to make room for the clear button, which only
        // shows when there is text. Losing focus hides the button, but the wider padding stays
        // until resetUserIdPadding runs.
        userIdEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                setUserIdPaddingForClearButton();
                if (userIdEdit.getText().toString().length() > 0) {
                    clearIdButton.setVisibility(View.VISIBLE);
                } else {
                    clearIdButton.setVisibility(View.INVISIBLE);
                }
            } else {
                clearIdButton.setVisibility(View.INVISIBLE);
            }
        });

        // The back key is seen here before the keyboard consumes it, so focus and keyboard go
        // together. Returning false leaves the event unconsumed.
        userIdEdit.setOnKeyPreImeListener((keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                userIdEdit.clearFocus();
                hideKeyboard(userIdEdit);
            }
            return false;
        });

        // Enter only hides the keyboard and is consumed, so it inserts nothing and moves nowhere.
        userIdEdit.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard(userIdEdit);
                return true;
            }
            return false;
        });

        // Masking with IME_MASK_ACTION drops the flag bits so only the action is compared. Done or
        // Next moves to the password field and selects its whole text, so typing replaces any old
        // password.
        userIdEdit.setOnEditorActionListener((v, actionId, event) -> {
            int result = actionId & EditorInfo.IME_MASK_ACTION;

            if (result == EditorInfo.IME_ACTION_DONE || result == EditorInfo.IME_ACTION_NEXT) {
                passwordEdit.requestFocus();
                passwordEdit.setSelection(0, passwordEdit.getText().length());
                showSoftInputFromWindow(passwordEdit);
            }
            return false;
        });

        userIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The visibility is only updated while the field has focus, because setText from
                // code also fires this callback. An unfocused field keeps its button hidden.
                if (userIdEdit.hasFocus()) {
                    if (s == null || s.length() == 0) {
                        clearIdButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearIdButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userIdEdit.setOnDragListener(dragListener);

        // Same clear-button rule as the ID field, without the padding change.
        passwordEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (passwordEdit.getText().toString().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            } else {
                clearPasswordButton.setVisibility(View.INVISIBLE);
            }
        });

        // Done hides the keyboard first, then starts login; returning false leaves the action
        // unconsumed.
        passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
            int result = actionId & EditorInfo.IME_MASK_ACTION;
            if (result == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(passwordEdit);
                doLogin();
            }
            return false;
        });

        passwordEdit.setOnKeyPreImeListener((keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                passwordEdit.clearFocus();
                hideKeyboard(passwordEdit);
            }
            return false;
        });

        // A hardware Enter starts login directly and is consumed.
        passwordEdit.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                doLogin();
                return true;
            }
            return false;
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a focused field shows the clear button, mirroring the ID field watcher.
                if (passwordEdit.hasFocus()) {
                    if (s == null || s.length() == 0) {
                        clearPasswordButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Setting empty text fires the watcher, which hides the clear button again while the field
        // has focus.
        query(clearIdButton)
                .clicked(v -> {
                    userIdEdit.setText("");
                });
        query(clearPasswordButton)
                .clicked(v -> {
                    passwordEdit.setText("");
                });

        // GONE also removes the text's layout space; the default keeps it shown.
        if (!showCannotLoginLabel) {
            cannotLoginText.setVisibility(View.GONE);
        }
        setupForgetIdLink();
        setupCannotLoginLink();

        // For an expired session, the last logged-in ID is locked into the field, the footer is
        // hidden and a re-login notice is shown. The field is only locked when a non-empty ID is
        // stored.
        boolean isSessionExpired = getIntent().getBooleanExtra("is_session_expired", false);

        if (isSessionExpired) {
            String storedLoginKuronekoId = preferences.readEncryptedString("login_kuroneko_id", null);

            if (storedLoginKuronekoId != null && !storedLoginKuronekoId.equals("")) {
                savedUserId = storedLoginKuronekoId;
                userIdEdit.setText(storedLoginKuronekoId);
                userIdEdit.setEnabled(false);
                // A single color replaces the text color state list, so the disabled field still
                // draws black text.
                userIdEdit.setTextColor(getResources().getColor(R.color.black));
                resetUserIdPadding();
            }

            // INVISIBLE hides the footer but keeps its space in the layout.
            query(R.id.login_footer).viewRef.get().setVisibility(View.INVISIBLE);
            findViewById(R.id.login_request_re_login).setVisibility(View.VISIBLE);
        }

        // Clears the one-time code and hides the button that was tapped.
        findViewById(R.id.clear_onepass_btn)
                .setOnClickListener(view -> {
                    View onetimePasswordEdit = findViewById(R.id.login_onetime_password);
                    ((EditText) onetimePasswordEdit).setText("");
                    view.setVisibility(View.INVISIBLE);
                });

        // 2段階認証画面の⛌ボタン
        findViewById(R.id.second_auth_close).setOnClickListener((view) -> {
            showCloseConfirmDialog();
        });
        // 2段階認証画面の<- ボタン
        findViewById(R.id.login_back_button).setOnClickListener((view) -> {
            showBackConfirmDialog();
        });
        // 2段階認証画面のボタン
        findViewById(R.id.second_auth_login_button).setOnClickListener((view) -> {
            doSecondPhaseAuth();
        });
        // 2段階認証画面のパスワード欄
        View clearOnetimePasswordButton = findViewById(R.id.clear_onepass_btn);
        // The one-time-password field gets the same focus, back-key and clear-button handling as
        // the password field; its Done and Enter actions call doSecondPhaseAuth.
        AdaptableEditText oneTimePasswordEdit = findViewById(R.id.login_onetime_password);
        oneTimePasswordEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (oneTimePasswordEdit.getText().toString().length() > 0) {
                    clearOnetimePasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearOnetimePasswordButton.setVisibility(View.INVISIBLE);
                }
            } else {
                clearOnetimePasswordButton.setVisibility(View.INVISIBLE);
            }
        });

        oneTimePasswordEdit.setOnKeyPreImeListener((keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                oneTimePasswordEdit.clearFocus();
                hideKeyboard(oneTimePasswordEdit);
            }
            return false;
        });

        oneTimePasswordEdit.setOnEditorActionListener((v, actionId, event) -> {
            int result = actionId & EditorInfo.IME_MASK_ACTION;
            if (result == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(oneTimePasswordEdit);
                doSecondPhaseAuth();
            }
            return false;
        });

        oneTimePasswordEdit.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                doSecondPhaseAuth();
                return true;
            }
            return false;
        });

        oneTimePasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (oneTimePasswordEdit.hasFocus()) {
                    if (s == null || s.length() == 0) {
                        clearOnetimePasswordButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearOnetimePasswordButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 2段階認証画面の「パスワードが届かない方」
        TextView missingLoginPassword = findViewById(R.id.missing_login_link);
        setLinkText(missingLoginPassword, getString(R.string.missing_onetime_login), missingLoginPassword.length() - 3, missingLoginPassword.length(), "https://faq.example/app/answers/detail/a_id/135");
        // 2段階認証画面のメール未着リンク
        TextView notReceivedMail = findViewById(R.id.not_received_mail);
        // The link covers the last three characters of the string; for example, a 20-character
        // string links positions 17 to 20.
        String notReceivedLink = getString(R.string.not_received_mail);
        setLinkText(notReceivedMail, notReceivedLink, notReceivedLink.length() - 3, notReceivedLink.length(), "https://faq.example/app/answers/detail/a_id/136");

        // Tapping either the box or its text flips the trust flag; doSecondPhaseAuth reads it when
        // the code is sent.
        CheckableImageView registDeviceCheckbox = findViewById(R.id.regist_device_with_trust_checkbox);
        registDeviceCheckbox.setOnClickListener(v -> {
            registDeviceCheckbox.setChecked(!registDeviceCheckbox.isChecked());
        });
        findViewById(R.id.regist_device_with_trust_checkbox_text).setOnClickListener(v -> {
            registDeviceCheckbox.setChecked(!registDeviceCheckbox.isChecked());
        });
    }

    /**
     * Set link for "Forget your password?"
     */
    final void setupForgetIdLink() {
        // The clickable span covers only the last three characters of the label; for example, a
        // ten-character label links positions 7 to 10. The label must be at least three characters
        // long for the range to be valid.
        String forgetLabel = getString(R.string.login_forget_id_password);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(forgetLabel);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final String forgotPassUrl = "https://member.example/forget";
                // Tapping the linked part opens the forgotten-credentials page through
                // showWebView.
                showWebView(forgotPassUrl, true, null);
            }
        }, forgetLabel.length() - 3, forgetLabel.length(),
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);

        forgetIdPasswordText.setText(ssb);
        // LinkMovementMethod routes touches on the TextView to its ClickableSpan; without it the
        // span is drawn but never clicked.
        forgetIdPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Set link for "Cannot log in?"
     */
    final void setupCannotLoginLink() {
        // Same three-character span rule as setupForgetIdLink, but with its own page and false as
        // the second showWebView argument.
        String iPassLabel = getString(R.string.login_cannot_login);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(iPassLabel);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final String iPassUrl = "https://member.example/password";
                showWebView(iPassUrl, false, null);
            }
        }, iPassLabel.length() - 3, iPassLabel.length(),
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);

        cannotLoginText.setText(ssb);
        cannotLoginText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Setup link for text view
     *
     * @param textView the view containing link
     * @param text     text need to set link
     * @param fromPos  position of start of link
     * @param toPos    position of end of link
     * @param linkUrl  target url
     */
    final void setLinkText(TextView textView, String text, int fromPos, int toPos, String linkUrl) {
        // Captures the full text so the web view receives it as its third argument; the two fixed
        // links pass null there instead.
        final String linkText = text;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWebView(linkUrl, true, linkText);
            }
        }, fromPos, toPos,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);

        textView.setText(ssb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Passes the field, not the clicked view, so tapping the label toggles the checkbox as well.
     */
    private final View.OnClickListener showPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleShowPassword(showPasswordCheckbox);
        }
    };

    private final View.OnClickListener saveIdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSaveId(saveIdCheckbox);
        }
    };

    /**
     * Unchecking deletes the stored ID at once. Checking stores nothing; the ID is only written by
     * onLoginSuccess after a successful login.
     */
    private void toggleSaveId(CheckableImageView checkbox) {
        checkbox.toggle();
        if (!checkbox.isChecked()) {
            preferences.removeValue("kuroneko_id");
        }
    }

    /**
     * Each toggle rebuilds the type from defaultInputType with the visible or hidden password
     * variation. The clear button is hidden until the next text change or focus gain shows it
     * again.
     */
    private void toggleShowPassword(CheckableImageView checkbox) {
        checkbox.toggle();
        int inputType;
        if (checkbox.isChecked()) {
            inputType = defaultInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else {
            inputType = defaultInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        passwordEdit.setInputType(inputType);
        clearPasswordButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Width is 0 until the field is laid out, so the method reposts itself every 34 ms on the
     * current thread's looper until a width appears. It then sets the right padding equal to the
     * left, undoing setUserIdPaddingForClearButton, and fits the text to the width.
     */
    final void resetUserIdPadding() {
        int inputWidth = userIdEdit.getWidth();

        if (inputWidth <= 0) {
            // EditText not rendered yet
            new Handler().postDelayed(() -> resetUserIdPadding(), 34);
            return;
        }

        // same padding on both sides while the clear button is hidden
        userIdEdit.setPadding(userIdEdit.getPaddingLeft(), userIdEdit.getPaddingTop(), userIdEdit.getPaddingLeft(), userIdEdit.getPaddingBottom());

        TextSizeUtil.fitTextToViewWidth(userIdEdit);
        clearIdButton.setVisibility(View.INVISIBLE);
    }

    private void setUserIdPaddingForClearButton() {
        // getDimension returns pixels as a float and the cast truncates; for example, 40.5 becomes
        // 40.
        int paddingRight = (int) getResources().getDimension(R.dimen.login_edittext_padding_right);
        userIdEdit.setPadding(userIdEdit.getPaddingLeft(), userIdEdit.getPaddingTop(), paddingRight, userIdEdit.getPaddingBottom());
    }

    /**
     * Collect login info from UI
     */
    final LoginInfo buildLoginInfo() {
        // Takes the ID, password and save-ID choice from the screen. The stored trust device ID
        // and trust ID are added, with empty strings as the defaults when nothing is stored.
        String username = userIdEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        boolean saveUserId = saveIdCheckbox.isChecked();

        LoginInfo info = new LoginInfo();
        info.kuronekoId = username;
        info.password = password;
        info.saveId = saveUserId;

        AppPreferences prefs = this.preferences;
        String trustDeviceId = prefs.readEncryptedString("trust_device_id", "");
        String trustKuronekoId = prefs.readEncryptedString("trust_kuroneko_id", "");
        info.trustDeviceId = trustDeviceId;
        info.trustKuronekoId = trustKuronekoId;

        return info;
    }

    /**
     * Login starts only if the ID passes validation and the password is non-empty; otherwise an
     * input-error dialog is shown and no request is made.
     */
    private void doLogin() {
        LoginInfo info = buildLoginInfo();
        String userId = info.kuronekoId;
        // the ID must be 6 to 60 characters, all from the allowed set
        boolean validUserId = userId != null
                && !userId.equals("")
                && userId.length() >= 6
                && userId.length() <= 60
                && !Pattern.compile("[^!#$%&'*+-./=?@^_`{|}~0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]")
                .matcher(userId).find();
        // Example: "abc12" fails on length 5; "user_01@x" passes; "user 01" fails because a space
        // is outside the allowed class. Inside the class, "+-." is a range from '+' to '.', so it
        // also admits ','.
        if (validUserId && StringUtils.isNotEmpty(info.password)) {
            loginInfo = info;
            // Success switches to the second-auth view. An error shows the server's error dialog.
            ApiCall task = ApiCall.create(new LoginApi(loginInfo),
                    response -> showSecondAuthView(),
                    (ApiErrorResponse error) -> onApiError(error));
            // An already showing progress dialog is reused; only a newly created one gets the
            // listener that cancels this task.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialogFactory.createProgressDialog(this, 0);
                progressDialog.setOnCancelListener(dialog -> task.cancel());
                progressDialog.show();
            }
            // The method returns right after starting the request; the result arrives through the
            // two callbacks.
            task.execute();
            return;
        }
        // The failure path closes any leftover progress dialog before showing the input-error
        // dialog.
        authInProgress = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.str_poptitle_input_err));
        dialogData.setMessage(getString(R.string.str_popmsg_loginwarning));
        dialogData.setPositiveButton(getString(R.string.str_ok));
        requestShowDialog(dialogData);
    }

    /**
     * Sends the one-time code. An empty code shows an input-error dialog and sends nothing.
     */
    private void doSecondPhaseAuth() {
        String onetimePassword = ((EditText) findViewById(R.id.login_onetime_password)).getEditableText().toString();
        if (!StringUtils.isNotEmpty(onetimePassword)) {
            authInProgress = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            DialogData dialogData = new DialogData();
            dialogData.setTitle(getString(R.string.str_poptitle_input_err));
            dialogData.setMessage(getString(R.string.str_popmsg_secondauth_inputwarning));
            dialogData.setPositiveButton(getString(R.string.str_ok));
            requestShowDialog(dialogData);
            return;
        }
        // Reads the trust checkbox at send time, so the last toggle before tapping counts.
        boolean trustDevice = ((CheckableImageView) findViewById(R.id.regist_device_with_trust_checkbox))
                .isChecked();
        // If doLogin never stored credentials, they are taken from the current fields instead.
        if (loginInfo == null) {
            loginInfo = buildLoginInfo();
        }
        LoginInfo info = loginInfo;
        info.onetimePassword = onetimePassword;
        info.trustDevice = trustDevice;
        // Success moves on to registerPopinfoId. Any error shows the fixed second-auth warning
        // rather than the server's message, and the screen stays on the one-time-password view.
        ApiCall task = ApiCall.create(new SecondAuthApi(info),
                response -> registerPopinfoId(),
                (ApiErrorResponse error) -> showSecondAuthError());
        // This dialog is created with type 3 and has no cancel listener, unlike the login dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialogFactory.createProgressDialog(this, 3);
            progressDialog.show();
        }
        task.execute();
    }

    /**
     * Clears the one-time field, so a code from an earlier attempt never carries over.
     */
    private void showSecondAuthView() {
        isLoginViewShown = false;
        dismissProgressDialog();
        hideKeyboard(getCurrentFocus());
        findViewById(R.id.login_view).setVisibility(View.GONE);
        findViewById(R.id.second_auth_view).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.login_onetime_password)).setText(null);
    }

    /**
     * Sends the Popinfo ID together with the shared loginInfo; its success hands the LoginResult
     * to onLoginSuccess.
     */
    private void registerPopinfoId() {
        String popinfoId = Popinfo.getPopinfoId(getApplicationContext());
        ApiCall task = ApiCall.create(new PopinfoRegisterApi(loginInfo, popinfoId),
                (LoginResult result) -> onLoginSuccess(result),
                (ApiErrorResponse error) -> onApiError(error));
        // If the second-auth dialog is still up it is reused as is; only a new dialog gets a
        // cancel listener for this task.
        if (progressDialog != null && progressDialog.isShowing()) {
            task.execute();
            return;
        }
        progressDialog = ProgressDialogFactory.createProgressDialog(this, 0);
        progressDialog.setOnCancelListener(dialog -> task.cancel());
        progressDialog.show();
        task.execute();
    }

    /**
     * Leaves the server error's display to ApiErrorCallback once the progress dialog is gone.
     */
    private void onApiError(ApiErrorResponse error) {
        authInProgress = false;
        dismissProgressDialog();
        new ApiErrorCallback(this, null).onError(error);
    }

    /**
     * Leaves loginInfo as it is, so a retry with a new code reuses the same credentials.
     */
    private void showSecondAuthError() {
        dismissProgressDialog();
        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.str_poptitle_login_err));
        dialogData.setMessage(getString(R.string.str_popmsg_secondauth_authwarning));
        dialogData.setPositiveButton(getString(R.string.str_ok));
        requestShowDialog(dialogData);
    }

    /**
     * A resultCode of 1 shows a login error and stores nothing.
     */
    private void onLoginSuccess(LoginResult result) {
        dismissProgressDialog();
        if (result.resultCode == 1) {
            DialogData dialogData = new DialogData();
            dialogData.setTitle(getString(R.string.str_poptitle_login_err));
            dialogData.setMessage(getString(R.string.str_popmsg_login_err));
            dialogData.setPositiveButton(getString(R.string.str_ok));
            requestShowDialog(dialogData);
            return;
        }
        try {
            // registStatus "3" and fillMembersDataFlag "1" each clear the stored session and open
            // a web page with the returned session and token in the "other_params" bundle, using
            // request code 9999. A null registStatus throws inside this try and ends in the
            // system-error dialog.
            if (result.registStatus.equals("3")) {
                preferences.clearLoginSession();
                String myPageSession = result.myPageSession;
                String tokenId = result.tokenId;
                Intent intent = new Intent(this, CustomWebViewActivity.class);
                intent.putExtra("api_type", ApiConstants.ApiName.LOGIN_WEB_REGIST_PAGE.ordinal());
                intent.putExtra("temp_session", true);
                Bundle bundle = new Bundle();
                bundle.putString("mypagesession", myPageSession);
                bundle.putString("tokenId", tokenId);
                intent.putExtra("other_params", bundle);
                intent.putExtra("alert_on_close", true);
                startActivityForResult(intent, 9999);
                return;
            }
            if ("1".equals(result.fillMembersDataFlag)) {
                preferences.clearLoginSession();
                String myPageSession = result.myPageSession;
                String tokenId = result.tokenId;
                Intent intent = new Intent(this, CustomWebViewActivity.class);
                intent.putExtra("api_type", ApiConstants.ApiName.FILL_MEMBERS_DATA_PAGE.ordinal());
                intent.putExtra("temp_session", true);
                Bundle bundle = new Bundle();
                bundle.putString("mypagesession", myPageSession);
                bundle.putString("tokenId", tokenId);
                intent.putExtra("other_params", bundle);
                intent.putExtra("alert_on_close", true);
                startActivityForResult(intent, 9999);
                return;
            }
        } catch (Exception e) {
            DialogData dialogData = new DialogData();
            dialogData.setTitle(getString(R.string.str_poptitle_system_err));
            dialogData.setMessage(getString(R.string.str_popmsg_system_err));
            dialogData.setPositiveButton(getString(R.string.str_ok));
            requestShowDialog(dialogData);
            return;
        }

        AppPreferences prefs = this.preferences;
        LoginInfo info = this.loginInfo;
        // Removal runs before the save below, so a login that both revokes and registers trust
        // ends with the new values stored.
        if (!info.isTrustAvailable() || info.trustRevoked) {
            prefs.removeValue("trust_device_id");
            prefs.removeValue("trust_kuroneko_id");
        }
        // Trust data is stored only when a device ID is present and the trust checkbox was checked
        // at send time.
        if (StringUtils.isNotEmpty(info.deviceId) && info.trustDevice) {
            prefs.saveEncryptedString("trust_device_id", info.deviceId);
            prefs.saveEncryptedString("trust_kuroneko_id", info.kuronekoId);
        }

        // The zip and telephone parts are concatenated as strings; for example, "123" + "4567"
        // gives "1234567", and a null part becomes the text "null".
        prefs.removeValue("web_instruction");
        prefs.saveEncryptedString("user_last_name", result.lastName);
        prefs.saveEncryptedString("user_first_name", result.firstName);
        prefs.saveEncryptedString("login_kuroneko_id", info.kuronekoId);
        prefs.saveEncryptedString("login_session_id", result.myPageSession);
        prefs.saveEncryptedString("login_token_id", result.tokenId);
        prefs.saveEncryptedString("user_mail_address", result.mailAddress);
        prefs.saveEncryptedString("user_mail_kind", result.mailKind);
        prefs.saveEncryptedString("user_zip_code", result.zipCode1 + result.zipCode2);
        prefs.saveEncryptedString("user_prefecture", result.prefecture);
        prefs.saveEncryptedString("user_city", result.city);
        prefs.saveEncryptedString("user_street_number", result.streetNumber);
        prefs.saveEncryptedString("user_building", result.building);
        prefs.saveEncryptedString("user_company_name", result.companyName);
        prefs.saveEncryptedString("user_division_name", result.divisionName);
        prefs.saveEncryptedString("user_telephone", result.telephone1 + result.telephone2 + result.telephone3);
        prefs.saveEncryptedString("user_machiaza_cd", result.machiazaCd);
        prefs.saveEncryptedString("user_banchi", result.banchi);
        prefs.saveEncryptedString("user_gou", result.gou);
        prefs.saveEncryptedString("user_honnin_ninsyo", result.honninNinsyo);
        prefs.saveEncryptedString("nyan_pay_policy_flg", result.nyanPayPolicyFlg);
        // The ID is remembered only if the save-ID box was checked when credentials were
        // collected.
        if (info.saveId) {
            prefs.saveEncryptedString("kuroneko_id", info.kuronekoId);
        }
        prefs.saveInt("info_count", result.infoCount);
        // The result is set here, but the activity is not finished by this method; the welcome
        // dialog follows.
        setResult(RESULT_OK, getIntent());

        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.str_welcome));
        dialogData.setMessage(getString(R.string.str_login_user_name, result.lastName, result.firstName));
        dialogData.setPositiveButton(getString(R.string.str_ok));
        dialogData.setDialogType(6);
        dialogData.setResultType(6);
        requestShowDialog(dialogData);
    }

    /**
     * Tell caller we are done with login
     */
    final void finishWithSessionResult() {
        // An expired session reports -3 instead of RESULT_CANCELED (0), so the caller can tell a
        // declined re-login from a plain cancel.
        boolean expired = getIntent().getBooleanExtra("is_session_expired", false);
        int result = expired ? -3 : RESULT_CANCELED;
        setResult(result, getIntent());
        finish();
    }

    /**
     * To show the confirm dialog when closing the second auth screen
     */
    private void showCloseConfirmDialog() {
        // Without a dialog ID, a response with buttonId 4 reaches finishWithSessionResult in
        // onDialogResponse.
        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.attention));
        dialogData.setMessage(getString(R.string.str_close_second_auth_message));
        dialogData.setPositiveButton(getString(R.string.str_yes));
        dialogData.setDialogType(4);
        dialogData.setNegativeButton(getString(R.string.str_no));
        requestShowDialog(dialogData);
    }

    /**
     * To show the confirm dialog when finish the second auth screen
     */
    final void showBackConfirmDialog() {
        // Same text as the close dialog, but its dialog ID makes onDialogResponse return to the
        // ID/password view instead of finishing.
        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.attention));
        dialogData.setMessage(getString(R.string.str_close_second_auth_message));
        dialogData.setPositiveButton(getString(R.string.str_yes));
        dialogData.setDialogType(4);
        dialogData.setNegativeButton(getString(R.string.str_no));
        dialogData.setDialogId("DIALOG_ID_STR_BACK_TO_ID_PASSWORD_VIEW");
        requestShowDialog(dialogData);
    }

    /**
     * The base class gets the first chance to handle the response; here only buttonId 4 is
     * handled, split by dialog ID.
     */
    @Override
    public final boolean onDialogResponse(String dialogId, int buttonId, Object callbackData) {
        if (super.onDialogResponse(dialogId, buttonId, callbackData)) {
            return true;
        }
        if (4 == buttonId) {
            if ("DIALOG_ID_STR_BACK_TO_ID_PASSWORD_VIEW".equals(dialogId)) {
                showLoginView();
            } else {
                finishWithSessionResult();
            }
            return true;
        }
        return false;
    }

    /**
     * The back key closes the screen from the ID/password view but asks for confirmation on the
     * second-auth view; it is consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoginViewShown) {
                finishWithSessionResult();
            } else {
                showBackConfirmDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps loginInfo and the typed ID and password, so the user can resubmit or edit them.
     */
    final void showLoginView() {
        isLoginViewShown = true;
        findViewById(R.id.login_view).setVisibility(View.VISIBLE);
        findViewById(R.id.second_auth_view).setVisibility(View.GONE);
    }

    /**
     * The slide-close animation is set right after finishing, so it applies to this activity's
     * exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_up_close_enter, R.anim.slide_up_close_exit);
    }
}
