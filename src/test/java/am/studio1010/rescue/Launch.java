/*
 * Resolves the launcher activity from the package manager instead of naming it, and builds it
 * through create, start and resume. Once the loading dialog has closed, it walks the tabs in order
 * and prints each tab's label and then every row of its list. The load-more footer is printed too,
 * because the outer adapter counts it.
 */
package am.studio1010.rescue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does, under Robolectric: the manifest's launcher entry, then the first
 * load; prints what each tab lists. The README's start command runs it; the tests leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("am.studio1010.rescue");
		// The class comes from the manifest's launcher entry, so a change of launcher activity is
		// followed here without edits.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(screen, intent).setup().get();
		// The condition holds once the latest dialog, the loading dialog opened on start, is no
		// longer showing.
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		TabHost tabs = main.findViewById(R.id.layout_tabhost);
		// Positions match the tab order: tab 0 holds list_news and tab 1 holds list_roam_baby.
		int[] lists = { R.id.list_news, R.id.list_roam_baby };
		for (int t = 0; t < lists.length; t++) {
			// Robolectric's TabHost keeps each tab's indicator in its spec
			tabs.setCurrentTab(t);
			System.out.println("== " + texts(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorAsView()));
			ListView list = main.findViewById(lists[t]);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("   " + texts(list.getAdapter().getView(i, null, list)));
			}
		}
	}

	/**
	 * Flattens a view to its visible text. A TextView gives its text, a ViewGroup joins its
	 * children's texts depth-first, and any other view gives "". Empty parts add no separator, so
	 * children "A", "" and "B" give "A | B".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String s = texts(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && !s.isEmpty() ? " | " : "").append(s);
		}
		return sb.toString();
	}
}
