package com.rennobex.swisscities;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/**
 * Base of the app's tests: the content server runs for each test, and ACRA's exception handler
 * is removed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected ContentServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}
}
