/*
 * Shows one news item: the id extra from the starting intent is appended to the news API URL, the
 * request runs on a worker thread, and the first element of the response's Data array supplies the
 * title, the time and the HTML content. The views are filled through runOnUiThread, and the
 * loading dialog is hidden when loadData returns. A connect time-out swaps the loading dialog for
 * a retry dialog that runs the whole load again.
 */
package am.studio1010.rescue;

import am.studio1010.rescue.manager.DialogManager;
import am.studio1010.rescue.manager.exception.HttpException;
import am.studio1010.rescue.manager.http.HttpManager;
import am.studio1010.rescue.util.DateUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
	private static final String BASE_URL = "http://portal.example/index.php/Api/news/id/";
	private TextView content = null;
	private TextView title = null;
	private TextView time = null;
	private ImageView pic = null;
	private WebView webView = null;
	
	/**
	 * Set from the intent in loadData; stays empty until then.
	 */
	String id = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.news);
	  init();
	  loadDataOnWorkerThread();
  }

  /**
   * loadData runs on a worker thread, so the request does not block the main thread; the loading
   * dialog is hidden once it returns or fails.
   */
  private void loadDataOnWorkerThread(){
	  new Thread() {
		  public void run() {
			  loadData();
			  DialogManager.instance().hideLoading();
		  }
	  }.start();
  }
  
	@Override
    protected void onResume() {
    	super.onResume();
    	System.out.println("1111111111111111111111");
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("222222222222222222222222");
	}
	
	@Override
    protected void onRestart() {
    	super.onRestart();
    	System.out.println("333333333333333333333333");
    }
	
	@Override
    protected void onStop() {
		super.onStop();
		System.out.println("44444444444444444444444");
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
  
 private void init(){
	  title = (TextView)findViewById(R.id.news_title);
	  time = (TextView)findViewById(R.id.news_time);
	  webView = (WebView)findViewById(R.id.news_web_view);
  }
  
  private void loadData(){
	  try {
		  DialogManager.instance().showLoading("加载中...", this);
		  // MainActivity puts this extra when a news row is clicked.
		  id = this.getIntent().getExtras().getString("id");
		  String jsonStr = HttpManager.instance().get(BASE_URL + id);
		  // An empty body returns without touching the views; the worker thread still hides the
		  // loading dialog.
		  if(jsonStr == null || "".equals(jsonStr)){
			  return;
		  }
		  // Only the first element of Data is used; a missing array or element throws
		  // JSONException, which is caught below.
		  JSONObject obj = new JSONObject(jsonStr).getJSONArray("Data").getJSONObject(0);
		  final String content = obj.getString("content");
		  final String title = obj.getString("title");
		  final String timeTs = obj.getString("time");
		  
		  // The views are set on the main thread.
		  runOnUiThread(new Runnable() {
			  public void run() {
				  // The local title shadows the field, so the view is reached through
				  // NewsActivity.this.
				  NewsActivity.this.title.setText(title);
				  // time is in seconds; for example 1300000000 becomes 1300000000000 milliseconds
				  // for Date.
				  Date date = new Date(Long.parseLong(timeTs)*1000);
				  time.setText(DateUtil.format(date));
				  webView.loadData(getHtml(content), "text/html",  "UTF-8");
			  }
		  });
	} catch (HttpException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	} catch (ConnectTimeoutException e) {
		// The loading dialog is hidden before the retry dialog is shown.
		DialogManager.instance().hideDialog();
		// Choosing retry calls loadData again on a worker thread, which shows a new loading
		// dialog, repeats the request and then hides that dialog.
		DialogManager.instance().showDialog(this, "网络超时", "加载新闻动态超时，是否重试？", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadDataOnWorkerThread();
			}
		});
		e.printStackTrace();
	}  
  }
  
  private String getHtml(String content){
	  StringBuffer sb = new StringBuffer();
	  // The meta tag goes before the content so the WebView reads the text as UTF-8.
	  sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
	  sb.append(content);
	  return sb.toString();   
  }
  
}
