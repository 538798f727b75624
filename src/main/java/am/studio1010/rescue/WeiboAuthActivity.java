/*
 * Screen that shows the weibo_auth layout; its goBack click handler starts WeiboSettingActivity as
 * a new activity instead of finishing this one.
 */
package am.studio1010.rescue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WeiboAuthActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_auth);
	}
	
    public void goBack(View v) {
    	Intent intent = new Intent(this, WeiboSettingActivity.class);   
		startActivity(intent);
    }

}
