package org.zaltelio.host;

import org.junit.After;
import org.junit.Before;
import org.zaltelio.stub.SchoolServer;

/**
 * A test class that runs against the stub school server: before each test the server starts and
 * the HTTP proxy setting points at it (Host.startServer()), after it the server stops. A subclass's
 * own @Before runs after the server has started, its own @After before the server stops.
 */
public abstract class SchoolServerTestBase {
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
