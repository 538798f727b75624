/*
 * Upload progress callback: it receives the total length first, then the byte count of each write.
 */
package am.studio1010.rescue.manager.http;

public interface HttpRequestProgressListner {
	public void onWriteData(int length);
	
	public void setContentLength(long length);
}
