/*
 * Creates the AndroidX DialogFragment that shows a DialogData on an AppCompatBaseActivity. It
 * reuses CommonDialogFragment.build and hasContent, so both fragment kinds draw the same dialog
 * and post the same actions. Answers go to postResponse under the data's response type key.
 */
package jp.co.quabetor.QuabetorOfficialApp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.co.quabetor.QuabetorOfficialApp.activity.AppCompatBaseActivity;

/**
 * The AndroidX form of {@link CommonDialogFragment}, for AppCompatBaseActivity screens.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static DialogFragment newInstance(DialogData data) {
        DataDialogFragment fragment = new DataDialogFragment();
        fragment.dialogData = data;
        fragment.setCancelable(data.isCancelable());
        return fragment;
    }

    public static class DataDialogFragment extends DialogFragment {
        private DialogData dialogData;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Nothing to show: recreated without its data, or a dialog that only carries its action.
            if (!CommonDialogFragment.hasContent(dialogData)) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return CommonDialogFragment.build(requireActivity(), dialogData, this::post);
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            if (dialogData != null) {
                // getResponseData returns the same object as getData.
                post(dialogData.getCancelAction(), dialogData.getResponseData());
            }
        }

        /**
         * The cast requires an AppCompatBaseActivity host.
         */
        private void post(int action, Object data) {
            ((AppCompatBaseActivity) requireActivity()).postResponse(dialogData.getResponseType(), action, data);
        }
    }
}
