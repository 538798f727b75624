/*
 * Stand-in for the Umeng social SDK's sign-in service, which is not rebuilt here: it tells the
 * user that Sina Weibo sign-in is not available and signs nobody in.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.widget.Toast;

public class UMSnsService {
	/**
	 * listener is never called, as nobody is signed in.
	 */
	public static void oauthSina(Context context, Object listener) {
		Toast.makeText(context, "新浪微博登录在此不可用", Toast.LENGTH_LONG).show();
	}
}
