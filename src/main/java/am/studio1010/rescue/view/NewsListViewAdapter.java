/*
 * Feeds NewsDO items to a list as rows showing title, time and content. Items are appended with
 * addItem and become visible only after notifyDataSetChanged, which moves to the UI thread before
 * it updates the reported count. Each built row is cached by position and returned again as it is.
 */
package am.studio1010.rescue.view;

import am.studio1010.rescue.R;
import am.studio1010.rescue.manager.ContextManager;
import am.studio1010.rescue.view.object.NewsDO;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListViewAdapter extends BaseAdapter {
	/**
	 * A cache of built rows by position, one for each adapter; convertView is never used.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private List<NewsDO> itemList = new ArrayList<NewsDO>();
	private LayoutInflater inflater = null;
	/**
	 * The count that the list was last told of: items added on a worker thread show only after
	 * notifyDataSetChanged, which runs on the UI thread, as ListView requires.
	 */
	private int count = 0;
	/**
	 * Bound to the main looper, so calls from other threads can be re-posted there.
	 */
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	public NewsListViewAdapter() {
		inflater = (LayoutInflater) ContextManager.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// Off the UI thread the call re-posts itself and returns, so count and the superclass
		// notification change only on the main thread.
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
		// Throws for a position past the end of the list, while getNewsDO returns null instead.
		return itemList.get(position);
	}

	public NewsDO getNewsDO(int position) {
		return itemList.size() > position ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row is returned without rebinding, so later changes to an item at that position
		// do not show.
		View v = viewMap.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.news_item, null);
			NewsDO item = itemList.get(position);
			TextView title = (TextView) v.findViewById(R.id.news_item_title);
			TextView date = (TextView) v.findViewById(R.id.news_item_date);
			TextView subTitle = (TextView) v
					.findViewById(R.id.news_item_sub_title);
			title.setText(item.getTitle());
			date.setText(item.getTime());
			subTitle.setText(item.getContent());
		}
		System.out.println("NewsListViewAdapter.getView()");
		viewMap.put(position, v);
		return v;
	}

	public void addItem(NewsDO newsDO) {
		// Does not notify; getCount stays unchanged until notifyDataSetChanged runs.
		itemList.add(newsDO);
	}
}
