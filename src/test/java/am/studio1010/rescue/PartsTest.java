/*
 * Unit checks for the helpers and managers that the screens use, each run inside Robolectric's
 * Android environment. They cover dates, HTML extraction, image shrinking, the camera file, HTTP
 * reads and posts, the double-back timer, map overlays and the news list adapter. Most tests pin a
 * concrete input and output pair, so they also serve as worked examples of each helper's rules.
 */
package am.studio1010.rescue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import am.studio1010.rescue.manager.CameraManager;
import am.studio1010.rescue.manager.PostDataManager;
import am.studio1010.rescue.manager.SystemManager;
import am.studio1010.rescue.manager.http.HttpManager;
import am.studio1010.rescue.map.MyOverlay;
import am.studio1010.rescue.util.DateUtil;
import am.studio1010.rescue.util.HtmlUtil;
import am.studio1010.rescue.util.ImageUtil;
import am.studio1010.rescue.view.NewsListViewAdapter;
import am.studio1010.rescue.view.object.NewsDO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	@Test
	public void dateUtilParsesAndFormats() {
		String text = "2013-08-01 09:30:00";
		// format without a pattern uses the same full date-time shape that parse expects, so the
		// text survives the round trip.
		assertEquals(text, DateUtil.format(DateUtil.parse(text)));
		assertEquals("2013-08-01", DateUtil.format(DateUtil.parse(text), DateUtil.PATTERN_OF_DATE));
		// A date-only string does not match the default pattern, and parse returns null instead of
		// throwing.
		assertNull(DateUtil.parse("2013-08-01"));
		// A null date formats as an empty string.
		assertEquals("", DateUtil.format(null));
	}

	@Test
	public void htmlUtilExtractsTextAndImageSources() {
		// The HTML mixes nested tags with img elements that have src first, src after another
		// attribute, and a self-closing form.
		String html = "<p>救助<b>站</b></p><img src=\"a.jpg\"><img alt=\"x\" src=\"b.jpg\"/><img src=\"c.jpg\">";
		assertEquals("救助站", HtmlUtil.extractText(html));
		// The limit caps the list: 2 returns the first two sources in document order, and 9, which
		// is above the three present, returns all three.
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), HtmlUtil.extractImageSrcList(html, 2));
		assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), HtmlUtil.extractImageSrcList(html, 9));
		assertEquals("a.jpg", HtmlUtil.extractFirstImageSrc(html));
		// With no img element, the first source is "" rather than null.
		assertEquals("", HtmlUtil.extractFirstImageSrc("<p>no image</p>"));
	}

	@Test
	public void imageUtilShrinksIntoTheRangeKeepingTheRatio() {
		// Both sides are scaled by the same factor, min(400/800, 400/600) = 0.5, which gives
		// 400x300.
		Bitmap big = ImageUtil.reduceImageWithRangeAndRecycleOld(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), 400, 400);
		assertEquals(400, big.getWidth());
		assertEquals(300, big.getHeight());
		Bitmap small = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		// An image already inside the range comes back as the same object, not as a copy.
		assertSame(small, ImageUtil.reduceImageWithRangeAndRecycleOld(small, 400, 400));
	}

	@Test
	public void cameraManagerKeepsThePhotoFileAndScansItIntoTheGallery() throws Exception {
		Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		CameraManager.instance().toCamera(screen);
		// toCamera starts a capture intent whose EXTRA_OUTPUT Uri names the file the manager
		// keeps.
		Uri output = shadowOf(screen).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(output.getPath(), CameraManager.instance().getCurrImageAsFile().getPath());
		// No camera app runs here, so the test writes a 64-pixel-wide JPEG to that path itself,
		// and getCurrImage then decodes it from the file.
		Files.copy(Paths.get("stubs/portal/placeholder.jpg"), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(64, CameraManager.instance().getCurrImage().getWidth());
		CameraManager.instance().saveIntoGallery();
		// saveIntoGallery broadcasts a media-scanner request for that same Uri.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(output, scan.getData());
	}

	@Test
	public void httpBitmapComesFromThePortal() {
		// The portal image decodes to 64 pixels high, and a malformed URL gives null instead of an
		// exception.
		assertEquals(64, HttpManager.instance().getHttpBitmap("http://portal.example/Uploads/placeholder.jpg").getHeight());
		assertNull(HttpManager.instance().getHttpBitmap("not a url"));
	}

	@Test
	public void postDataManagerPostsAFormAndEncodesImages() throws Exception {
		// Port 0 lets the system choose a free port. The server echoes each request body back, so
		// the post's result is exactly what was sent.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		echo.start();
		String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
		try {
			// The LinkedHashMap keeps insertion order, so the encoded body lists findaddress
			// before n, with the space encoded as a plus sign.
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			form.put("findaddress", "station 1");
			// A null value is sent as the text null, as the expected body shows.
			form.put("n", null);
			// A phone refuses the network on the main thread, so the posts run on another.
			assertEquals("findaddress=station+1&n=null", CompletableFuture.supplyAsync(() -> PostDataManager.post(url, form)).get());
		} finally {
			echo.stop(0);
		}
		// With the server already stopped, posting an empty form yields "".
		assertEquals("", CompletableFuture.supplyAsync(() -> PostDataManager.post(url, new LinkedHashMap<String, Object>())).get());

		// A Bitmap value becomes a pair under the same name, whose value is non-empty Base64 text;
		// a null value gives no pair at all.
		NameValuePair photo = PostDataManager.convToHttpValue("photo1", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertEquals("photo1", photo.getName());
		assertTrue(Base64.decode(photo.getValue(), Base64.DEFAULT).length > 0);
		assertNull(PostDataManager.convToHttpValue("photo1", null));
	}

	@Test
	public void doubleBackIsTwoPressesWithin600Ms() throws Exception {
		Ui.newProcess();
		// The first press only arms the timer, and a second press right after it counts as a
		// double press.
		assertFalse(SystemManager.instance().isDoubleBackClicked());
		assertTrue(SystemManager.instance().isDoubleBackClicked());
		// 700 ms is past the 600 ms window in the test's name, so the next press starts over.
		Thread.sleep(700);
		assertFalse(SystemManager.instance().isDoubleBackClicked());
	}

	@Test
	public void eachOverlayHoldsOneItemAtItsPoint() {
		// GeoPoint takes latitude and longitude as integer microdegrees.
		GeoPoint point = new GeoPoint(39904200, 116407400);
		ShapeDrawable marker = new ShapeDrawable();
		MyBaiduOverlay baidu = new MyBaiduOverlay(marker, point);
		// Each overlay is built around one point and holds that same point object as item 0.
		assertEquals(1, baidu.size());
		assertSame(point, baidu.getItem(0).getPoint());
		MyOverlay overlay = new MyOverlay(marker, point);
		assertSame(point, overlay.getItem(0).getPoint());
	}

	@Test
	public void listAdapterShowsItsOwnItemsOnlyOnceNotified() {
		// Each pass uses a fresh adapter, and the second adapter must show only its own item, not
		// the one from the first pass.
		for (String title : new String[] { "first screen", "reopened screen" }) {
			NewsListViewAdapter adapter = new NewsListViewAdapter();
			NewsDO item = new NewsDO();
			item.setTitle(title);
			// getTime parses this value and throws on null, so a parseable one is set.
			item.setTimeTs("1300000000");
			adapter.addItem(item);
			// addItem alone leaves the count at 0; the item becomes visible only after
			// notifyDataSetChanged.
			assertEquals(0, adapter.getCount());
			adapter.notifyDataSetChanged();
			assertEquals(1, adapter.getCount());
			assertEquals(title, ((TextView) adapter.getView(0, null, null).findViewById(R.id.news_item_title)).getText().toString());
		}
	}
}
