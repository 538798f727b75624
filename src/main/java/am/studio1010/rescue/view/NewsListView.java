/*
 * A plain ListView; the Context-and-AttributeSet constructor lets layouts inflate it from XML.
 */
package am.studio1010.rescue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NewsListView extends ListView{

	public NewsListView(Context context, AttributeSet atts) {
		super(context, atts);
	}
	
}
