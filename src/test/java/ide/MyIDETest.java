package ide;

import static ide.MyIDE.*;
import static org.junit.jupiter.api.Assertions.*;

import github.GitHubStubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import struct.GitHubInfoStruct;
import windows.Loadgit;
import windows.LoadingWin;
import windows.SetArray;
import windows.SetCmd;
import windows.SetGitHub;
import windows.SetVars;

public class MyIDETest {
	static MyIDE ide;

	@BeforeAll
	static void start() throws Exception
	{
		GitHubStubServer.start("test-token");
		// 保存的设置由启动时的Loadgit读取并连接
		SerialGitInfo("config/github.info", new GitHubInfoStruct("test-token", "example-user", "Scripts"));
		SwingUtilities.invokeAndWait(() -> ide = new MyIDE(""));
		waitFor(() -> ide.isShowing() && fileModel.contains("lib/hello.wker"));
	}

	@AfterAll
	static void stop()
	{
		GitHubStubServer.stop();
	}

	static void waitFor(BooleanSupplier c) throws Exception
	{
		for (int i = 0; !c.getAsBoolean(); i++)
		{
			assertTrue(i < 200, "timed out");
			Thread.sleep(100);
		}
	}

	// 在事件线程上稍后点击: 模态对话框不会卡住测试
	static void click(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	static void menu(String label)
	{
		for (int i = 0; i < ide.getJMenuBar().getMenuCount(); i++)
			for (Component c : ide.getJMenuBar().getMenu(i).getMenuComponents())
				if (((JMenuItem) c).getText().equals(label))
				{
					click((JMenuItem) c);
					return;
				}
		fail(label);
	}

	static <T> T find(Container root, Class<T> type, String text)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return type.cast(c);
			T t = c instanceof Container ? find((Container) c, type, text) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static Window shown(Class<?> type) throws Exception
	{
		Window[] w = new Window[1];
		waitFor(() -> {
			for (Window x : Window.getWindows())
				if (type.isInstance(x) && x.isShowing())
					w[0] = x;
			return w[0] != null;
		});
		return w[0];
	}

	static boolean info(String row)
	{
		for (int i = 0; i < infoModel.getRowCount(); i++)
			if (row.equals(infoModel.getValueAt(i, 0)))
				return true;
		return false;
	}

	static void dialog(String label, Class<?> type, String end) throws Exception
	{
		menu(label);
		Window w = shown(type);
		click(find(w, JButton.class, "添加"));
		// 输入未提交的单元格也算数
		JTable t = find(w, JTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			t.editCellAt(t.getRowCount() - 1, 0);
			((JTextField) t.getEditorComponent()).setText("x");
		});
		click(find(w, JButton.class, end));
		waitFor(() -> !w.isShowing());
	}

	@Test
	void tableDialogsConfirmRebuildCancelKeeps() throws Exception
	{
		CmdLine = new ArrayList<>();
		g_vars = new HashMap<>();
		g_arrays = new HashMap<>();
		for (String end : new String[] {"确认", "取消"})
		{
			dialog("命令行参数", SetCmd.class, end);
			dialog("全局变量", SetVars.class, end);
			dialog("全局数组", SetArray.class, end);
			assertEquals(List.of("x"), CmdLine);
			assertEquals(Map.of("x", "Wker"), g_vars);
			assertEquals(Map.of("x", List.of("Wker")), g_arrays);
		}
	}

	@Test
	void runShowsOutputAndError() throws Exception
	{
		CmdLine = new ArrayList<>(List.of("a"));
		g_vars = new HashMap<>(Map.of("X", "b"));
		g_arrays = new HashMap<>(Map.of("L", new ArrayList<>(List.of("c", "d"))));
		SwingUtilities.invokeAndWait(() -> ide.editor.setText("function main(args)\r\n{\r\n\tprint(args[0] + X + L[1]);\r\n}"));
		menu("运行脚本");
		waitFor(() -> ide.output.getText().contains("abd"));
		SwingUtilities.invokeAndWait(() -> ide.editor.setText("function main(args)\r\n{\r\n\tprint(;\r\n}"));
		menu("运行脚本");
		waitFor(() -> ide.output.getText().contains("脚本出错:"));
	}

