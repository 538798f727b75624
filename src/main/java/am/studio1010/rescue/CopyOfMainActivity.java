/*
 * Shows two tabs of paged lists, news and roam-baby records, fetched as JSON over HTTP. onCreate
 * checks the network, builds the tabs and both lists, then loads the first page of each on a
 * worker thread behind a loading dialog and refreshes the adapters through a main-thread Handler.
 * Footer buttons fetch later pages on new threads; per-list page counters and volatile busy flags,
 * shared by these threads, stop overlapping requests and advance only after a fetch returns.
 * Timeouts offer a retry dialog, and a new intent after a submit clears and reloads the roam-baby
 * list.
 */
package am.studio1010.rescue;

import am.studio1010.rescue.manager.CameraManager;
import am.studio1010.rescue.manager.DialogManager;
import am.studio1010.rescue.manager.SystemManager;
import am.studio1010.rescue.manager.exception.HttpException;
import am.studio1010.rescue.manager.http.HttpManager;
import am.studio1010.rescue.view.NewsListView;
import am.studio1010.rescue.view.NewsListViewAdapter;
import am.studio1010.rescue.view.RoamBabyListViewAdapter;
import am.studio1010.rescue.view.object.NewsDO;
import am.studio1010.rescue.view.object.RoamBabyDO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.umeng.api.sns.UMSnsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfMainActivity extends Activity {

	/**
	 * Both query strings end at the page parameter and the page counter is appended as is, so page
	 * 3 ends the URL with p=3.
	 */
	private static final String NEWS_API = "http://portal.example/index.php/Api/getlist?p=";
	private static final String ROAM_BABY_API = "http://portal.example/index.php/Api/getBabylist?&p=";
	
	// views
	private TabHost tabHost = null;
	private Button btnCamera = null;
	private NewsListView newsList = null;
	private ListView roamBabyList = null;
	
	// adapters
	private NewsListViewAdapter newsListAdapter = null;
	private RoamBabyListViewAdapter roamBabyListAdapter = null;
	
	// handlers
	private Handler handler = new Handler();
	/**
	 * Completion handler of the most recent first-time load; each load keeps its own reference, so
	 * replacing this field does not redirect a running one.
	 */
	private Handler handlerTmp = null;
	
	// datas
	private volatile boolean isLoadingNews = false;
	private volatile boolean isLoadingRoamBaby = false;
	/**
	 * Next page to request for each list, starting at 1; a load increments it only after its
	 * request returns without an exception.
	 */
	private int newsPage = 1;
	private int roamBabyPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	
		
		// 检查网络状态
		SystemManager.instance().checkNetwork(this, true);
		
		// 初始化标签页
		init();
		
		// 初始化新闻列表
		initNewsList();
		
		// 初始化流浪宝宝列表
		initRoamBabyList();
		
		// 第一次加载新闻和流浪宝宝列表
		loadInfoAtFirstTime();		
	}
	
	private void loadInfoAtFirstTime() {
		DialogManager.instance().showLoading("正在加载...", this);
		// Built on the main thread, so this Handler is bound to the main looper and handleMessage,
		// with the adapter refreshes, runs there.
		handlerTmp = new Handler() {
			public void handleMessage(Message msg) {
				newsListAdapter.notifyDataSetChanged();
				roamBabyListAdapter.notifyDataSetChanged();
				DialogManager.instance().hideLoading();	
			}
		};
		// The thread keeps its own handler: a reload after a submit replaces handlerTmp while
		// this load may still run.
		final Handler loaded = handlerTmp;
    	Thread thread = new Thread() {
    		public void run() {
    			// Gives this thread a Looper. Dialogs, the timeout one too, show on the main
    			// thread, so nothing is posted to it: it quits, and Looper.loop returns at once.
    			Looper.prepare();
    			loadNews(false);
    			loadRoambaby(false);
    			// Sent only after both loads return, so the loading dialog stays up until both
    			// lists are filled or have failed.
    			loaded.sendMessage(new Message());
    			Looper.myLooper().quit();
    			Looper.loop();
    		}
    	};
    	thread.start();
	}

	/**
	 * Resets the page to 1 and reloads only the roam-baby list, with the same dialog and
	 * completion pattern as loadInfoAtFirstTime but no Looper setup.
	 */
	private void loadOnlyRoamBabyListAtFirstTime() {
		roamBabyPage = 1;
		DialogManager.instance().showLoading("正在加载...", this);
		handlerTmp = new Handler() {
			public void handleMessage(Message msg) {
				roamBabyListAdapter.notifyDataSetChanged();
				DialogManager.instance().hideLoading();	
			}
		};
		final Handler loaded = handlerTmp;
    	Thread thread = new Thread() {
    		public void run() {
    			loadRoambaby(false);
    			loaded.sendMessage(new Message());
    		}
    	};
    	thread.start();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * notified is true when called from a load-more or retry thread, where no completion handler
	 * refreshes the list afterwards; first-time loads pass false and rely on handlerTmp.
	 */
	private void loadNews(boolean notified) {
		try {
			if(!isLoadingNews && SystemManager.instance().checkNetwork(this, true)) {
				isLoadingNews = true;
				String content = HttpManager.instance().get(NEWS_API + newsPage);
				List<NewsDO> itemList = convToNewsDOList(content);
				for(NewsDO each : itemList) {
					newsListAdapter.addItem(each);
				}
				if(notified) {
               	 newsListAdapter.notifyDataSetChanged();
				}
				// Runs even when the response was empty or unparsable, since the converter then
				// returns an empty list; the next call asks for the following page.
				newsPage++;
				isLoadingNews = false;
			}
		} catch (HttpException e) {
			isLoadingNews = false;
			e.printStackTrace();
		}catch (ConnectTimeoutException e) {
			// Clears any open dialog before offering a retry. The retry runs loadNews(true) on a
			// worker thread, and the adapter is notified in the same call.
			DialogManager.instance().hideDialog();
			isLoadingNews = false;
			DialogManager.instance().showDialog(this, "网络超时", "加载新闻动态超时，是否重试？", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new Runnable(){
						@Override
						public void run() {
							loadNews(true);
						}}).start();
					
				}});
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as loadNews for the roam-baby API, counter and adapter.
	 */
	private void loadRoambaby(boolean notified) {
		try {
			if(!isLoadingRoamBaby && SystemManager.instance().checkNetwork(this, true)) {
				isLoadingRoamBaby = true;
				String content = HttpManager.instance().get(ROAM_BABY_API + roamBabyPage);
				List<RoamBabyDO> itemList = convToRoamBabyDOList(content);
				for(RoamBabyDO each : itemList) {
					roamBabyListAdapter.addItem(each);
				}
				if(notified) {
	               	 roamBabyListAdapter.notifyDataSetChanged();
				}
				roamBabyPage++;
				isLoadingRoamBaby = false;
			}
		} catch (HttpException e) {
			isLoadingRoamBaby = false;
			e.printStackTrace();
		}catch (ConnectTimeoutException e) {
			DialogManager.instance().hideDialog();
			isLoadingRoamBaby = false;
			DialogManager.instance().showDialog(this, "网络超时", "加载宝宝详情超时，是否重试？", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new Runnable(){
						@Override
						public void run() {
							loadRoambaby(true);
						}}).start();
					
				}});
		}
	}
	
	/**
	 * Parses {"Data":[...]} into NewsDO items, taking id, time, title and intro (as content). Null
	 * or empty input, or any JSONException, including a missing key in one element, yields an
	 * immutable empty list, so one bad element drops the whole page.
	 */
	private List<NewsDO> convToNewsDOList(String jsonStr) {
		if(jsonStr != null && !"".equals(jsonStr)) {
			try {
				JSONObject json =  new JSONObject(jsonStr);
				JSONArray dataArr = json.getJSONArray("Data");
				if(dataArr != null) {
					List<NewsDO> list = new ArrayList<NewsDO>();
					for(int i = 0; i < dataArr.length(); i++) {
						JSONObject each = (JSONObject)dataArr.get(i);
						NewsDO item = new NewsDO();
						item.setId(each.getString("id"));
						item.setTimeTs(each.getString("time"));
						item.setTitle(each.getString("title"));
						item.setContent(each.getString("intro"));
						list.add(item);
					}
					return list;
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Same pattern with findtime, findaddress and photo1 (as header) per element.
	 */
	private List<RoamBabyDO> convToRoamBabyDOList(String jsonStr) {
		if(jsonStr != null && !"".equals(jsonStr)) {
			try {
				JSONObject json =  new JSONObject(jsonStr);
				JSONArray dataArr = json.getJSONArray("Data");
				if(dataArr != null) {
					List<RoamBabyDO> list = new ArrayList<RoamBabyDO>();
					for(int i = 0; i < dataArr.length(); i++) {
						JSONObject each = (JSONObject)dataArr.get(i);
						RoamBabyDO item = new RoamBabyDO();
						item.setId(each.getString("id"));
						item.setFindTime(each.getString("findtime"));
						item.setAddress(each.getString("findaddress"));
						item.setHeader(each.getString("photo1"));
						list.add(item);
					}
					return list;
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Inflates the tab indicator layout without a parent and puts the label in its text view.
	 */
	private View createTabView(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
		TextView btn = (TextView)view.findViewById(R.id.btn_tab);
		btn.setText(text);
		return view;
	}
	
	/**
	 * Each tab shows an existing layout from main by ID; tab index 1 is the roam-baby tab that
	 * onNewIntent switches to.
	 */
	private void init() {
		// 初始化TabHost
		tabHost = (TabHost)findViewById(R.id.layout_tabhost);
		tabHost.setup();
		TabSpec tab1 = tabHost.newTabSpec("tab1").setIndicator(createTabView("行动直播")).setContent(R.id.layout_news);
		TabSpec tab2 = tabHost.newTabSpec("tab2").setIndicator(createTabView("流浪宝宝")).setContent(R.id.layout_history);
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		btnCamera = (Button)findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraManager.instance().toCamera(CopyOfMainActivity.this);
			}
		});
	}
	
	private void initNewsList() {
		newsList = (NewsListView)findViewById(R.id.list_news);
		final View loadMoreView = getLayoutInflater().inflate(R.layout.btn_loadmore, null);
		newsListAdapter = new NewsListViewAdapter();
		// The footer is added before setAdapter, since older Android versions reject addFooterView
		// after an adapter is set.
		newsList.addFooterView(loadMoreView);
		newsList.setAdapter(newsListAdapter);
		final Button loadMoreButton = (Button)loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				loadMoreButton.setText("正在加载...");
				// The load runs on a worker thread, so the request does not block the main thread.
				// The label is reset on the main thread after loadNews returns, whatever the
				// outcome.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadNews(true);
						System.out.println(Thread.currentThread() + "........................");
						handler.post(new Runnable() {
							public void run() {
								loadMoreButton.setText("加载更多");
							}
						});
					}
				}).start();
				
			}});
		// The clicked position is used directly as the adapter index and the item's id is passed
		// to NewsActivity as the extra "id".
		newsList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int num,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("id", newsListAdapter.getNewsDO(num).getId());
				intent.setClass(CopyOfMainActivity.this, NewsActivity.class);
				CopyOfMainActivity.this.startActivity(intent);
			}});
	}
	
	private void initRoamBabyList() {
		roamBabyList = (ListView)findViewById(R.id.list_roam_baby);
		final View loadMoreView = getLayoutInflater().inflate(R.layout.btn_loadmore, null);
		roamBabyListAdapter = new RoamBabyListViewAdapter();
		roamBabyList.addFooterView(loadMoreView);
		roamBabyList.setAdapter(roamBabyListAdapter);
		final Button loadMoreButton = (Button)loadMoreView.findViewById(R.id.btn_load_more);
		// Same load-more pattern as the news list: label changed, load on a worker thread, label
		// reset through the main-thread handler.
		loadMoreButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				loadMoreButton.setText("正在加载...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadRoambaby(true);
						System.out.println(Thread.currentThread() + "........................");
						handler.post(new Runnable() {
							public void run() {
								loadMoreButton.setText("加载更多");
							}
						});
					}
				}).start();
				
			}});
		roamBabyList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int num,
					long id) {
				Intent intent = new Intent();
				// RoamBabyActivity receives the selected record's id under the extra "id".
				intent.putExtra("id", roamBabyListAdapter.getRoamBabyDO(num).getId());
				intent.setClass(CopyOfMainActivity.this, RoamBabyActivity.class);
				CopyOfMainActivity.this.startActivity(intent);
			}});
	}
	
	/**
	 * Any request code with RESULT_OK opens DetailActivity; no data from the result is forwarded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.setClass(this, DetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Item index 0 starts the UMSnsService authorization call and index 1 opens AboutActivity;
	 * other indexes do nothing.
	 */
	public void showPopup(View v) {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(R.array.info, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					UMSnsService.oauthSina(CopyOfMainActivity.this, null);
				}else if(1 == which){
					Intent intent = new Intent(CopyOfMainActivity.this, AboutActivity.class);
					CopyOfMainActivity.this.startActivity(intent);
				}
			}}).create();
		dialog.show();
	}
	
	
	/**
	 * Hands exit to SystemManager instead of the default finish of this activity.
	 */
	@Override
	public void onBackPressed() {
		SystemManager.instance().exitApp(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			boolean isFromSubmit = intent.getBooleanExtra("isFromSubmit", false);
			boolean isFromRoambaby = intent.getBooleanExtra("isFromRoambaby", false);
			// The submit extra is checked first, so it wins when both are set.
			if(isFromSubmit) {
				DialogManager.instance().hideDialog();
				tabHost.setCurrentTab(1);
				// Cleared before reloading because loads append to the adapter; without it the
				// first page would appear twice.
				roamBabyListAdapter.clear();	
				loadOnlyRoamBabyListAtFirstTime();
			}else if(isFromRoambaby) {
				tabHost.setCurrentTab(1);
			}
		}
		super.onNewIntent(intent);
	}
	
}
