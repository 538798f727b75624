/*
 * Map overlay with exactly one marker: the item is built once from the given point, createItem
 * returns it for any index, and size reports 1.
 */
package am.studio1010.rescue;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

public class MyBaiduOverlay extends ItemizedOverlay<OverlayItem> {
	private OverlayItem overlay;
	
	public MyBaiduOverlay(Drawable mark, GeoPoint p) {
		super(boundCenterBottom(mark));
		overlay = new OverlayItem(p, null, null);
		// Called only after the item field is set, since createItem returns it.
		super.populate(); 
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return overlay;
	}

	@Override
	public int size() {
		return 1;
	}
}
