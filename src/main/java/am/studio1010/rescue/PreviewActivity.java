/*
 * Shows the preview layout and nothing else; it has no logic of its own.
 */
package am.studio1010.rescue;

import android.app.Activity;
import android.os.Bundle;

public class PreviewActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
	}
}
