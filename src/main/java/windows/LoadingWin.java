/*
 * Undecorated splash window showing an image with a progress bar below it. start brings it to the
 * front and runs two threads: run here shows the window and steps the bar every 100 ms, while a
 * Loadgit job writes status text into the shared static g_progress and disposes the window when it
 * finishes.
 */
package windows;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * 程序加载动画登场
 */
public class LoadingWin extends JWindow implements Runnable{
	private static final long serialVersionUID = 1L;
	Thread splashThread;
	static public JProgressBar g_progress;
	public LoadingWin() {
		Container container = getContentPane();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		//在容器上添加一个标签，用于显示加载图片
		container.add(new JLabel(new ImageIcon("ico/wker.gif")),"Center");
		// The range starts at 1, so the bar's value also starts at 1 and the loop's last step is
		// clamped at 100.
		g_progress = new JProgressBar(1,100);
		g_progress.setStringPainted(true);
		g_progress.setString("Wker正在加载,请稍候......");
		container.add(g_progress,"South");
		Dimension screen = getToolkit().getScreenSize();
		pack();
		setLocation((screen.width - getSize().width) / 2,
				   (screen.height - getSize().height) / 2);
	}
	public void start() {
		//将程序提到屏幕最前端
		toFront();
		splashThread = new Thread(this);
		splashThread.start();
		new Thread(new Loadgit()).start();
	}
	
	@Override
	public void run() {
		setVisible(true);
		try {
			//程序加载时间为10秒
			for (int i = 0;i < 100;i++) {
				Thread.sleep(100);
				g_progress.setValue(g_progress.getValue()+1);
			}
		}catch (Exception ex) {
				ex.printStackTrace();
		}
	}
}
