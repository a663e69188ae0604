package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    /** Starts the top screen as the version check does and returns the dialog last shown. */
    private static AlertDialog start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)
                .putExtra("from_class_name", "VersionCheckActivity");
        Robolectric.buildActivity(TopActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void whatsNewShownUntilDontShowAgain() {
        AlertDialog first = start();
        assertEquals("What's new", shadowOf(first).getTitle().toString());
        first.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = start();
        assertNotSame(first, second);
        second.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, start());
    }
}
