/*
 * Shows a DialogData as an AlertDialog inside a framework DialogFragment and reports each answer
 * to the hosting BaseActivity. build is shared with the AndroidX fragment in DialogFactory: it
 * sets the title, the message or item list and up to two buttons, wiring each to a ResponseSink
 * that takes an action and its data. Button, item and cancel answers all end in postResponse under
 * the dialog's callback key. The DialogData lives only in a field, so a fragment the system
 * recreates has none and closes itself in onCreate.
 */
package jp.co.quabetor.QuabetorOfficialApp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.activity.BaseActivity;

/**
 * Shows a {@link DialogData} on a BaseActivity and posts the chosen action back to it.
 */
public class CommonDialogFragment extends DialogFragment {

    /** Receives the action of the answer given and its data. */
    interface ResponseSink {
        void post(int action, Object data);
    }

    private DialogData dialogData;

    public static CommonDialogFragment newInstance(DialogData data) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.dialogData = data;
        // Closing by back press follows the data; closing by a touch outside is set separately in
        // build.
        fragment.setCancelable(data.isCancelable());
        return fragment;
    }

    /** Builds the dialog for data; each button, item and cancel passes its action to sink. */
    static AlertDialog build(Context context, final DialogData data, final ResponseSink sink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(data.getTitle());
        if (data.getItems() != null) {
            // Each item posts the action and data DialogData gives for its position: without item
            // actions, that is the dialog type and the position as an Integer.
            builder.setItems(data.getItems(), (dialog, which) -> sink.post(data.getItemAction(which), data.getItemData(which)));
            // A list dialog has no room for a message, so the message goes below the list.
            if (!TextUtils.isEmpty(data.getMessage())) {
                TextView message = new TextView(context);
                // 8 dp in pixels: at density 2.0 that is 16 px, so the sides get 48 px and the top
                // 16 px.
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                message.setPadding(3 * padding, padding, 3 * padding, 0);
                message.setText(data.getMessage());
                builder.setView(message);
            }
        } else {
            builder.setMessage(data.getMessage());
        }
        // A null label leaves that button out, so a dialog may have neither button.
        if (data.getPositiveLabel() != null) {
            builder.setPositiveButton(data.getPositiveLabel(), (dialog, which) -> sink.post(data.getPositiveAction(), data.getData()));
        }
        if (data.getNegativeLabel() != null) {
            builder.setNegativeButton(data.getNegativeLabel(), (dialog, which) -> sink.post(data.getNegativeAction(), data.getData()));
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(data.isCancelable());
        return dialog;
    }

    /** True when data has a title, a message or items to show. */
    static boolean hasContent(DialogData data) {
        return data != null && (data.getItems() != null || !TextUtils.isEmpty(data.getTitle())
                || !TextUtils.isEmpty(data.getMessage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogData == null) {
            // Recreated by the system without its data: nothing to show.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sink is post, so every answer reaches the activity under the callback key.
        return build(getActivity(), dialogData, this::post);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or a touch outside posts the cancel action with the dialog's data.
        if (dialogData != null) {
            post(dialogData.getCancelAction(), dialogData.getData());
        }
    }

    /**
     * The host must be a BaseActivity; any other activity makes the cast throw.
     */
    private void post(int action, Object data) {
        ((BaseActivity) getActivity()).postResponse(dialogData.getCallbackKey(), action, data);
    }
}
