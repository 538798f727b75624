package am.studio1010.rescue;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.params.HttpParams;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The network between the phone and the portal: as on a phone, a connect from the main thread is
 * refused; each other connect takes the next failure queued by a test (a time-out, a refusal),
 * and connects for real once none is left.
 */
@Implements(PlainSocketFactory.class)
public class ShadowPlainSocketFactory {
	static final Queue<IOException> failures = new ConcurrentLinkedQueue<IOException>();

	@RealObject
	private PlainSocketFactory real;

	@Implementation
	public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
			throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
		IOException failure = failures.poll();
		if (failure != null) {
			throw failure;
		}
		return reflector(Connect.class, real).connectSocket(socket, remote, local, params);
	}

	@ForType(PlainSocketFactory.class)
	interface Connect {
		@Direct
		Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params);
	}
}
