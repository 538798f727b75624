/*
 * The Application subclass stores its context in a static field during onCreate, so getAppContext
 * returns null until that has run.
 */
package am.studio1010.rescue.manager;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the managers and adapters that have no activity at hand.
 */
public class ContextManager extends Application {
	private static Context appContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
