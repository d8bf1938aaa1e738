/*
 * Opens a URL in the system browser through Desktop, or with the xdg-open command when Desktop
 * cannot browse; failures are only printed.
 */
package help;

import java.awt.Desktop;
import java.net.URI;

//用系统浏览器打开网址
public class BareBonesBrowserLaunch {
	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				Runtime.getRuntime().exec(new String[] {"xdg-open", url});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
