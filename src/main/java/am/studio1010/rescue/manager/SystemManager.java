/*
 * Holds app-wide system helpers in a lazily created single instance: a network check with an
 * optional settings prompt, a confirm-to-exit dialog, and a double back-press test. checkNetwork
 * reports connectivity and, when asked, shows at most one prompt at a time. That prompt is guarded
 * by the volatile networkSettingsIsShowing flag, which the dialog callbacks clear.
 * isDoubleBackClicked compares the time of this press with the previous one kept in
 * lastBackButtonPressed.
 */
package am.studio1010.rescue.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Date;

public class SystemManager {
	
	public static final int EXIT_APP = 1;
	
	/**
	 * Milliseconds; two presses closer together than this count as a double press, e.g. presses at
	 * 1000 and 1500 give 500 < 600, so the result is true.
	 */
	private static final long DOUBLE_BACK_CLICK_INTERVAL = 600L;
	
	private static SystemManager me = null;
	
	private long lastBackButtonPressed = 0L;
	private volatile boolean networkSettingsIsShowing = false;
	
	private SystemManager(){}
	
	@Deprecated
	public boolean isDoubleBackClicked() {
		boolean result = false;
		long currBackClickTs = new Date().getTime();
		if (currBackClickTs - lastBackButtonPressed < DOUBLE_BACK_CLICK_INTERVAL) {
			result = true;
		}
        // Updated on every call, whatever the result, so the next press is measured against this
        // one.
        lastBackButtonPressed = currBackClickTs;
		
		return result;
	}

	public static SystemManager instance() {
		if (me == null) {
			me = new SystemManager();
		}
		
		return me;
	}

	public boolean checkNetwork(final Context context, boolean openSettings) {
		boolean result = false;
		// 管理网络连接
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取当前活动的网络信息
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// The network counts as usable only when active info exists, it reports isConnected,
			// and its state is CONNECTED; a missing ConnectivityManager also yields false.
			if (info != null && info.isConnected()) {
				if (NetworkInfo.State.CONNECTED == info.getState()) {
					// 判断当前网络是否已经连接
					result = true;
				}
			}
		}
		// The flag is set before the dialog shows and is cleared when it closes, whichever way.
		if (!result && openSettings && !networkSettingsIsShowing) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("网络未连接");
			builder.setMessage("您尚未链接网络，是否进行设置？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							context.startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							networkSettingsIsShowing = false;
						}
					});
			// Set on the calling thread before posting, so a second call that arrives before the
			// dialog appears already sees it and skips the prompt.
			networkSettingsIsShowing = true;
			// Loads check from worker threads too; the prompt shows on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					AlertDialog prompt = builder.create();
					prompt.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							networkSettingsIsShowing = false;
						}
					});
					prompt.show();
				}
			});
		}
		return result;
	}
	
	public void exitApp(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("确认退出");
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish is only possible when the context is an Activity; System.exit
						// then ends the whole process in either case.
						if(ctx instanceof Activity) {
							((Activity)ctx).finish();
						}
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
}
