/*
 * End-to-end tests of the multiple inquiry screen against a stub tracking server, with the active
 * network marked as having internet. Some tests start it alone to check input validation, text
 * size and state kept across recreation. Others reach it from the top screen and walk through
 * search, the result list, the detail screen, saving to history and reopening from the top
 * screen's history. The helpers follow each started intent by building the next activity from it,
 * so every step runs the real screen code.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.follow;
import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.model.InquiryHistory;
import stubs.StubServer;
import stubs.TrackRoutes;

@RunWith(RobolectricTestRunner.class)
public class InquiryMultipleInputActivityTest {

    /**
     * Kept so the later steps of a test can go back to the top screen it was opened from.
     */
    private TopActivity top;

    @Before
    public void setUp() throws Exception {
        // Parcels added in a test stay registered until tearDown clears them.
        TrackRoutes.register(StubServer.start());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        TrackRoutes.clear();
    }

    /**
     * item selects the row layout; each row holds its own number box.
     */
    private static void type(InquiryMultipleInputActivity screen, int item, String number) {
        ((EditText) screen.findViewById(item).findViewById(R.id.inquiry_number)).setText(number);
    }

    /** From the launched top screen, the inquiry page's button opens the multiple inquiry. */
    private InquiryMultipleInputActivity openMultipleInput() throws InterruptedException {
        // The top screen comes from TopActivityTest's helper, so it starts the same way as in that
        // test.
        top = TopActivityTest.start();
        top.findViewById(R.id.inquiry_multiple_button).performClick();
        return follow(top, InquiryMultipleInputActivity.class);
    }

    /** Searches the typed numbers and opens the result list. */
    private static InquiryMultipleResultActivity search(InquiryMultipleInputActivity input) throws Exception {
        input.findViewById(R.id.search).performClick();
        return follow(input, InquiryMultipleResultActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View area, int id) {
        return ((TextView) area.findViewById(id)).getText().toString();
    }

    @Test
    public void searchNeedsOneNumberWithValidCheckDigit() {
        InquiryMultipleInputActivity screen = Robolectric.buildActivity(InquiryMultipleInputActivity.class).setup().get();
        // Only one number is typed, and the activity rejects it, so the search shows the slip
        // number error instead of starting a screen.
        type(screen, R.id.item1, "123456789010");
        screen.findViewById(R.id.search).performClick();
        // The error dialog is added through a fragment commit posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        TextView message = ((AlertDialog) fragment.getDialog()).findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.str_popmsg_slipno_err), message.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyBoxKeepsItsHintSizeAfterReturningToTheScreen() {
        ActivityController<InquiryMultipleInputActivity> controller =
                Robolectric.buildActivity(InquiryMultipleInputActivity.class).setup();
        EditText box = controller.get().findViewById(R.id.item1).findViewById(R.id.inquiry_number);
        float large = box.getTextSize();
        // The box is emptied before the lifecycle round trips, so it comes back empty.
        box.setText("");
        // Two full round trips from pause back to resume; the sizes checked afterwards must match
        // those measured on first setup.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        box.setText("1");
        assertEquals(large, box.getTextSize(), 0.01f);
        box.setText("");
        // An empty box shrinks to 7/10 of the typed size, for example 30 to 21.
        assertEquals(large / 10 * 7, box.getTextSize(), 0.01f);
    }

    @Test
    public void memoAndNumbersSurviveRecreationWhileTheMemoScreenIsOpen() {
        ActivityController<InquiryMultipleInputActivity> controller =
                Robolectric.buildActivity(InquiryMultipleInputActivity.class).setup();
        Intent memo = new Intent().putExtra("inquiry_memo", "Gift");
        controller.get().findViewById(R.id.item1).findViewById(R.id.inquiry_memo).performClick();
        // The memo screen's result for row 1 is delivered to the same instance that started it.
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK, memo);
        type(controller.get(), R.id.item1, "1234-5678-9013");
        controller.get().findViewById(R.id.item2).findViewById(R.id.inquiry_memo).performClick();
        // Row 2's memo screen is left open while the activity is recreated.
        Intent request = shadowOf(controller.get()).getNextStartedActivity();

        // The result for the request made before recreation goes to the new instance, which must
        // still know which row asked for it.
        InquiryMultipleInputActivity screen = controller.recreate().get();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("inquiry_memo", "Books"));
        assertEquals("1234-5678-9013", text(screen.findViewById(R.id.item1), R.id.inquiry_number));
        // Rows that were never typed in stay empty after recreation.
        assertEquals("", text(screen.findViewById(R.id.item5), R.id.inquiry_number));
        assertEquals("Gift", text(screen.findViewById(R.id.item1), R.id.inquiry_memo));
        assertEquals("Books", text(screen.findViewById(R.id.item2), R.id.inquiry_memo));
    }

    @Test
    public void foundParcelIsSavedToHistoryAndOpenedFromThere() throws Exception {
        // Only this number is known to the stub; its last event, "In transit", becomes the status
        // that is later saved.
        TrackRoutes.addParcel("123456789013").event("Picked up", "2026/12/14", "18:00", "Shinjuku")
                .event("In transit", "2026/12/15", "20:00", "Haneda");
        InquiryMultipleInputActivity input = openMultipleInput();
        // These three numbers give the three row cases: a rejected number, a valid but unknown
        // number, and a found parcel.
        type(input, R.id.item1, "123456789010");
        type(input, R.id.item2, "100000000004");
        type(input, R.id.item3, "123456789013");
        InquiryMultipleResultActivity result = search(input);

        // Rows of a bad check digit and of an unknown number show the message and open nothing.
        ListView list = result.findViewById(R.id.result_list);
        assertEquals("Slip number error", ((Map<?, ?>) list.getAdapter().getItem(0)).get("status"));
        assertEquals("Slip number not registered", ((Map<?, ?>) list.getAdapter().getItem(1)).get("status"));
        // Clicking the two error rows must start nothing; nextStarted skips any permission prompts
        // before this check.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        assertNull(nextStarted(result));

        shadowOf(list).performItemClick(2);
        InquiryResultDetailActivity detail = follow(result, InquiryResultDetailActivity.class);
        // Gives posted work half a second of looper time, so the event rows are added before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup events = detail.findViewById(R.id.HistoryInformation);
        assertEquals(View.VISIBLE, events.getVisibility());
        assertEquals(2, events.getChildCount());
        assertEquals("Haneda", ((TextView) events.getChildAt(1).findViewById(R.id.OfficeName)).getText().toString());

        // Save: the history screen asks to confirm, and its answer saves the result shown.
        detail.findViewById(R.id.footer_save_history_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // The save request uses request code 2.
        assertEquals(2, request.requestCode);
        InquiryHistoryActivity confirm = Robolectric.buildActivity(InquiryHistoryActivity.class, request.intent)
                .setup().get();
        // The history screen shows its confirm dialog through posted work.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Passing the confirm screen's result back is what makes the detail screen save and show
        // its saved message.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView saved = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        assertEquals(detail.getString(R.string.str_popmsg_saved), saved.getText().toString());

        // The top screen's history (from its number error dialog) lists it and opens it again.
        ((EditText) top.findViewById(R.id.inquiry_number)).setText("1");
        top.findViewById(R.id.inquiry_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InquiryHistoryActivity history = follow(top, InquiryHistoryActivity.class);
        ListView saves = history.findViewById(R.id.history_list);
        // A single entry shows that the one save stored exactly one history entry.
        assertEquals(1, saves.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) saves.getAdapter().getItem(0);
        assertEquals("1234-5678-9013", row.get("slip"));
        assertEquals("In transit", row.get("status"));
        shadowOf(saves).performItemClick(0);
        InquiryResultDetailActivity again = follow(history, InquiryResultDetailActivity.class);
        assertEquals("In transit", text(again, R.id.LastDescription));
        // Opening the parcel from history does not add another saved entry.
        assertEquals(1, InquiryHistory.loadAll(again).size());
    }

    @Test
    public void packageDetailListsThePackagesOfTheParcel() throws Exception {
        TrackRoutes.Parcel parcel = TrackRoutes.addParcel("123456789013")
                .event("In transit", "2026/12/15", "20:00", "Haneda")
                .pack("123456789013-1", "Delivered").pack("123456789013-2", "In transit")
                .pack("123456789013-3", "At the office");
        // The EXPRESS service code is what makes the detail screen show the package detail link.
        parcel.serviceTypeCode = "EXPRESS";
        InquiryMultipleInputActivity input = openMultipleInput();
        type(input, R.id.item1, "123456789013");
        InquiryMultipleResultActivity result = search(input);
        shadowOf((ListView) result.findViewById(R.id.result_list)).performItemClick(0);
        InquiryResultDetailActivity detail = follow(result, InquiryResultDetailActivity.class);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_ex).getVisibility());
        detail.findViewById(R.id.detail_ex).performClick();
        // Built from the intent the detail screen started for a result.
        InquiryResultDetailExActivity packages = Robolectric.buildActivity(InquiryResultDetailExActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup rows = packages.findViewById(R.id.inquiry_result_detail_ex_express);
        assertEquals(3, rows.getChildCount());
        // Each row is labelled by its position, so row 1 shows "No.2".
        assertEquals("No.2", ((TextView) rows.getChildAt(1).findViewById(R.id.DenpyoNumberLabel)).getText().toString());
        assertEquals("123456789013-2", ((TextView) rows.getChildAt(1).findViewById(R.id.DenpyoNumber)).getText().toString());
        assertEquals("At the office", ((TextView) rows.getChildAt(2).findViewById(R.id.Status)).getText().toString());
    }
}
