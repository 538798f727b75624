package am.studio1010.rescue;

import static org.robolectric.Shadows.shadowOf;

import am.studio1010.rescue.manager.DialogManager;
import am.studio1010.rescue.manager.SystemManager;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What a phone does around the app: runs the main looper until the app's worker threads have
 * done their part, starts each test as a new process and taps views by their text.
 */
class Ui {
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("the screen did not get there in 10 s");
		}
	}

	/** Robolectric keeps static fields from test to test; a new process starts without them. */
	static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { SystemManager.class, DialogManager.class }) {
			Field f = c.getDeclaredField("me");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	static ArrayList<View> shown(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	static void tap(Activity activity, String text) {
		shown(activity, text).get(0).performClick();
	}
}
