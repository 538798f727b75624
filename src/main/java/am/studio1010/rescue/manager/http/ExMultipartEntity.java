/*
 * Multipart form entity that reports upload progress. writeTo wraps the destination stream in an
 * OutputStreamProgress bound to the current listener, so each byte the parent class writes is
 * counted.
 */
package am.studio1010.rescue.manager.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ExMultipartEntity extends MultipartEntity {
	private HttpRequestProgressListner progressListner;
	private OutputStreamProgress outstream;

	public ExMultipartEntity() {
		
	}
	
	public ExMultipartEntity(HttpRequestProgressListner listner) {
		this.progressListner = listner;
	}
	
	public HttpRequestProgressListner getProgressListner() {
		return progressListner;
	}

	public void setProgressListner(HttpRequestProgressListner progressListner) {
		this.progressListner = progressListner;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// The listener is read here at write time, so setProgressListner must be called before the
		// request is executed.
		this.outstream = new OutputStreamProgress(outstream, progressListner);
		super.writeTo(this.outstream);
	}
}
