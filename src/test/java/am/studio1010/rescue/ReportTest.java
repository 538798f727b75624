package am.studio1010.rescue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import am.studio1010.rescue.manager.http.HttpManager;
import am.studio1010.rescue.view.object.RoamBabyDO;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	private static final String BABIES = "http://portal.example/index.php/Api/getBabylist?&p=1";
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		Ui.newProcess();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The camera button, then the camera played as a phone's would: a photo at its output, RESULT_OK. */
	private DetailActivity takePhoto() throws Exception {
		Ui.tap(main, "拍照上报");
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get("stubs/portal/placeholder.jpg"), Paths.get(output.getPath()),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		assertNotNull(((ImageView) activity.findViewById(R.id.detail_photo)).getDrawable());
		return activity;
	}

	/** Asked off the main thread, which a phone keeps off the network. */
	private static JSONObject firstReport() throws Exception {
		String page = Executors.newSingleThreadExecutor().submit(() -> HttpManager.instance().get(BABIES)).get();
		return new JSONObject(page).getJSONArray("Data").getJSONObject(0);
	}

	@Test
	public void submittedReportUploadsWithProgressAndComesFirst() throws Exception {
		DetailActivity detail = takePhoto();
		String address = "测试上报 " + System.nanoTime();
		((EditText) detail.findViewById(R.id.detail_address)).setText(address);
		Ui.tap(detail, "提交");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Ui.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(progress.isShowing());

		JSONObject report = firstReport();
		assertEquals(address, report.getString("findaddress"));
		assertEquals(64, HttpManager.instance().getHttpBitmap(report.getString("photo1")).getWidth());

		Intent back = shadowOf(detail).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("isFromSubmit", false));
		controller.newIntent(back);
		ListView babies = main.findViewById(R.id.list_roam_baby);
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((TabHost) main.findViewById(R.id.layout_tabhost)).getCurrentTab());
		assertEquals(5, ((HeaderViewListAdapter) babies.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(address, ((RoamBabyDO) babies.getAdapter().getItem(0)).getAddress());
	}

	@Test
	public void refusedReportTellsTheUserAndStays() throws Exception {
		String before = firstReport().getString("findaddress");
		DetailActivity detail = takePhoto();
		Ui.tap(detail, "提交");
		Ui.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("上传失败，请检查网络和地址", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(before, firstReport().getString("findaddress"));
	}
}
