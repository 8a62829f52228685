/*
 * Checks that the launcher intent resolves to SplashScreen, that the splash opens HomeScreen at
 * 3000 ms and not before, and that HomeScreen then shows its New button.
 */
package sa.pribelio.photovideomaker;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher opens SplashScreen, which opens HomeScreen after 3000 ms and finishes. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherStartsSplashThenHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent is limited to this app's package, so only its own launcher activity
        // can match.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashScreen.class.getName(), info.activityInfo.name);

        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // At 2900 ms nothing has started; the next 100 ms reach 3000 ms, when HomeScreen starts
        // and the splash finishes.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // HomeScreen itself starts as the app starts it.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.btnNew).getVisibility());
    }
}
