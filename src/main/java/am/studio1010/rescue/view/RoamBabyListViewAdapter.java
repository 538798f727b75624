/*
 * Feeds RoamBabyDO items to a list as rows showing address, find time and a header image
 * downloaded from the item's header URL. Items are appended with addItem and shown after
 * notifyDataSetChanged, which moves to the UI thread and copies the list size into count. clear
 * empties both the list and the row cache. Each newly built row starts its own thread to download
 * the image and hands the result back through a Handler.
 */
package am.studio1010.rescue.view;

import am.studio1010.rescue.R;
import am.studio1010.rescue.manager.ContextManager;
import am.studio1010.rescue.view.object.RoamBabyDO;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoamBabyListViewAdapter extends BaseAdapter {
	/**
	 * A cache of built rows by position, one for each adapter; convertView is never used.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private List<RoamBabyDO> itemList = new ArrayList<RoamBabyDO>();
	private LayoutInflater inflater = null;
	/**
	 * The count that the list was last told of: items added on a worker thread show only after
	 * notifyDataSetChanged, which runs on the UI thread, as ListView requires.
	 */
	private int count = 0;
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	public RoamBabyListViewAdapter() {
		inflater = (LayoutInflater) ContextManager.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// Off the UI thread the call re-posts itself to the main looper and returns, so count is
		// updated only there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainThread.post(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
			return;
		}
		count = itemList.size();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	public RoamBabyDO getRoamBabyDO(int position) {
		return itemList.size() > position ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces both the list and the cache so rows are rebuilt.
	 */
	public void clear() {
		// New objects are made rather than clearing in place; the notify call then sets count to
		// zero.
		itemList = new ArrayList<RoamBabyDO>();
		viewMap = new HashMap<Integer, View>();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Cached rows are returned without rebinding or a new download; only a row built for the
		// first time starts a thread.
		View v = viewMap.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.roam_baby_list_item, null);
			final RoamBabyDO item = itemList.get(position);
			TextView address = (TextView) v
					.findViewById(R.id.roam_baby_item_address);
			TextView date = (TextView) v.findViewById(R.id.roam_baby_item_date);
			final ImageView header = (ImageView) v.findViewById(R.id.roam_baby_item_header);
			
			address.setText(item.getAddress());
			date.setText(item.getFindTime());
			
			//利用多线程显示图片
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// A null drawable from a failed download leaves the layout's image unchanged.
					if (msg.obj != null) {
						header.setImageDrawable((Drawable) msg.obj);
					}
				}
			};
			Thread thread = new Thread(){
				@Override
				public void run() {
					Drawable drawable = null;
					// The download runs on this worker because network reads are not allowed on
					// the UI thread.
					try {
						InputStream is = new URL(item.getHeader()).openStream();
						drawable = Drawable.createFromStream(is, "abc");
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message message = handler.obtainMessage();
					message.obj = drawable;
					// The message is sent even when the download failed, and then it carries a
					// null obj.
					handler.sendMessage(message);
				}
			};
			thread.start();
		}
		viewMap.put(position, v);
		return v;
	}

	public void addItem(RoamBabyDO roamBabyDO) {
		// Does not notify; the row appears only after notifyDataSetChanged.
		itemList.add(roamBabyDO);
	}
}
