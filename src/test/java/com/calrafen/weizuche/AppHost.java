package com.calrafen.weizuche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.WzcServer;

/**
 * Does the device's part under Robolectric, and no more: starts the server stand-in on 127.0.0.1:10080 (where
 * assets/systemSetting.properties points the app), launches the app from the launcher intent of its manifest,
 * runs the main looper, starts each activity and service that the app asks for, and binds its bound services.
 * As on a device, the activity in front has window focus, a service is created once, at its first start or
 * bind, and external storage is mounted. The app's own classes do the rest.
 */
public class AppHost {
	public static final int PORT = 10080;
	private static WzcServer server;

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Activity> started = new ArrayList<Activity>();
	/** The intents the app sent to other apps (share chooser, camera, settings, installer), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();
	public Activity current;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<Class<? extends Service>, ServiceController<? extends Service>>();

	public static synchronized WzcServer server() {
		if (server == null) {
			try {
				server = WzcServer.start(PORT);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	public AppHost() {
		server();
		// a bound service is created at its first bind and destroyed at its last unbind, as Android does
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the app as the launcher does, on a device where it ran before (its first-run guide was seen). */
	public Activity launch() {
		app.getSharedPreferences("weizuche_info", 0).edit().putBoolean("showed_guide", true).commit();
		return launchAsIs();
	}

	/** Starts the app as the launcher does, with the device's stored state as it is (on a new device: its first start). */
	public Activity launchAsIs() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Creates, starts and resumes the activity that an intent names; the one in front is paused and stopped. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> front = controllers.get(current);
			if (front != null && !current.isFinishing()) {
				front.pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
			showWindow(controller.get());
			if (current != null) {
				ShadowActivity.IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
				if (forResult != null && intent.getComponent().equals(forResult.intent.getComponent())) {
					callers.put(controller.get(), current);
					requestCodes.put(controller.get(), forResult.requestCode);
				}
			}
			current = controller.get();
			controllers.put(current, controller);
			started.add(current);
			return current;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** When the activity in front has finished, the one below comes back, with the result it asked for. */
	private void back() {
		while (current != null && current.isFinishing()) {
			Activity finished = current;
			controllers.remove(finished).pause().stop().destroy();
			current = null;
			for (int i = started.size() - 1; i >= 0 && current == null; i--) {
				if (!started.get(i).isFinishing() && controllers.containsKey(started.get(i))) {
					current = started.get(i);
				}
			}
			Activity caller = callers.remove(finished);
			if (caller != null && caller == current) {
				ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
						ClassParameter.from(int.class, requestCodes.remove(finished)),
						ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
						ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
			}
			if (current != null) {
				controllers.get(current).restart().start().resume().windowFocusChanged(true);
				showWindow(current);
			}
		}
	}

	/**
	 * Runs the main looper and the app's requests (activities and services it starts) until an activity of the
	 * given class is in front, or the time is up; returns it, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T until(Class<T> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (cls.isInstance(current)) {
				return (T) current;
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			sleep(20);
		}
	}

	/** Runs the main looper and the app's requests for a while (for work on background threads). */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** Runs until the condition holds (checked on the main thread after each step), or the time is up. */
	public boolean until(java.util.concurrent.Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				step();
				sleep(20);
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadowApp = shadowOf(app);
		Intent service;
		while ((service = shadowApp.getNextStartedService()) != null) {
			// Robolectric lists each bindService request among the started services too; the binding is its own
			if (!boundServices().containsKey(service.getComponent())) {
				startService(service);
			}
		}
		Intent activity;
		while ((activity = shadowApp.getNextStartedActivity()) != null) {
			// an intent for another app (share chooser, camera, settings) names no class of this one
			if (activity.getComponent() != null && activity.getComponent().getPackageName().equals(app.getPackageName())) {
				start(activity);
			} else {
				outside.add(activity);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		back();
	}

	/**
	 * The window of the activity in front is visible, as on a device (an AutoCompleteTextView shows no suggestions
	 * in a window that reads GONE). Robolectric's own switch for this also draws every frame, and a list's fading
	 * scroll bars then keep the looper drawing, so only the visibility that views read is set.
	 */
	private static void showWindow(Activity activity) {
		Object attachInfo = ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mWindowVisibility", View.VISIBLE);
	}

	/** Creates the service at its first start and keeps it; each start reaches its onStartCommand. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> controller = services.get(cls);
			if (controller == null) {
				controller = Robolectric.buildService(cls, intent).create();
				services.put(cls, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The services bound through Robolectric's real binding (robolectric.bindRealServices), by component. */
	private static Map<ComponentName, ?> boundServices() {
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		return ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
	}

	/**
	 * Robolectric calls this (META-INF/services) at the start of each test's set-up, before it clears the last
	 * test's environment. A request that the last test left in flight (an AsyncTask, the background service) posts
	 * its answer to the main looper when it ends; posted in the middle of the set-up, the answer would run there,
	 * with no ActivityThread yet (a city reply once unbound the list's location service there). So the set-up waits
	 * until no thread runs the app's code or an AsyncTask's any more (sleeping countdowns aside), for 10 s at most;
	 * the set-up then drops what they posted, as a new process would.
	 */
	public static class Settle implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			long end = System.currentTimeMillis() + 10000;
			while (appRunning() && System.currentTimeMillis() < end) {
				sleep(20);
			}
		}

		private static boolean appRunning() {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE) {
					for (StackTraceElement frame : thread.getValue()) {
						if (frame.getClassName().startsWith("com.calrafen.weizuche.") || frame.getClassName().startsWith("android.os.AsyncTask")) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
