/*
 * Turns write-progress callbacks into Handler messages: each onWriteData adds the byte count to a
 * running total and sends a message with what set to 2 and an integer derived from the total,
 * contentLength and start.
 */
package am.studio1010.rescue;

import am.studio1010.rescue.manager.http.HttpRequestProgressListner;

import android.os.Handler;
import android.os.Message;

class MyHttpRequestProgressListner implements HttpRequestProgressListner{
    private Handler handler = null;
    /**
     * Starts at 1, so until setContentLength is called the ratio equals the bytes counted.
     */
    private long contentLength = 1;
    private long currentContentLength = 0;
    private int start = 0;
    
    public MyHttpRequestProgressListner(Handler handler, int start){
    		this.handler = handler;
    		this.start = start;
    }
	@Override
	public void onWriteData(int size) {
		if(handler != null){
			Message msg = new Message();
			currentContentLength += size;
			msg.what = 2;
			// For example, with contentLength 1000 and start 20, after 500 bytes this is 0.5 × 80
			// × 100 + 1 = 4001.
			msg.obj = (int)(((double)currentContentLength/contentLength)*(100 - start)*100 + 1);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
}