	static void choose(File f) throws Exception
	{
		waitFor(() -> ide.chooser.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			ide.chooser.setSelectedFile(f);
			ide.chooser.approveSelection();
		});
	}

	@Test
	void localSaveOpenAndMissingFile(@TempDir Path dir) throws Exception
	{
		File f = dir.resolve("a.wker").toFile();
		SwingUtilities.invokeAndWait(() -> ide.editor.setText("print(\"中文\");"));
		menu("保存到本地");
		choose(f);
		waitFor(() -> info("保存文件:" + f));
		assertEquals("print(\"中文\");", Files.readString(f.toPath()));
		SwingUtilities.invokeAndWait(() -> ide.editor.setText(""));
		menu("打开本地文件");
		choose(f);
		waitFor(() -> ide.editor.getText().equals("print(\"中文\");"));
		menu("打开本地文件");
		choose(new File(dir.toFile(), "none.wker"));
		waitFor(() -> info("读取文件失败:" + dir.resolve("none.wker")));
	}

	@Test
	void settingsLoadedAtStartAndSavedByDialog() throws Exception
	{
		assertTrue(info("当前版本是最新版本!"));
		assertNull(UnserialGitInfo("config/none.info"));
		new File("config/github.info").delete();
		menu("GitHub参数");
		Window w = shown(SetGitHub.class);
		SwingUtilities.invokeAndWait(() -> {
			find(w, JTextField.class, null).setText("example-user");
			find(w, JPasswordField.class, null).setText("test-token");
		});
		click(find(w, JButton.class, "获取仓库"));
		JComboBox<?> box = find(w, JComboBox.class, null);
		waitFor(() -> box.getItemCount() == 2);
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem("Scripts"));
		click(find(w, JButton.class, "确定"));
		waitFor(() -> UnserialGitInfo("config/github.info") != null);
		assertEquals("GitHubInfoStruct [GitHubToken=test-token, GitHubUseranme=example-user, GitHubWarse=Scripts]", UnserialGitInfo("config/github.info").toString());
		waitFor(() -> info("GitHub信息设置完毕") && fileModel.contains("main.wker"));
	}

	@Test
	void wordyVersionStillShowsIDE() throws Exception
	{
		// 仓库描述不是版本号时启动照常完成
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = (ex.getRequestURI().getPath().endsWith("/issues") ? "[]" : "{\"description\":\"1.3 beta\"}").getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		String api = System.getProperty("github.api");
		System.setProperty("github.api", "http://127.0.0.1:" + s.getAddress().getPort());
		new File("config/github.info").delete();
		SwingUtilities.invokeAndWait(() -> {
			ide.setVisible(false);
			Loadgit.loadwin = new LoadingWin();
		});
		try
		{
			new Loadgit().run();
		}
		finally
		{
			System.setProperty("github.api", api);
			s.stop(0);
		}
		assertTrue(ide.isShowing() && !Loadgit.loadwin.isDisplayable() && info("检查版本信息失败!"));
	}

	static void select(String name) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> ide.fileList.setSelectedValue(name, false));
	}

	@Test
	void repositoryOpenUpdateCreateDelete() throws Exception
	{
		select("main.wker");
		menu("打开仓库文件");
		waitFor(() -> ide.editor.getText().contains("main from GitHub"));
		SwingUtilities.invokeAndWait(() -> ide.editor.setText("print(2);"));
		menu("保存到仓库");
		waitFor(() -> info("保存到仓库:main.wker"));
		assertEquals("print(2);", g_GitHub.GetFileText("main.wker"));
		// 未选中文件时询问文件名, 新建文件
		SwingUtilities.invokeAndWait(() -> ide.fileList.clearSelection());
		menu("保存到仓库");
		Window d = shown(JDialog.class);
		SwingUtilities.invokeAndWait(() -> find(d, JTextField.class, null).setText("new.wker"));
		click(find(d, JButton.class, null));
		waitFor(() -> fileModel.contains("new.wker"));
		assertEquals("print(2);", g_GitHub.GetFileText("new.wker"));
		select("new.wker");
		menu("删除仓库文件");
		waitFor(() -> info("删除仓库文件:new.wker") && !fileModel.contains("new.wker"));
	}
}
