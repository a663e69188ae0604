/*
 * Drives the app under Robolectric, with native graphics, from its launcher Activity through at
 * most ten screens. Each screen is built, and the main looper is idled until the screen starts
 * another Activity or about three seconds pass. Then the queued job work runs, and the window,
 * plus any dialog still showing, is saved as a PNG with its texts printed. Route classes are
 * registered on a StubServer by reflection, so areas without routes are skipped. At the end it
 * prints the device's popinfo ID and whether SdkRoutes holds it as active.
 */
package jp.co.quabetor.QuabetorOfficialApp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.quavalor.popinfo.sdk.Popinfo;
import stubs.SdkRoutes;
import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app as Android would, from the manifest's launcher, against the
 * server stand-in (with the work queued for job services); saves each screen reached under
 * target/screens/ and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.WorkKeepingJobScheduler.class)
public class StartApp {

    /** Keeps the work queued with JobScheduler.enqueue, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and concurrent, because enqueue may run on worker threads while the test thread
         * drains the queue in runQueuedWork.
         */
        static final ConcurrentLinkedQueue<Object[]> queued = new ConcurrentLinkedQueue<>();

        /**
         * minSdk 26 matches the platform level at which JobScheduler.enqueue exists.
         */
        @Implementation(minSdk = 26)
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(new Object[]{job, work});
            // Still delegates, so Robolectric's own scheduler records the job as before.
            return super.enqueue(job, work);
        }
    }

    /** Hands each queued work item to its job service, as the system does. */
    private static void runQueuedWork() throws Exception {
        // onHandleWork is protected in JobIntentService, so it is reached by reflection, with
        // setAccessible allowing the call from this package.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // poll drains the queue until it is empty, so work enqueued while an item is handled also
        // runs in the same call.
        for (Object[] item; (item = WorkKeepingJobScheduler.queued.poll()) != null; ) {
            // The service class comes from the JobInfo's component name; each item gets a newly
            // created service that is destroyed afterwards, so no state carries over between
            // items.
            ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(
                    ((JobInfo) item[0]).getService().getClassName()).asSubclass(Service.class)).create();
            // The Intent is taken from the JobWorkItem, as the system would deliver it; an
            // exception in the handler arrives wrapped in InvocationTargetException and fails the
            // run.
            handle.invoke(service.get(), ((JobWorkItem) item[1]).getIntent());
            service.destroy();
        }
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        for (String routes : new String[]{"stubs.AppRoutes", "stubs.SdkRoutes", "stubs.StartRoutes",
                "stubs.LoginRoutes", "stubs.TrackRoutes", "stubs.DetailRoutes", "stubs.InvoiceRoutes", "stubs.WebRoutes"}) {
            try {
                // A missing route class is skipped, but a class without a static
                // register(StubServer) method still fails the run with NoSuchMethodException.
                Class.forName(routes).getMethod("register", StubServer.class).invoke(null, server);
            } catch (ClassNotFoundException e) {
                // an area without routes
            }
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher intent from the merged manifest; if it is null the loop below never runs.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // Stops after ten screens, or when the next intent is null, has no explicit component, or
        // points outside the app's package, such as a browser intent.
        for (int screen = 1; next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(pkg) && screen <= 10; screen++) {
            // setup() runs create, start, postCreate, resume and visible, so the screen is laid
            // out before it is drawn.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Lets the server calls answer and the screen settle.
            for (int i = 0; i < 60 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Sixty rounds of 50 ms cap the wait at about three seconds; the sleep lets worker
                // threads, such as LoadTask's, finish their calls before the next idle delivers
                // their results.
                Thread.sleep(50);
            }
            // Job work runs after the wait, so anything it posts to the main looper is handled by
            // the idle that follows.
            runQueuedWork();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen number comes first, so files sort in visit order up to 9; a tenth screen,
            // 10-, sorts between 1- and 2-.
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("== " + name);
            save(activity.getWindow().getDecorView(), name);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing is saved, under the screen's name with a -dialog
            // suffix.
            if (dialog != null && dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), name + "-dialog");
            }
            // getNextStartedActivity takes the intent this screen started; null ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
        String id = Popinfo.getPopinfoId(RuntimeEnvironment.getApplication());
        // A null ID prints false without looking up the route table.
        System.out.println("== Popinfo ID " + id + ", registered at the stand-in: "
                + (id != null && SdkRoutes.devices.get(id).active));
    }

    private static void save(View root, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // A view that was never laid out has zero size, and createBitmap rejects zero dimensions,
        // so at least 1 by 1 is used.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this software draw produce real pixels instead of a blank
        // bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved target/screens/" + name + ".png");
        printTexts(root);
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView prints its text, or its hint in parentheses when the text is empty; if
            // the result is blank, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.trim().isEmpty()) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view.getContentDescription() != null) {
            // Views that are not text views, an ImageView for example, are printed by their
            // content description when they have one.
            System.out.println("   " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
