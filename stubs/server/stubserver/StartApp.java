package stubserver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's launcher: starts the stub server on a free 127.0.0.1 port, points the app at it (the "hr.host"
 * setting) and runs the app's start under Robolectric (AppRun), which prints each screen it reaches.
 */
public class StartApp {
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer().start(0);
		System.setProperty("hr.host", server.baseUrl());
		System.out.println("stub server listening on " + server.baseUrl());
		Result r = new JUnitCore().run(AppRun.class);
		r.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
		server.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
