/*
 * Launches the app's launcher activity under Robolectric with permissions and a location given. It
 * follows each activity that the current screen starts and each newly shown dialog, and prints
 * their visible text to standard output. Each loop round advances the main looper by 100 ms. The
 * loop ends after 80 rounds in a row with nothing new, which is 8 seconds of looper time. It then
 * reports the screen it stopped on.
 */
package com.norrabex.prod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start (README): launches the launcher activity with the stand-ins running and prints
 * each screen it reaches until the app waits for the user. Not a test: run it with
 * mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        grantPermissions();
        giveLocation(USER_LAT, USER_LONG);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = show(launch);
        Dialog shown = null;
        for (int quiet = 0; quiet < 80; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives other threads 25 ms of real time per round, since idling the looper does not
            // advance them.
            Thread.sleep(25);
            // Only activities started by the current screen are followed. A screen reached is
            // rebuilt with its intent, and the quiet count starts over.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = show(next);
                quiet = 0;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // `shown` holds the dialog printed last, so a dialog that stays up is printed only
            // once.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("-- dialog: " + (dialog instanceof AlertDialog ? dialogText((AlertDialog) dialog) : ""));
                print(dialog.getWindow().getDecorView(), "   ");
                quiet = 0;
            }
        }
        System.out.println("== waiting for the user on " + current.getClass().getSimpleName());
    }

    private Activity show(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component; an intent with no component would throw
        // here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed to buildActivity so that its extras reach the new screen.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("== " + screen.getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "   ");
        return activity;
    }

    /**
     * Walks the view tree depth first and skips hidden views together with their children. Button
     * text is printed in brackets, and an empty field prints its hint in angle brackets. The
     * indent never grows, so the output is flat. Views that are neither text views nor groups
     * print nothing.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                System.out.println(indent + (view instanceof Button ? "[" + text.getText() + "]" : text.getText()));
            else if (text.getHint() != null)
                System.out.println(indent + "<" + text.getHint() + ">");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
