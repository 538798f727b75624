/*
 * Shows one stray. The id extra names it, loadData fetches its record and then its photo from the
 * portal, and the views are filled on the main thread. The fetching runs on a worker thread
 * started by loadDataOnWorkerThread, which also closes the loading dialog afterwards.
 * DialogManager forwards both calls to the main thread in the order they were made, so the dialog
 * opened at the start of loadData is closed after it. A connect timeout offers a retry dialog that
 * starts the same worker path again; other failures only print and leave the views empty.
 */
package am.studio1010.rescue;

import am.studio1010.rescue.manager.DialogManager;
import am.studio1010.rescue.manager.exception.HttpException;
import am.studio1010.rescue.manager.http.HttpManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 显示一个流浪宝宝：照片、发现地址和时间
 */
public class RoamBabyActivity extends Activity {
	private static final String BASE_URL = "http://portal.example/index.php/Api/baby/id/";
	private ImageView photo = null;
	private TextView address = null;
	private TextView time = null;

	String id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_baby);
		photo = (ImageView) findViewById(R.id.roam_baby_photo);
		address = (TextView) findViewById(R.id.roam_baby_address);
		time = (TextView) findViewById(R.id.roam_baby_time);
		loadDataOnWorkerThread();
	}

	/**
	 * loadData runs on a worker thread, so the requests do not block the main thread; the loading
	 * dialog is hidden once it returns or fails.
	 */
	private void loadDataOnWorkerThread() {
		new Thread() {
			public void run() {
				loadData();
				DialogManager.instance().hideLoading();
			}
		}.start();
	}

	private void loadData() {
		try {
			DialogManager.instance().showLoading("加载中...", this);
			id = this.getIntent().getExtras().getString("id");
			String jsonStr = HttpManager.instance().get(BASE_URL + id);
			// An empty body ends the load quietly; the caller still closes the loading dialog.
			if (jsonStr == null || "".equals(jsonStr)) {
				return;
			}
			// The record must be the first element of a "Data" array. A missing key or an empty
			// array throws JSONException, which is caught below.
			JSONObject obj = new JSONObject(jsonStr).getJSONArray("Data").getJSONObject(0);
			final String findAddress = obj.getString("findaddress");
			final String findTime = obj.getString("findtime");
			// The photo is downloaded here on the worker thread too, so the Runnable only hands
			// finished values to the views.
			final Bitmap bitmap = HttpManager.instance().getHttpBitmap(obj.getString("photo1"));
			// The views are set on the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					address.setText(findAddress);
					time.setText(findTime);
					photo.setImageBitmap(bitmap);
				}
			});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			// Any retry dialog already on screen is closed first, so repeated timeouts do not
			// stack dialogs.
			DialogManager.instance().hideDialog();
			DialogManager.instance().showDialog(this, "网络超时", "加载宝宝详情超时，是否重试？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// onClick runs on the main thread, so the retry goes through the worker path
					// again instead of calling loadData directly.
					loadDataOnWorkerThread();
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * 返回主界面的流浪宝宝tab
	 */
	public void goBack(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		// MainActivity answers this extra by selecting the stray list tab, index 1, as
		// MainScreenTest checks after it delivers this intent.
		intent.putExtra("isFromRoambaby", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
