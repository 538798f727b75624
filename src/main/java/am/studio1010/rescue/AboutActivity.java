/*
 * Shows the about screen: onCreate fills two text views with HTML anchors and makes them tappable,
 * and goHome returns to the main activity.
 */
package am.studio1010.rescue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {
	
	private TextView link = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		link = (TextView)findViewById(R.id.about_link);
		link.setText(Html.fromHtml("<a href=\"http://portal.example\">portal.example</a>"));
		// LinkMovementMethod lets a tap on the anchor open its link; without it the text only
		// renders as a styled link.
		link.setMovementMethod(LinkMovementMethod.getInstance());
		TextView studioLink = (TextView)findViewById(R.id.studio_link);
		studioLink.setText(Html.fromHtml("design&developed by <a href=\"http://social.example/studio\">studio.example</a>"));
		studioLink.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Takes a View so it can serve as a click handler, and opens MainActivity with a plain intent.
	 */
	public  void goHome(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
}
