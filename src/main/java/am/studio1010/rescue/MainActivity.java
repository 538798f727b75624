/*
 * Shows two tabs, a news list and a roam baby list, each filled page by page from a portal JSON
 * API. Loads run on worker threads: loadNews and loadRoambaby request the next page, parse its
 * Data array into item objects and append them to that list's adapter, guarded by a per-list
 * loading flag and page counter. The first load fetches both lists behind a loading dialog and
 * then notifies both adapters through a main-thread Handler; the footer buttons and time-out
 * retries each load one more page. onCreate must build the tabs, adapters and timeout callbacks
 * before that first load, and a return from a submit clears the roam baby list and reloads it from
 * page 1.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.api.sns.UMSnsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 显示新闻信息、流浪宝宝列表
 */
public class MainActivity extends Activity {
	/**
	 * The page number is appended to the query, so page 3 requests getlist?p=3.
	 */
	private final static String NEWS_API = "http://portal.example/index.php/Api/getlist?p="; 
	private final static String ROAM_BABY_API = "http://portal.example/index.php/Api/getBabylist?&p="; 
	//Tab
	private TabHost tabHost = null;
	//相机按钮
	private Button btnCamera = null;
	//列表
	private NewsListView newsList = null;
	private ListView roamBabyList = null;
	private NewsListViewAdapter newsListAdapter = null;
	private RoamBabyListViewAdapter roamBabyListAdapter = null;

	//Async ui layer events handler
	private Handler handler = new Handler();
	//Temporary
	private Handler handlerTmp = null;

	/**
	 * A load is skipped while its flag is set. The flag is set before the request and cleared
	 * after the items are added, or when the request fails.
	 */
	private volatile boolean isLoadingNews = false;
	private volatile boolean isLoadingRoamBaby = false;
	/**
	 * This is the next page to request. It starts at 1 and goes up by one after each load that
	 * the portal answered, even one that added no items. A time-out returns an empty string and
	 * keeps the page, so that its retry loads the same page.
	 */
	private int newsPage = 1;
	private int roamBabyPage = 1;
	
