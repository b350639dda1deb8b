/*
 * Runs the app's launcher activity once under Robolectric and dumps its settled state for a person
 * to read. The test resolves the launcher from the package manager and takes it through setup().
 * It then drains the queue of started services, handing each intent to a DownloadDataIntentService
 * it builds, and idles the main looper. Only after that does it draw the decor view to a PNG, walk
 * the view tree through printTexts, and report any showing alert dialog and the next activity the
 * screen tried to start.
 */
package gov.pelraro.healthiq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its launcher does, under Robolectric: the manifest's MAIN/LAUNCHER activity,
 * with the services it starts run by this host. Saves target/home-screen.png and prints the
 * texts on screen. Run it with the README's start command (the data-server stand-in on loopback).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Setting the package limits the MAIN/LAUNCHER lookup to this app; the class name of the
        // match then makes the intent explicit.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        System.out.println("Launcher activity: " + launcher.activityInfo.name);
        launch.setClassName(app, launcher.activityInfo.name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible in turn.
        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();

        // The host's part: run the services that the activity started.
        Intent service;
        // The loop ends only when no started service is left, so a service started while another
        // is handled also runs.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("Running service: " + service.getComponent().getShortClassName());
            DownloadDataIntentService download = Robolectric.buildService(DownloadDataIntentService.class, service).create().get();
            download.onHandleIntent(service);
        }
        // Five seconds of main-looper time let posted work and animations run before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw real pixels into a bitmap the size of the laid-out
        // decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home-screen.png");
        System.out.println("Texts on screen:");
        printTexts(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // peek leaves the intent queued; an intent here means the screen is waiting on a result.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("Waiting for the host to answer: " + next.getAction());
        }
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped along with their whole subtree; a view prints its
        // text if it has any, or else its content description, and then its children depth-first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
