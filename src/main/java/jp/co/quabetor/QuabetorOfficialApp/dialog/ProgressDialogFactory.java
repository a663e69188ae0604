/*
 * Builds a progress dialog with the app's dialog theme and a waiting message, then uses a popup ID
 * to pick its title and whether it can be cancelled. IDs 1 to 4 give a dialog the user cannot
 * dismiss; any other value gives one that the back key, a touch outside or a cancel button can
 * dismiss.
 */
package jp.co.quabetor.QuabetorOfficialApp.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.quabetor.QuabetorOfficialApp.R;

public final class ProgressDialogFactory {

    /**
     * ProgressDialogオブジェクトを作成
     *
     * @param context
     * @param intPopupId ダイアログ種別ID
     * @return ProgressDialogオブジェクト
     */
    public static ProgressDialog createProgressDialog(Context context, int intPopupId) {

        ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyDialogTheme);
        progressDialog.setMessage(context.getString(R.string.str_popmsg_wating));

        if (intPopupId == 1) {
            progressDialog.setTitle(R.string.str_poptitle_userdataupt);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (intPopupId == 2) {
            progressDialog.setTitle(R.string.str_poptitle_recepting);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (intPopupId == 3 || intPopupId == 4) {
            progressDialog.setTitle(R.string.str_poptitle_transfer);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            // キャンセル可能な通信中ダイアログ
            progressDialog.setTitle(R.string.str_poptitle_transfer);
            // Any ID outside 1 to 4, for example 0 or 5, reaches this branch and gets the same
            // transfer title but can be dismissed.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.str_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // cancel(), like the back key, fires the OnCancelListener that stops
                            // the request.
                            dialogInterface.cancel();
                        }
                    });
        }
        // The dialog is returned without being shown; showing it is left to the caller.
        return progressDialog;
    }
}
