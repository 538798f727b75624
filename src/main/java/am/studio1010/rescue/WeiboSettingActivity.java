/*
 * Only inflates the weibo_setting layout; WeiboAuthActivity's back button leads here.
 */
package am.studio1010.rescue;

import android.app.Activity;
import android.os.Bundle;

public class WeiboSettingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_setting);
	}
}
