/*
 * Pass-through stream that forwards every write to the wrapped stream, then reports the number of
 * bytes written to the listener if one is set. The report happens only after the underlying write
 * returns, so a write that throws is never counted.
 */
package am.studio1010.rescue.manager.http;

import java.io.IOException;
import java.io.OutputStream;

class OutputStreamProgress extends OutputStream{

	private OutputStream outstream;
	private HttpRequestProgressListner progressListner;
	
	private volatile long bytesWritten = 0;
	
	public OutputStreamProgress(OutputStream outstream, HttpRequestProgressListner listner) {
		this.outstream = outstream;
		this.progressListner = listner;
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		this.outstream.write(oneByte);
		if (progressListner != null) {
			progressListner.onWriteData(1);
		}
		System.out.println("99999999999----------------------");
	}
	
    @Override
    public void write(byte[] buffer) throws IOException {
            this.outstream.write(buffer);
            if (progressListner != null) {
            	progressListner.onWriteData(buffer.length);
            }
            System.out.println(buffer.length+"----------------------0000");
    }

    @Override
    public void write(byte[] buffer, int offset, int length)
            throws IOException {
            // Reports length rather than buffer.length, because only that slice starting at offset
            // is written.
            this.outstream.write(buffer, offset, length);
            if (progressListner != null) {
            	progressListner.onWriteData(length);
            }
            System.out.println(length);
    }

}
