/*
 * Builds the error dialog from an ApiErrorResponse and asks the screen to show it; the ApiCallback
 * form of ApiCall.create calls onError between alting and alted.
 */
package jp.co.quabetor.QuabetorOfficialApp.api;

import jp.co.quabetor.QuabetorOfficialApp.activity.BaseActivity;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;

/**
 * Shows the error dialog of a failed call on its screen; the dialog's actions come back to the
 * screen's onDialogResponse under the callback key.
 */
public class ApiErrorCallback {

    private final BaseActivity activity;
    private final String callbackKey;

    public ApiErrorCallback(BaseActivity activity, String callbackKey) {
        this.activity = activity;
        this.callbackKey = callbackKey;
    }

    public void onError(ApiErrorResponse error) {
        DialogData data = ErrorDialogFactory.createErrorDialog(activity, error.apiName, error.errorType,
                error.status, error.message, error.items);
        // The key lets the screen tell this dialog's answer apart from other dialogs; it is set
        // before the show request, so the dialog carries it.
        data.setCallbackKey(callbackKey);
        activity.requestShowDialog(data);
    }
}
