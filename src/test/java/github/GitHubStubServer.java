/*
 * start picks a free port, launches the server process, waits until it accepts connections and
 * only then sets the URL properties; stop ends the process.
 */
package github;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs stubs/GitHubStub.java on stubs/data as a subprocess and points Github at it through the
 * github.api and github.raw system properties.
 */
public class GitHubStubServer {
	private static Process process;

	public static int start(String token) throws Exception
	{
		int port;
		// Port 0 lets the system choose a free port, which is released here so the child process
		// can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GitHubStub.java", "" + port, "stubs/data", token).inheritIO().start();
		for (int i = 0; ; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				// Gives up after roughly 30 s of 100 ms retries, or at once if the process has
				// exited.
				if (i > 300 || !process.isAlive())
					throw new IllegalStateException("GitHub stand-in did not start");
				Thread.sleep(100);
			}
		}
		System.setProperty("github.api", "http://127.0.0.1:" + port);
		System.setProperty("github.raw", "http://127.0.0.1:" + port + "/raw");
		return port;
	}

	public static void stop()
	{
		process.destroy();
	}
}