	/**
	 * Passed to HttpManager.get as the retry action for a time-out; they stay null until
	 * initNewsList and initRoamBabyList run, which is why onCreate calls those before the first
	 * load.
	 */
	private DialogInterface.OnClickListener newsTimeoutCallback = null;
	private DialogInterface.OnClickListener roambabyTimeoutCallback = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The result is not used here; each load repeats the check and returns early when it
		// fails.
		SystemManager.instance().checkNetwork(this, true);
		init();
		initNewsList();
		initRoamBabyList();
		loadInfoAtFirstTime();
	}
	
	/** 
	 * @Description: 第一次加载
	 */
	private void loadInfoAtFirstTime() {
		DialogManager.instance().showLoading("正在加载...", this);
		// Built on the main thread because onCreate calls this method, so handleMessage notifies
		// both adapters and hides the dialog there, once both loads have finished.
		handlerTmp = new Handler(){ 
			public void handleMessage(Message msg) { 
				newsListAdapter.notifyDataSetChanged();
				roamBabyListAdapter.notifyDataSetChanged();
				DialogManager.instance().hideLoading();
		    } 
		};
		// The thread keeps its own handler: a reload after a submit replaces handlerTmp while
		// this load may still run.
		final Handler loaded = handlerTmp;
		Thread t = new Thread(){
			public void run(){
				// This gives the worker thread a Looper before the loads run. Dialogs show on the
				// main thread, so nothing is posted to it: it quits, and Looper.loop() returns at
				// once, so the thread ends after the message is sent.
				Looper.prepare();
				// Both loads pass false and run one after the other; the adapters are refreshed
				// once, by the message below.
				loadNews(false);
				loadRoambaby(false);
				// The message carries no data; any message makes the handler refresh.
				loaded.sendMessage(new Message());
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		t.start();
	}
	
	/** 
	 * @Description: 第一次加载search babayitem
	 */
	private void loadOnlyRoamBabyListAtFirstTime() {
		// Restarts paging so the reload requests page 1 again after onNewIntent has cleared the
		// adapter.
		roamBabyPage = 1;
		DialogManager.instance().showLoading("正在加载...", this);
		handlerTmp = new Handler(){ 
			public void handleMessage(Message msg) { 
				roamBabyListAdapter.notifyDataSetChanged();
				DialogManager.instance().hideLoading();
		    } 
		};
		final Handler loaded = handlerTmp;
		Thread t = new Thread(){
			public void run(){
				loadRoambaby(false);
				loaded.sendMessage(new Message());
			}
		};
		t.start();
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
	 * @Description: 加载新闻
	 * @param notified 是否通知刷新界面
	 */
	private void loadNews(boolean notified) {
		try {
			// A load already in progress, or a failed network check, returns without a request and
			// leaves the page number as it is.
			if (isLoadingNews || !SystemManager.instance().checkNetwork(this, true)) {
				return;
			}
			isLoadingNews = true;
			// The request blocks on the calling thread, a worker thread.
			String content = HttpManager.instance().get(this, NEWS_API + newsPage, newsTimeoutCallback);
			// For an empty or unparsable body the list is empty, so nothing is added.
			List<NewsDO> itemList = convToNewsDOList(content);
			for(NewsDO each : itemList){
				newsListAdapter.addItem(each);
			}
			// Callers passing false refresh the adapter themselves afterwards, as the first-time
			// loads do.
			if(notified){
				newsListAdapter.notifyDataSetChanged();
			}
			if (!"".equals(content)) {
				// For example, after page 2 is answered the next request asks for p=3.
				newsPage ++;
			}
			isLoadingNews = false;
		} catch (HttpException e) {
			// Clearing the flag on failure lets the next button press or retry request the same
			// page again.
			isLoadingNews = false;
			e.printStackTrace();
		}
	}
	
	/** 
	 * @Description: 加载流浪宝宝Item
	 * @param notified 是否通知刷新界面
	 */
	private void loadRoambaby(boolean notified) {
		// Same steps as loadNews, with the roam baby API and its own flag, page counter and
		// timeout callback.
		try {
			if (isLoadingRoamBaby || !SystemManager.instance().checkNetwork(this, true)) {
				return;
			}
			isLoadingRoamBaby = true;
			String content = HttpManager.instance().get(this, ROAM_BABY_API + roamBabyPage, roambabyTimeoutCallback);
			List<RoamBabyDO> itemList = convToRoamBabyDOList(content);
			for(RoamBabyDO each : itemList){
				roamBabyListAdapter.addItem(each);
			}
			if(notified){
				roamBabyListAdapter.notifyDataSetChanged();
			}
			if (!"".equals(content)) {
				roamBabyPage ++;
			}
			isLoadingRoamBaby = false;
		} catch (HttpException e) {
			isLoadingRoamBaby = false;
			e.printStackTrace();
		}
	}
	
	/** 
	 * @Description: 把读取到的新闻数据 转成数据列表
	 */
	private List<NewsDO> convToNewsDOList(String jsonStr){
		// Null or empty input yields an immutable empty list; callers only iterate over it.
		if(jsonStr == null || "".equals(jsonStr)){
			return Collections.emptyList();
		}
		
		try {
			// The body must be an object whose Data array holds objects with string fields id,
			// time, title and intro; a missing field in any element throws, and the catch below
			// returns an empty list, so no item of that page is kept.
			JSONArray dataArr = new JSONObject(jsonStr).getJSONArray("Data");
			if(dataArr != null){
				List<NewsDO> list = new ArrayList<NewsDO>();
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject each = (JSONObject) dataArr.get(i);
					NewsDO item = new NewsDO();
					item.setId(each.getString("id"));
					item.setTimeTs(each.getString("time"));
					item.setTitle(each.getString("title"));
					// The intro field is stored as the item's content.
					item.setContent(each.getString("intro"));
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
	
	/** 
	 * @Description: 把读取到的流浪宝宝数据 转成数据列表
	 */
	private List<RoamBabyDO> convToRoamBabyDOList(String jsonStr){
		if(jsonStr == null || "".equals(jsonStr)){
			return Collections.emptyList();
		}
		
		try {
			// Same shape as the news data, but each element needs id, findtime, findaddress and
			// photo1; photo1 is stored as the header.
			JSONArray dataArr = new JSONObject(jsonStr).getJSONArray("Data");
			if(dataArr != null){
				List<RoamBabyDO> list = new ArrayList<RoamBabyDO>();
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject each = (JSONObject) dataArr.get(i);
					RoamBabyDO item = new RoamBabyDO();
					item.setId(each.getString("id"));
					item.setFindTime(each.getString("findtime"));
					item.setAddress(each.getString("findaddress"));
					item.setHeader(each.getString("photo1"));
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	/** 
	 * @Description: 设置tab样式
	 */
	private View createTabView(String text) {
		// Inflated without a parent; the TabHost attaches it as the tab indicator.
		View v = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
		TextView btn = (TextView) v.findViewById(R.id.btn_tab);
		btn.setText(text);

		return v;
	}
	
	/** 
	 * @Description: 初始化函数
	 */
	private void init(){
		tabHost = (TabHost) findViewById(R.id.layout_tabhost);
		// A TabHost found by id must be set up before addTab.
		tabHost.setup();
		TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1").setIndicator(createTabView("行动直播")).setContent(R.id.layout_news);
		// This second tab is index 1, the one onNewIntent switches to.
		TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2").setIndicator(createTabView("流浪宝宝")).setContent(R.id.layout_history);
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		
		btnCamera = (Button) findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraManager.instance().toCamera(MainActivity.this);
			}
		});
	}
	
	/** 
	 * @Description: 初始化列表
	 */
	private void initNewsList(){
		newsList = (NewsListView) findViewById(R.id.list_news);
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        View loadMoreView = getLayoutInflater().inflate(R.layout.btn_loadmore, null);
        newsListAdapter = new NewsListViewAdapter();
        newsList.addFooterView(loadMoreView);
        newsList.setAdapter(newsListAdapter);
        
        final Button loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label changes at once on the main thread and is restored by the post below
				// after loadNews returns, even when the load was skipped.
				loadMoreButton.setText("正在加载...");
				// The load runs on a worker thread, so the request does not block the main thread;
				// the adapter is notified and the label reset on the main thread.
				new Thread(new Runnable() { 
					public void run() { 
						loadNews(true);
						System.out.println(Thread.currentThread() + "........................");
						handler.post(new Runnable() {
							public void run() {
								loadMoreButton.setText("点击加载更多");
							}
						});
					} 
				}).start();
			}
		});
        
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int num, long id) {
				 Intent intent = new Intent();
				 // The list has no header, so the clicked position indexes the adapter directly;
				 // NewsActivity reads this id extra.
				 intent.putExtra("id", newsListAdapter.getNewsDO(num).getId());
				 intent.setClass(MainActivity.this, NewsActivity.class);
				 MainActivity.this.startActivity(intent);
			}
        });
        
        // On a timeout, the retry runs loadNews(true) on a worker thread.
        newsTimeoutCallback = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog click runs on the main thread, so the retried request is moved to a
				// new thread.
				new Thread(new Runnable() { 
					@Override
					public void run() { 
						loadNews(true);
					} 
				}).start();
			}
		};
	}
	
	/**
	 * Sets up the roam baby list the same way as initNewsList: a load-more footer, clicks that
	 * open RoamBabyActivity with the item id, and a retry callback for time-outs.
	 */
	private void initRoamBabyList(){
		roamBabyList = (ListView) findViewById(R.id.list_roam_baby);
        View loadMoreView = getLayoutInflater().inflate(R.layout.btn_loadmore, null);
        roamBabyListAdapter = new RoamBabyListViewAdapter();
        roamBabyList.addFooterView(loadMoreView);
        roamBabyList.setAdapter(roamBabyListAdapter);
        
        final Button loadMoreButton = (Button) loadMoreView.findViewById(R.id.btn_load_more);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadMoreButton.setText("正在加载...");
				new Thread(new Runnable() { 
					public void run() { 
						loadRoambaby(true);
						System.out.println(Thread.currentThread() + "........................");
						handler.post(new Runnable() {
							public void run() {
								loadMoreButton.setText("点击加载更多");
							}
						});
					} 
				}).start();
			}
		});
        
        roamBabyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int num, long id) {
				 Intent intent = new Intent();
				 intent.putExtra("id", roamBabyListAdapter.getRoamBabyDO(num).getId());
				 intent.setClass(MainActivity.this, RoamBabyActivity.class);
				 MainActivity.this.startActivity(intent);
			}
       });
        
       roambabyTimeoutCallback = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() { 
					@Override
					public void run() { 
						loadRoambaby(true);
					} 
				}).start();
			}
		};
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Only resultCode is checked, so an OK result from any request opens DetailActivity, with
        // no extras; other results are ignored.
        switch(resultCode){
        	case RESULT_OK:
        		 Intent intent = new Intent(); 
        		 intent.setClass(MainActivity.this, DetailActivity.class);
        		 startActivity(intent);
        		break;
        }
    } 
	
	/** 
	 * @Description: 信息面板弹出
	 */
	public void showPopup(View v) { 
		// The entries come from R.array.info: index 0 starts the UMSnsService OAuth call, index 1
		// opens AboutActivity, and any other index does nothing.
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setItems(R.array.info, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					if (0 == which) {
						UMSnsService.oauthSina(MainActivity.this, null);
					} else if (1 == which) {
						Intent intent = new Intent(MainActivity.this, AboutActivity.class); 
						startActivity(intent);
					}
				} 
			})
			.create(); 
		dialog.show(); 
	} 
	
	/** 
	 * @Description: 点击后退
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so leaving is handled by SystemManager.exitApp.
		SystemManager.instance().exitApp(this);
	}
	
	/** 
	 * @Description: 由新intent跳转回来的两种情况
	 */
	@Override 
	protected void onNewIntent(Intent intent) {
		// Runs when an intent is delivered to the existing instance. A submit return hides the
		// dialog, opens the roam baby tab and reloads that list from page 1; a roam baby return
		// only switches tabs. When both extras are true, the submit branch wins.
		if (null != intent) {
			boolean isFromSubmit = intent.getBooleanExtra("isFromSubmit", false);
			boolean isFromRoambaby = intent.getBooleanExtra("isFromRoambaby", false);
			if (isFromSubmit) {
				DialogManager.instance().hideDialog();
				tabHost.setCurrentTab(1);	//跳到流浪宝宝tab
				// Clearing first keeps the old items from staying above the reloaded page 1.
				roamBabyListAdapter.clear(); 
				loadOnlyRoamBabyListAtFirstTime();	//重新加载列表
			} else if (isFromRoambaby) {
				tabHost.setCurrentTab(1);
			}
		}
		super.onNewIntent(intent);
	}
}
