/*
 * Starts the activity that the manifest marks as the launcher, taking it through Robolectric's
 * full setup, and prints an outline of its screen: the class started, the action bar title, then
 * every view under the content frame. start finds the class through the package manager's launch
 * intent, and print walks the view tree depth first from the content root.
 */
package example.smartbar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the manifest's launcher activity under Robolectric, as Android would, and prints its
 * screen. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("example.smartbar");
        // setup() runs create, start and resume, so the printed screen is the one a user would see
        // after launch; passing the launch intent gives the activity the same getIntent() as a
        // real start.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("started " + launch.getComponent().getClassName());
        System.out.println("action bar: " + activity.getActionBar().getTitle());
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Views with no id have NO_ID, which is -1, so the > 0 test prints no #name for them.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Buttons extend TextView, so they print their text; other views show their content
        // description when they have one.
        String label = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + label
                + (view.hasOnClickListeners() ? " (clickable)" : ""));
        // Each level adds two spaces of indent; for a view that is not a ViewGroup the loop stops
        // before its first pass.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
