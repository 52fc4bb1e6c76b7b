/*
 * Checks startup as the manifest defines it: the package's launch intent targets SplashActivity,
 * the application object is NetcoApplication, and the launcher activity uses Theme_Mma. The second
 * test builds the splash from that same launch intent and expects it to start SplashPubActivity
 * and finish itself.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import br.com.obnelia.mma.phone.SplashPubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void manifestNamesLauncherApplicationAndTheme() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.obnelia.mma");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication() instanceof NetcoApplication);
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(launch.getComponent(), 0);
		assertEquals(R.style.Theme_Mma, info.getThemeResource());
	}

	@Test
	public void splashOpensAdSplashAfterItsDelay() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.obnelia.mma");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertNotNull(splash.findViewById(android.R.id.content));
		// Idling the main looper for 1700 ms runs the splash's delayed handoff, so the splash's
		// delay must be no longer than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SplashPubActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
