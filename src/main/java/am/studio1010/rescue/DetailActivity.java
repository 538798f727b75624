/*
 * Reports a found stray. onCreate shows the current camera shot fitted to the screen width, and
 * submit posts that photo file with the typed address on a worker thread. Progress updates and the
 * final outcome both come back through handler, which was created on the main thread, so the
 * dialog and navigation are only touched there. On success the screen returns to MainActivity with
 * isFromSubmit set; on any exception it stays open and shows a toast.
 */
package am.studio1010.rescue;

import am.studio1010.rescue.manager.CameraManager;
import am.studio1010.rescue.manager.http.HttpManager;
import am.studio1010.rescue.util.ImageUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 上报流浪宝宝：刚拍的照片和发现地址
 */
public class DetailActivity extends Activity {
	private static final String SUBMIT_API = "http://portal.example/index.php/Api/addBaby";
	/**
	 * Where the upload's share of the progress bar starts, in percent.
	 */
	private static final int PROGRESS_START = 0;

	private EditText address = null;
	private ProgressDialog progress = null;

	// Progress messages (what 2) from MyHttpRequestProgressListner, on the main thread
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages with another what, or messages that arrive before submit has created the
			// dialog, are ignored.
			if (msg.what == 2 && progress != null) {
				progress.setProgress((Integer) msg.obj);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		address = (EditText) findViewById(R.id.detail_address);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageView photo = (ImageView) findViewById(R.id.detail_photo);
		// The bounding box is widthPixels by widthPixels and the aspect ratio is kept. On a
		// 480-pixel-wide screen an 800x600 shot comes out 480x360, while a shot already inside the
		// box is used as it is.
		photo.setImageBitmap(ImageUtil.reduceImageWithRangeAndRecycleOld(
				CameraManager.instance().getCurrImageAsBitMap(), dm.widthPixels, dm.widthPixels));
	}

	/**
	 * @Description: 上传照片和地址
	 */
	public void submit(View v) {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在上传...");
		// With PROGRESS_START at 0 this is 100 * 100 + 1 = 10001 steps.
		progress.setMax((100 - PROGRESS_START) * 100 + 1);
		// Not cancelable, so the user cannot close it while the upload thread is still running.
		progress.setCancelable(false);
		progress.show();
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("photo1", CameraManager.instance().getCurrImageAsFile());
		params.put("findaddress", address.getText().toString());
		// The post runs off the main thread, because Android refuses network access on the main
		// thread.
		new Thread() {
			public void run() {
				try {
					HttpManager.instance().post(SUBMIT_API, params, new MyHttpRequestProgressListner(handler, PROGRESS_START));
					handler.post(new Runnable() {
						public void run() {
							progress.dismiss();
							Intent intent = new Intent(DetailActivity.this, MainActivity.class);
							intent.putExtra("isFromSubmit", true);
							// CLEAR_TOP with SINGLE_TOP hands the intent to the MainActivity
							// already in the stack and finishes the screens above it, this one
							// included.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							progress.dismiss();
							Toast.makeText(DetailActivity.this, "上传失败，请检查网络和地址", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
