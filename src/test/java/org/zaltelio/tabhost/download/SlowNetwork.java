package org.zaltelio.tabhost.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A slow network for the tests: a relay on loopback between the app (the proxy setting points to
 * it) and the stub server. A reply's first 16 KB pass, then it trickles (1 KB per 100 ms) until
 * fast(); drop() breaks the connections that are open.
 */
final class SlowNetwork implements Closeable {
	private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final List<Socket> open = new CopyOnWriteArrayList<Socket>();
	private volatile boolean slow = true;

	SlowNetwork(final int serverPort) throws IOException {
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket app = listener.accept();
					Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort);
					open.add(app);
					open.add(server);
					pump(app.getInputStream(), server.getOutputStream(), server, false);
					pump(server.getInputStream(), app.getOutputStream(), app, true);
				}
			} catch (IOException e) {
				// closed
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("http.proxyPort", String.valueOf(listener.getLocalPort()));
	}

	private void pump(final InputStream in, final OutputStream out, final Socket to, final boolean reply) {
		Thread t = new Thread(() -> {
			byte[] b = new byte[1024];
			long sent = 0;
			try {
				int n;
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
					out.flush();
					sent += n;
					if (reply && slow && sent > 16 * 1024)
						Thread.sleep(100);
				}
			} catch (Exception e) {
				// dropped
			}
			try {
				to.close();
			} catch (IOException e) {
				// already closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	void fast() {
		slow = false;
	}

	void drop() throws IOException {
		for (Socket s : open)
			s.close();
		open.clear();
	}

	@Override
	public void close() throws IOException {
		listener.close();
		drop();
	}
}
