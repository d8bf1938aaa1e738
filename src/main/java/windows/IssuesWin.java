/*
 * Opens a fixed 500 by 500 always-on-top window showing the map returned by Github.GetIssues in a
 * scrolling text area, each key and its value on separate lines. An image loaded from a URL is
 * painted in the strip to the left of the text area.
 */
package windows;

import github.Github;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class IssuesWin extends JFrame {
	private static final long serialVersionUID = 1L;
	Image image;
	Toolkit toolKit;
	
	public IssuesWin() {
		Container container = getContentPane();
		container.setLayout(new FlowLayout());
		toolKit = getToolkit();
		try {
			// The null layout replaces the FlowLayout set above, so that the scroll pane's
			// setBounds at x 60 takes effect.
			setLayout(null);
			HashMap<String, String> issues = Github.GetIssues("example-user", "Demo");
			StringBuffer str = new StringBuffer();
			// Entries come out in HashMap iteration order, not sorted.
			for (String vName : issues.keySet()) {
				str.append(vName + ":").append("\r\n").append(issues.get(vName)).append("\r\n");
			}
			JTextArea NewIssues = new JTextArea();
			JScrollPane jslp = new JScrollPane(NewIssues);
			jslp.setBounds(60, 0, 400, 460);
			getContentPane().add(jslp);
			NewIssues.setText(str.toString());
			NewIssues.setForeground(new Color(131, 175, 155));
			NewIssues.setBackground(new Color(3, 22, 52));
			//生成URL对象
			URL url = new URL("https://avatars.example/u/example-user?s=60&v=4");
			//通过URL加载图片
			image = toolKit.getImage(url);
			repaint();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		setAlwaysOnTop(true);
		setResizable(false);
		setBounds(0, 0, 500, 500);
		setLocationRelativeTo(null);
		setVisible(true);
		setTitle("新版本变化");
	}
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (image != null) {
			// Toolkit.getImage loads the image asynchronously, and passing this as the observer
			// repaints the frame as image data arrives.
			g.drawImage(image, 0, 30, this);
		}
	}
}
