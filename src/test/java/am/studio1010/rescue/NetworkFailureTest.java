/*
 * Checks how the screens recover from network failures. Each test adds an exception to
 * ShadowPlainSocketFactory.failures before the requests it should hit. The assertions show that
 * the first request meets the exception while later ones succeed: on a new main screen the news
 * page fails and the stray list still loads five items. @Before empties the collection, so a
 * failure that one test did not consume cannot reach the next test.
 */
package am.studio1010.rescue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ConnectException;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkFailureTest {
	@Before
	public void newProcess() throws Exception {
		Ui.newProcess();
		ShadowPlainSocketFactory.failures.clear();
	}

	private static int items(Activity screen, int id) {
		return ((HeaderViewListAdapter) ((ListView) screen.findViewById(id)).getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Waits for the stray list to reach five items, so the failed news load has already happened
	 * when the retry dialog is read. The news list must still be empty at that point, and the
	 * positive button must then load its first page.
	 */
	private static void retryAfterTimeOut(Activity screen, String message) throws Exception {
		Ui.waitUntil(() -> items(screen, R.id.list_roam_baby) == 5);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(retry).getMessage().toString());
		assertEquals(0, items(screen, R.id.list_news));
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil(() -> items(screen, R.id.list_news) == 5);
	}

	/**
	 * The condition matches on the message text, so an earlier alert with other text is not taken
	 * for the retry dialog.
	 */
	private static AlertDialog retryOffered(String message) throws Exception {
		Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void mainScreenTimeOutOffersRetryThatLoadsAgain() throws Exception {
		ShadowPlainSocketFactory.failures.add(new ConnectTimeoutException("Connect to portal.example timed out"));
		// The current main screen asks with the short message 是否重试？
		retryAfterTimeOut(Robolectric.buildActivity(MainActivity.class).setup().get(), "是否重试？");
	}

	@Test
	public void olderMainScreenTimeOutOffersItsOwnRetry() throws Exception {
		ShadowPlainSocketFactory.failures.add(new ConnectTimeoutException("Connect to portal.example timed out"));
		// CopyOfMainActivity names the news list in its timeout message.
		retryAfterTimeOut(Robolectric.buildActivity(CopyOfMainActivity.class).setup().get(), "加载新闻动态超时，是否重试？");
	}

	@Test
	public void reloadAfterASubmitThatTimesOutOffersRetry() throws Exception {
		ActivityController<CopyOfMainActivity> controller = Robolectric.buildActivity(CopyOfMainActivity.class).setup();
		CopyOfMainActivity old = controller.get();
		Ui.waitUntil(() -> items(old, R.id.list_news) == 5 && items(old, R.id.list_roam_baby) == 5);
		ShadowPlainSocketFactory.failures.add(new ConnectTimeoutException("Connect to portal.example timed out"));
		// isFromSubmit makes the older screen load its stray list again. The added timeout hits
		// that load, and its retry dialog speaks of stray details.
		controller.newIntent(new Intent().putExtra("isFromSubmit", true));
		AlertDialog retry = retryOffered("加载宝宝详情超时，是否重试？");
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil(() -> items(old, R.id.list_roam_baby) == 5);
	}

	@Test
	public void storyTimeOutRetryShowsItAndHidesLoading() throws Exception {
		ShadowPlainSocketFactory.failures.add(new ConnectTimeoutException("Connect to portal.example timed out"));
		// The story screen takes the news id from the "id" extra, and its first fetch times out.
		NewsActivity story = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("id", "1")).setup().get();
		retryOffered("加载新闻动态超时，是否重试？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView title = story.findViewById(R.id.news_title);
		// The retried load must fill the title and also leave no dialog showing, the loading
		// dialog included.
		Ui.waitUntil(() -> title.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listFailedOnceLoadsOnTheNextTap() throws Exception {
		// A refused connection is a failure other than a timeout. The news list stays empty, and
		// the next tap on the footer, which is position 0 while the list is empty, loads the page.
		ShadowPlainSocketFactory.failures.add(new ConnectException("Connection refused"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.waitUntil(() -> items(main, R.id.list_roam_baby) == 5);
		assertEquals(0, items(main, R.id.list_news));
		ListView news = main.findViewById(R.id.list_news);
		news.getAdapter().getView(0, null, news).performClick();
		Ui.waitUntil(() -> items(main, R.id.list_news) == 5);
	}
}
