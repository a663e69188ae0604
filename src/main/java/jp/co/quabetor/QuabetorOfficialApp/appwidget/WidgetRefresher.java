/*
 * Refreshes the tracking app widgets, driven by the slip number stored for the first widget. With
 * no number, the widgets are redrawn from stored data only. With a number, the status is fetched
 * through an InquiryRequest, saved in WidgetStore and drawn by WidgetUpdater, either through a
 * service or immediately plus a scheduled job, depending on a platform version check. fetchStatus
 * reports its outcome through the optional StatusCallback.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import android.content.Context;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import jp.co.quabetor.QuabetorOfficialApp.appwidget.model.WidgetItem;
import jp.co.quabetor.QuabetorOfficialApp.luggage.LuggageCategory;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InquiryRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;

/*
 * WidgetRefresher
 * アプリウィジェットの表示更新を行います。
 **/
public final class WidgetRefresher {

    public static void refreshWidgets(Context context) {
        String number = getFirstSlipNumber(context);

        // Without a number no request is made, and the stored items are drawn as they are, so
        // items without a number get the no-number layout.
        if (number == null){
            WidgetUpdater.updateWidgets(context, WidgetStore.getWidgetItems(context));
        } else if (Build.VERSION.SDK_INT < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.p){
            InqStatusService.startService(context);
        } else {
            // Fetches now and also schedules a job for later refreshes.
            fetchStatus(context,null);
            InqStatusJobService.schedule(context);
        }
    }

    /**
     * Returns false, with no request, when no number is stored. True only means the request was
     * issued; the outcome arrives later through the callback, which may be null.
     */
    public static boolean fetchStatus(final Context context, final StatusCallback callback) {
        String number = getFirstSlipNumber(context);
        if(number == null)
            return false;

        // Also started from the widget and its services, where no screen has made the queue yet.
        RequestManager.getInstance(context);
        ApiCall.create(
                new InquiryRequest(LuggageCategory.WIDGET, new String[]{number}),
                new ApiCall.SuccessCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The response is stored as a string before redrawing, and the widgets are
                        // then drawn from WidgetStore, not from the response directly.
                        WidgetStore.saveStatus(context, (String) response);
                        WidgetUpdater.updateWidgets(context, WidgetStore.getWidgetItems(context));
                        if(callback != null)
                            callback.onSuccess();
                    }
                },
                new ApiCall.ErrorCallback() {
                    @Override
                    public boolean onError(String errorCode, String description) {
                        if(callback != null)
                            callback.onFailure();
                        return false;
                    }
                }
        ).execute();
        return true;
    }

    /**
     * 1つ目の追跡ウィジェットに登録された、先頭の伝票番号を返します。
     * ない場合はnullを返します。
     * @return 伝票番号またはnull
     */
    public static String getFirstSlipNumber(Context context) {

        WidgetItem[] carryStatuses = WidgetStore.getWidgetItems(context);
        if (carryStatuses.length == 0)
            return null;
        String number = carryStatuses[0].slipNumber;
        // An empty string counts as no number, so callers need only a null check.
        if(number == null || number.equals(""))
            return null;
        return number;
    }

    /**
     * Uses the same first-number check as getFirstSlipNumber and also requires WidgetStore's
     * tracking flag.
     */
    public static boolean hasTrackedSlip(Context context) {
        WidgetItem[] carryStatuses = WidgetStore.getWidgetItems(context);
        if (carryStatuses.length == 0)
            return false;
        String number = carryStatuses[0].slipNumber;
        if(number == null || number.equals(""))
            return false;

        return WidgetStore.isTracking(context);
    }

    /**
     * Lets callers of fetchStatus learn whether the inquiry succeeded or failed.
     */
    public interface StatusCallback {
        public void onSuccess();
        public void onFailure();
    }
}
