package am.studio1010.rescue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.net.ConnectException;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.conn.scheme", shadows = ShadowPlainSocketFactory.class)
public class NetworkFailureTest {
	@Before
	public void newProcess() throws Exception {
		Ui.newProcess();
		ShadowPlainSocketFactory.failures.clear();
	}

	private static int items(Activity screen, int id) {
		return ((HeaderViewListAdapter) ((ListView) screen.findViewById(id)).getAdapter()).getWrappedAdapter().getCount();
	}

	private static void retryAfterTimeOut(Activity screen, String message) throws Exception {
		Ui.waitUntil(() -> items(screen, R.id.list_roam_baby) == 5);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(retry).getMessage().toString());
		assertEquals(0, items(screen, R.id.list_news));
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil(() -> items(screen, R.id.list_news) == 5);
	}

	@Test
	public void mainScreenTimeOutOffersRetryThatLoadsAgain() throws Exception {
		ShadowPlainSocketFactory.failures.add(new ConnectTimeoutException("Connect to portal.example timed out"));
		retryAfterTimeOut(Robolectric.buildActivity(MainActivity.class).setup().get(), "是否重试？");
	}

	@Test
	public void olderMainScreenTimeOutOffersItsOwnRetry() throws Exception {
		ShadowPlainSocketFactory.failures.add(new ConnectTimeoutException("Connect to portal.example timed out"));
		retryAfterTimeOut(Robolectric.buildActivity(CopyOfMainActivity.class).setup().get(), "加载新闻动态超时，是否重试？");
	}

	@Test
	public void listFailedOnceLoadsOnTheNextTap() throws Exception {
		ShadowPlainSocketFactory.failures.add(new ConnectException("Connection refused"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.waitUntil(() -> items(main, R.id.list_roam_baby) == 5);
		assertEquals(0, items(main, R.id.list_news));
		ListView news = main.findViewById(R.id.list_news);
		news.getAdapter().getView(0, null, news).performClick();
		Ui.waitUntil(() -> items(main, R.id.list_news) == 5);
	}
}
