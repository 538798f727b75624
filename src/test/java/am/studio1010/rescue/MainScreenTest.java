/*
 * Drives MainActivity and the screens it opens under Robolectric, the way a user would. start()
 * builds the main screen and holds until the loading dialog is gone, and the helpers read the
 * lists through the wrapped adapter. Item counts therefore leave out the footer row, while views
 * fetched from the outer adapter include it: with five items loaded, position 5 of the outer
 * adapter is the footer that loads the next page. Other screens are built from the intents the
 * main screen records as started, so each hop is checked the way the app makes it.
 */
package am.studio1010.rescue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import am.studio1010.rescue.view.object.NewsDO;
import am.studio1010.rescue.view.object.RoamBabyDO;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Kept so that a test can hand a later intent to the same MainActivity through newIntent.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void newProcess() throws Exception {
		Ui.newProcess();
	}

	private void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The first load opens a loading dialog; this condition is true once the latest dialog has
		// closed.
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private ListView list(int id) {
		return main.findViewById(id);
	}

	/**
	 * Unwraps the HeaderViewListAdapter so that i counts only data items and skips the footer.
	 */
	private static Object item(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	private static int items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void startShowsLoadingThenPageOneOfBothTabs() throws Exception {
		// Built directly instead of through start(), so the loading dialog can be read while it is
		// still the latest dialog.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加载...", shadowOf(loading).getMessage().toString());
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Each tab's first page holds five items.
		assertEquals(5, items(list(R.id.list_news)));
		assertEquals(5, items(list(R.id.list_roam_baby)));
		assertEquals("救助热线", ((NewsDO) item(list(R.id.list_news), 0)).getTitle());
		TabHost tabs = main.findViewById(R.id.layout_tabhost);
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void loadMoreAppendsTheNextNewsPage() throws Exception {
		start();
		ListView news = list(R.id.list_news);
		// Position 5 on the outer adapter is the footer, and a click on it asks for the next page.
		news.getAdapter().getView(5, null, news).performClick();
		// The second page adds three news items, so the count goes from 5 to 8.
		Ui.waitUntil(() -> items(list(R.id.list_news)) == 8);
		assertEquals("救助站开放日", ((NewsDO) item(list(R.id.list_news), 7)).getTitle());
		// Position 8 of the outer adapter is the footer again, still offering to load more.
		assertEquals("点击加载更多", ((TextView) list(R.id.list_news).getAdapter().getView(8, null, null)).getText());
	}

	@Test
	public void loadMoreAppendsRoamBabiesAndEachRowFetchesItsPhoto() throws Exception {
		start();
		ListView babies = list(R.id.list_roam_baby);
		int before = items(babies);
		// Position before is the footer, whatever the size of the first page.
		babies.getAdapter().getView(before, null, babies).performClick();
		Ui.waitUntil(() -> items(babies) > before);
		// The first appended row's photo may arrive after the row is built, so the check waits for
		// a drawable instead of asserting at once.
		ImageView photo = babies.getAdapter().getView(before, null, babies).findViewById(R.id.roam_baby_item_header);
		Ui.waitUntil(() -> photo.getDrawable() != null);
	}

	@Test
	public void tappingANewsRowOpensItsStory() throws Exception {
		start();
		ListView news = list(R.id.list_news);
		NewsDO first = (NewsDO) item(news, 0);
		// The click goes through the list's item listener, and the recorded start intent is then
		// used to build the story screen itself.
		news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		NewsActivity story = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		TextView title = story.findViewById(R.id.news_title);
		Ui.waitUntil(() -> title.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(first.getTitle(), title.getText().toString());
		// The expected text is NewsDO.getTime for the list item, so the story screen must show the
		// time in the same format.
		assertEquals(first.getTime(), ((TextView) story.findViewById(R.id.news_time)).getText().toString());
		WebView web = story.findViewById(R.id.news_web_view);
		// The story body is checked as contained in the HTML last loaded into the WebView, not as
		// exact text.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("二十四小时救助热线开通。"));
	}

	@Test
	public void tappingABabyRowShowsItAndBackReturnsToItsTab() throws Exception {
		start();
		ListView babies = list(R.id.list_roam_baby);
		RoamBabyDO first = (RoamBabyDO) item(babies, 0);
		babies.performItemClick(babies.getAdapter().getView(0, null, babies), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The row's id travels as the "id" extra that RoamBabyActivity reads.
		assertEquals(first.getId(), intent.getStringExtra("id"));
		RoamBabyActivity baby = Robolectric.buildActivity(RoamBabyActivity.class, intent).setup().get();
		TextView address = baby.findViewById(R.id.roam_baby_address);
		// Waits both for the filled address and for the closed loading dialog, since the views are
		// set on the main thread after the worker's fetch.
		Ui.waitUntil(() -> address.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(first.getAddress(), address.getText().toString());
		assertEquals(first.getFindTime(), ((TextView) baby.findViewById(R.id.roam_baby_time)).getText().toString());
		assertNotNull(((ImageView) baby.findViewById(R.id.roam_baby_photo)).getDrawable());

		Ui.tap(baby, "返回");
		Intent back = shadowOf(baby).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// newIntent delivers the back intent to the running MainActivity, as its SINGLE_TOP flag
		// would on a device, so the tab switch is seen on the same instance.
		controller.newIntent(back);
		assertEquals(1, ((TabHost) main.findViewById(R.id.layout_tabhost)).getCurrentTab());
	}

	@Test
	public void infoMenuOffersSinaSignInAndAbout() throws Exception {
		start();
		Ui.tap(main, "信息");
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is Sina sign-in, which here only shows a toast and starts no activity.
		shadowOf(menu).clickOnItem(0);
		assertEquals("新浪微博登录在此不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The menu is opened again for the second choice, item 1, which starts AboutActivity.
		Ui.tap(main, "信息");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTwoLinksAndGoesHome() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		for (int id : new int[] { R.id.about_link, R.id.studio_link }) {
			TextView link = about.findViewById(id);
			URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
			// A URLSpan click starts a view intent whose data is the span's URL, and each link is
			// checked against that URL.
			spans[0].onClick(link);
			assertEquals(spans[0].getURL(), shadowOf(about).getNextStartedActivity().getDataString());
		}
		Ui.tap(about, "首页");
		assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeExitingCancelStaysConfirmEnds() throws Exception {
		start();
		main.onBackPressed();
		// Back does not leave at once; it first asks with a dialog titled 确认退出.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs anything the click posted, so isShowing reflects the
		// dismissal.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// This SecurityManager permits everything but turns System.exit into a SecurityException
		// that carries the status. The JVM therefore keeps running, and the test can check that
		// the app exits with 0.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so later tests run without it whether or not the exit happened.
			System.setSecurityManager(null);
		}
		// exit threw before anything after it could run, so finish must have been called before
		// exit.
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineAsksOnceToOpenWirelessSettingsAndLoadsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the main screen treats the device as offline from the start.
		shadowOf(cm).setActiveNetworkInfo(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits only for progress dialogs, because the offline question stays open.
		Ui.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		ArrayList<Dialog> asked = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!(d instanceof ProgressDialog)) {
				asked.add(d);
			}
		}
		// Exactly one question dialog means the two tabs' loads asked once between them, not once
		// each.
		assertEquals(1, asked.size());
		assertEquals(0, items(list(R.id.list_news)));
		assertEquals(0, items(list(R.id.list_roam_baby)));
		AlertDialog ask = (AlertDialog) asked.get(0);
		assertEquals("网络未连接", shadowOf(ask).getTitle().toString());
		// The positive button opens the wireless settings screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// Back from the settings, still offline: loading more asks again.
		ListView news = list(R.id.list_news);
		// With no items loaded, position 0 of the outer adapter is the footer.
		news.getAdapter().getView(0, null, news).performClick();
		// The new question must be a different dialog from the first one, and it must be showing.
		Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("网络未连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void olderMainScreenLoadsPagesAndOpensRows() throws Exception {
		// CopyOfMainActivity is checked along the same paths: the first pages, the news footer and
		// the row clicks.
		CopyOfMainActivity old = Robolectric.buildActivity(CopyOfMainActivity.class).setup().get();
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView news = old.findViewById(R.id.list_news);
		ListView babies = old.findViewById(R.id.list_roam_baby);
		assertEquals(5, items(babies));
		news.getAdapter().getView(5, null, news).performClick();
		Ui.waitUntil(() -> items(news) == 8);
		// A null view is enough, because the click handlers work from the position alone.
		news.performItemClick(null, 0, 0);
		assertEquals(((NewsDO) item(news, 0)).getId(), shadowOf(old).getNextStartedActivity().getStringExtra("id"));
		babies.performItemClick(null, 0, 0);
		Intent baby = shadowOf(old).getNextStartedActivity();
		assertEquals(RoamBabyActivity.class.getName(), baby.getComponent().getClassName());
		assertEquals(((RoamBabyDO) item(babies, 0)).getId(), baby.getStringExtra("id"));
	}

	@Test
	public void previewAndWeiboScreensShowTheirLayouts() {
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		// The preview screen is identified by the text 预览 that its layout carries.
		assertEquals(1, Ui.shown(preview, "预览").size());
		WeiboAuthActivity auth = Robolectric.buildActivity(WeiboAuthActivity.class).setup().get();
		// The auth screen's 返回 button leads to WeiboSettingActivity, which is then built from that
		// same intent.
		Ui.tap(auth, "返回");
		Intent intent = shadowOf(auth).getNextStartedActivity();
		assertEquals(WeiboSettingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, Ui.shown(Robolectric.buildActivity(WeiboSettingActivity.class, intent).setup().get(), "微博设置").size());
	}
}
