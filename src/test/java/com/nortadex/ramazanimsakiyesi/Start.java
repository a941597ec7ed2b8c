/*
 * Nothing is asserted, so only an exception makes this run fail. Each activity gets time to start
 * another or finish, is printed with its showing dialogs, and is destroyed once a next intent
 * exists. The last activity, which started nothing, is left running.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this host (`mvn -B test -Dtest=Start`): brings the prayer-times server
 * stand-in up, launches the manifest's launcher activity as Android does, then each activity that
 * the current one starts, in turn, until none opens, and prints each screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Fixtures.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher entry is used; an app with none would throw here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Naming the class makes the intent explicit, which the loop needs because it loads each
        // activity class from getComponent.
        Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        while (intent != null) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            // A one-slot array is used because the lambda can only assign through an effectively
            // final local. It keeps the intent the poll took, since getNextStartedActivity removes
            // what it returns.
            Intent[] next = new Intent[1];
            try {
                Fixtures.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || activity.isFinishing());
            } catch (AssertionError stillOpen) { }
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            // Robolectric's list keeps dialogs after dismissal, so only those still showing are
            // printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("-- dialog");
                    print(dialog.getWindow().getDecorView());
                }
            }
            // The second call catches a start that came after the poll stopped.
            intent = next[0] != null ? next[0] : shadowOf(activity).getNextStartedActivity();
            if (intent != null) controller.pause().stop().destroy();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        // Adapter views must be tested before the ViewGroup branch they also belong to. They print
        // their adapter's items, including rows never laid out, and their children are not
        // visited.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("   " + list.getAdapter().getItem(i));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
