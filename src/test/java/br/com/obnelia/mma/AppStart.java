package br.com.obnelia.mma;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from its launcher with the stand-ins up, follows it
 * as its timers and intents move it (splash, ad splash, home) and prints each screen it reaches.
 * Surefire's default patterns skip it; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Activity screen = AppDriver.open(AppDriver.launcherIntent());
		print(screen);
		for (int step = 0; step < 40; step++) {
			AppDriver.advance(500);
			Activity next = AppDriver.next(screen);
			if (next != null) {
				screen = next;
				AppDriver.settle(500);
				print(screen);
			}
		}
		System.out.println("--- 20 s later");
		print(screen);
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getName());
		for (String text : AppDriver.visibleTexts(activity))
			System.out.println("  " + text.replace('\n', ' '));
	}
}
