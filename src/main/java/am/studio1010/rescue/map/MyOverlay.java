/*
 * Shows one marker on a Baidu map at a given point, drawn with the given drawable.
 */
package am.studio1010.rescue.map;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

public class MyOverlay extends ItemizedOverlay<OverlayItem> { 
	GeoPoint	point;
    public MyOverlay(Drawable marker,GeoPoint point) {   
        super(marker);   
        this.point = point;
        // populate() calls size() and createItem, so point must be assigned before it runs.
        populate();   
    }   
      
    @Override   
    protected OverlayItem createItem(int i) {   
        return new OverlayItem(point, "", "");   
    }   
      
    @Override   
    public int size() {   
        return 1;   
    }   
}
