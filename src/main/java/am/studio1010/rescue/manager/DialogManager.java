package am.studio1010.rescue.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds the one loading dialog and the one retry dialog that are on screen.
 */
public class DialogManager {
	private static DialogManager me = null;

	private ProgressDialog loading = null;
	private AlertDialog dialog = null;

	public static DialogManager instance() {
		if (me == null) {
			me = new DialogManager();
		}

		return me;
	}

	public void showLoading(String message, Context ctx) {
		hideLoading();
		loading = ProgressDialog.show(ctx, null, message);
	}

	public void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	/**
	 * The positive button (重试) runs retry; the negative one only closes the dialog.
	 */
	public void showDialog(Context ctx, String title, String message, DialogInterface.OnClickListener retry) {
		hideDialog();
		dialog = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("重试", retry)
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
	}

	public void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
