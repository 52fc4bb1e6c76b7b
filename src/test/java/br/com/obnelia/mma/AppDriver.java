package br.com.obnelia.mma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.foxykeep.datadroid.service.WorkerService;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Moves the app the way Android would inside Robolectric: runs the services it starts (their
 * workers on their own threads) until their results are delivered, lets the main thread's clock
 * run, and opens the activities it starts.
 */
public final class AppDriver {

	private static final long RESULT_TIMEOUT_MS = 20000;

	private AppDriver() {
	}

	public static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		device();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			services();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A device has an ANDROID_ID, which Robolectric leaves unset. */
	public static void device() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null)
			Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/**
	 * Starts each service the app has asked for, one instance per service class as Android does,
	 * and waits until each request has its answer.
	 */
	@SuppressWarnings("unchecked")
	public static void services() {
		device();
		Intent intent;
		List<Intent> pending = new ArrayList<Intent>();
		Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			try {
				if (!running.containsKey(name))
					running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
				running.get(name).withIntent(intent).startCommand(0, pending.size() + 1);
				pending.add(intent);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		long end = System.currentTimeMillis() + RESULT_TIMEOUT_MS;
		for (Intent started : pending) {
			while (started.hasExtra(WorkerService.INTENT_EXTRA_RECEIVER) && System.currentTimeMillis() < end) {
				sleep(10);
			}
		}
		idle();
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null)
			services();
	}

	/** Runs what the main thread has queued now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread's clock run, answering the requests made meanwhile. */
	public static void advance(long millis) {
		long step = Math.min(500, millis);
		for (long done = 0; done < millis; done += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			services();
		}
	}

	/** Waits for the images and other background work of the views to reach the main thread. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			sleep(20);
			idle();
		}
	}

	/** The next activity the given one started, opened, or null. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : AppDriver.<T>open(intent);
	}

	/** Taps the sliding menu's item at the given position and opens the screen it starts. */
	public static <T extends Activity> T menu(Activity activity, int position) {
		ExpandableListView items = (ExpandableListView) activity.findViewById(R.id.rbm_listview);
		View row = items.getExpandableListAdapter().getGroupView(position, false, null, items);
		items.performItemClick(row, position, 0);
		return next(activity);
	}

	/** The texts a person sees on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			String data = shadowOf((WebView) view).getLastLoadData() == null ? null
					: shadowOf((WebView) view).getLastLoadData().data;
			if (url != null || data != null)
				texts.add("[web] " + (url != null ? url : data));
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}

	/** A private field of a screen, read as a person would see what it holds. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The paths of the requests the stand-in server received that contain the given text. */
	public static List<String> standInRequests(String contains) {
		List<String> paths = new ArrayList<String>();
		try {
			JSONArray all = new JSONArray(fetch("http://m.app.example/stub/requests"));
			for (int i = 0; i < all.length(); i++) {
				String path = all.getJSONObject(i).getString("path");
				if (path.contains(contains))
					paths.add(path);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return paths;
	}

	/** Makes the stand-in server drop its connections, as if it were down, for a while. */
	public static void standInOffline(double seconds) {
		fetch("http://m.app.example/stub/offline?seconds=" + seconds);
	}

	public static String fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
