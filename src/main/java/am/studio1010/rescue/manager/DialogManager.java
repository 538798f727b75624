/*
 * Other code reaches the single instance through instance() and does not construct its own. Every
 * public method wraps its work in a Runnable and passes it to onMainThread, so the fields loading
 * and dialog are only read and written on the main thread.
 */
package am.studio1010.rescue.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the one loading dialog and the one retry dialog that are on screen. Loads call it from
 * worker threads too: there each call is handed to the main thread, in the order of the calls.
 */
public class DialogManager {
	/**
	 * Created on the first instance() call and kept for the life of the process.
	 */
	private static DialogManager me = null;

	/**
	 * Bound to the main looper rather than the caller's looper, so posts made from any thread run
	 * on the main thread.
	 */
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private ProgressDialog loading = null;
	private AlertDialog dialog = null;

	public static DialogManager instance() {
		if (me == null) {
			me = new DialogManager();
		}

		return me;
	}

	public void showLoading(final String message, final Context ctx) {
		onMainThread(new Runnable() {
			public void run() {
				// Closing the previous loading dialog first keeps at most one open. Without this
				// step, the old dialog would lose its reference and stay on screen.
				hideLoading();
				loading = ProgressDialog.show(ctx, null, message);
			}
		});
	}

	public void hideLoading() {
		onMainThread(new Runnable() {
			public void run() {
				// The null check and the reset make a second hide, or a hide with nothing shown,
				// do nothing.
				if (loading != null) {
					loading.dismiss();
					loading = null;
				}
			}
		});
	}

	/**
	 * The positive button (重试) runs retry; the negative one only closes the dialog.
	 */
	public void showDialog(final Context ctx, final String title, final String message, final DialogInterface.OnClickListener retry) {
		onMainThread(new Runnable() {
			public void run() {
				hideDialog();
				dialog = new AlertDialog.Builder(ctx)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("重试", retry)
						.setNegativeButton("取消", null)
						.create();
				dialog.show();
			}
		});
	}

	public void hideDialog() {
		onMainThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}

	private void onMainThread(Runnable action) {
		// On the main thread the action runs at once, ahead of anything already queued. From other
		// threads it is queued, so a show and a hide from one worker run in the order they were
		// called.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			mainThread.post(action);
		}
	}
}
