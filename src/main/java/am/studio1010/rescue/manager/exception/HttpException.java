/*
 * Checked exception the HTTP helpers throw for non-200 statuses, optionally wrapping the
 * underlying cause.
 */
package am.studio1010.rescue.manager.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = -4660787458890559403L;

	public HttpException(Exception e) {
		super(e);
	}
	
	public HttpException() {
		super();
	}
}
