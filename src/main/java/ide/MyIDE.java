/*
 * Builds the IDE window and carries out its menu actions. The editor text can be run by LangParse,
 * read from or written to local files, or read from and written to the repository held by the
 * static g_GitHub. Static fields hold the script's command-line list, global variables, global
 * arrays and GitHub settings, which every run and connection uses. The info table and file list
 * models are static, so code running off the event thread can post to them through
 * addCommandTableInfo and GitHubFileList; both of those change the models only on the event
 * thread. The repository actions work on g_GitHub, which GitHubFileList(true) builds.
 */
package ide;

import exception.GithubException;

import github.Github;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import lang.LangParse;
import lang.exception.LangException;

import struct.GitHubInfoStruct;

import windows.LoadingWin;
import windows.Loadgit;
import windows.SetArray;
import windows.SetCmd;
import windows.SetGitHub;
import windows.SetVars;

/**
 * The IDE window: repository files on the left, the script editor in the middle, the script output
 * and the info table below. The constructor only starts the splash; Loadgit shows this window.
 */
public class MyIDE extends JFrame
{
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the script's main as its single parameter, an array, on every run.
	 */
	static public ArrayList<String> CmdLine = new ArrayList<String>();
	/**
	 * Seen by name in every script function. An assignment to a name already present updates it
	 * here instead of creating a local, so the values persist after the run.
	 */
	static public HashMap<String,String> g_vars = new HashMap<String,String>();
	/**
	 * Looked up before a function's own arrays, so a global array hides a local one with the same
	 * name; element changes made by a script persist here.
	 */
	static public HashMap<String,ArrayList<String>> g_arrays = new HashMap<String,ArrayList<String>>();
	/**
	 * Read by GitHubFileList(true) when it builds g_GitHub.
	 */
	static public GitHubInfoStruct g_GitHubInfo = new GitHubInfoStruct("","","");
	/**
	 * Null until GitHubFileList(true) succeeds.
	 */
	static public Github g_GitHub = null;
	//信息表和文件列表的数据先于窗口存在,加载线程和对话框随时可写
	static DefaultTableModel infoModel = new DefaultTableModel(new String[]{"信息"}, 0);
	static DefaultListModel<String> fileModel = new DefaultListModel<String>();
	JList<String> fileList = new JList<String>(fileModel);
	JTextArea editor;
	JTextArea output = new JTextArea();
	/**
	 * One chooser serves both open and save, so each dialog starts in the folder last used; the
	 * first one starts in the working directory.
	 */
	JFileChooser chooser = new JFileChooser(".");
	
	public MyIDE(String text)
	{
		this.setTitle("Wker IDE");
		// The size must be set before setLocationRelativeTo below, because that call centres the
		// window using its current size.
		this.setBounds(0, 0, 1000, 700);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);	//关闭主窗口即退出程序
		this.setLocationRelativeTo(null);			//在屏幕中央显示
		editor = new JTextArea(text);
		editor.setTabSize(4);
		output.setEditable(false);
		JScrollPane fileSp = new JScrollPane(fileList);
		fileSp.setBorder(BorderFactory.createTitledBorder("仓库文件"));
		// The WEST region uses only the preferred width and stretches the list to full height, so
		// the 0 height has no effect.
		fileSp.setPreferredSize(new Dimension(200, 0));
		JScrollPane outSp = new JScrollPane(output);
		outSp.setBorder(BorderFactory.createTitledBorder("运行输出"));
		JPanel south = new JPanel(new GridLayout(1, 2));
		// The SOUTH region uses only the preferred height and follows the window's width, so the 0
		// width has no effect.
		south.setPreferredSize(new Dimension(0, 220));
		south.add(outSp);
		// The table shows the static infoModel, so rows logged before the window existed also
		// appear.
		south.add(new JScrollPane(new JTable(infoModel)));
		JPanel jp = new JPanel(new BorderLayout());
		jp.add(fileSp, BorderLayout.WEST);
		jp.add(new JScrollPane(editor), BorderLayout.CENTER);
		jp.add(south, BorderLayout.SOUTH);
		this.setContentPane(jp);
		
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("文件");
		addItem(file, "打开本地文件", e -> OpenLocal());
		addItem(file, "保存到本地", e -> SaveLocal());
		JMenu run = new JMenu("运行");
		addItem(run, "运行脚本", e -> RunScript());
		JMenu set = new JMenu("设置");
		addItem(set, "命令行参数", e -> new SetCmd().setVisible(true));
		addItem(set, "全局变量", e -> new SetVars().setVisible(true));
		addItem(set, "全局数组", e -> new SetArray().setVisible(true));
		addItem(set, "GitHub参数", e -> new SetGitHub().setVisible(true));
		JMenu git = new JMenu("GitHub");
		addItem(git, "打开仓库文件", e -> OpenGitFile());
		addItem(git, "保存到仓库", e -> SaveGitFile());
		addItem(git, "删除仓库文件", e -> DeleteGitFile());
		bar.add(file);
		bar.add(run);
		bar.add(set);
		bar.add(git);
		this.setJMenuBar(bar);
		
		//启动画面,Loadgit加载完毕后显示主窗口
		LoadingWin loadwin = new LoadingWin();
		// These are set before start() so they are already in place when the loading code runs.
		Loadgit.myide = this;
		Loadgit.loadwin = loadwin;
		loadwin.start();
	}
	
	private void addItem(JMenu menu, String label, ActionListener action)
	{
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(action);
		menu.add(item);
	}
	
	/**
	 * Runs the editor text with the IDE's arguments, variables and arrays. System.out points at a
	 * buffer while the script runs, so what it prints lands in the output area.
	 */
	private void RunScript()
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The buffer is decoded as UTF-8 at the end, so the stream must encode with the same
		// charset for Chinese output to come back intact.
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		String err = "";
		try
		{
			// Each run uses a new LangParse with no native classes, so print is the only built-in.
			// The static globals are passed by reference and keep whatever the script assigns to
			// them.
			new LangParse(new ArrayList<Class>()).Start(editor.getText(), CmdLine, g_vars, g_arrays);
			addCommandTableInfo("脚本运行完毕");
		}
		catch (LangException e)
		{
			err = "脚本出错:" + e;
			addCommandTableInfo(err);
		}
		finally
		{
			// Restored in finally, so System.out never stays pointed at the buffer, even if an
			// Error escapes the script.
			System.setOut(old);
		}
		// Printed output comes first and the error text after it, so lines printed before a
		// failure stay visible.
		output.setText(buf.toString(StandardCharsets.UTF_8) + err);
	}
	
	private void OpenLocal()
	{
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		String path = chooser.getSelectedFile().getPath();
		try
		{
			// ReadFile decodes as UTF-8; on failure the editor keeps its text and only the message
			// is logged.
			editor.setText(ReadFile(path));
			addCommandTableInfo("打开文件:" + path);
		}
		catch (LangException e)
		{
			addCommandTableInfo(e.toString());
		}
	}
	
	private void SaveLocal()
	{
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		String path = chooser.getSelectedFile().getPath();
		try
		{
			// The file is written as UTF-8, matching ReadFile, and an existing file is overwritten
			// without asking.
			Files.write(Paths.get(path), editor.getText().getBytes(StandardCharsets.UTF_8));
			addCommandTableInfo("保存文件:" + path);
		}
		catch (IOException e)
		{
			addCommandTableInfo("保存文件失败:" + path);
		}
	}
	
	private void OpenGitFile()
	{
		String name = fileList.getSelectedValue();
		if (name == null)
		{
			addCommandTableInfo("请先选择仓库文件");
			return;
		}
		String text = g_GitHub.GetFileText(name);
		if (text == null)
		{
			addCommandTableInfo("打开仓库文件失败:" + name);
			return;
		}
		editor.setText(text);
		addCommandTableInfo("打开仓库文件:" + name);
	}
	
	/**
	 * Saves under the selected file's name, or a name asked for when none is selected. A name
	 * already in the list is updated, any other is created.
	 */
	private void SaveGitFile()
	{
		if (g_GitHub == null)
		{
			addCommandTableInfo("请先设置GitHub参数");
			return;
		}
		String name = fileList.getSelectedValue();
		if (name == null)
		{
			name = JOptionPane.showInputDialog(this, "文件名", "保存到仓库", JOptionPane.QUESTION_MESSAGE);
		}
		// A cancelled dialog gives null and an empty name is refused; either one ends the save
		// without a message.
		if (name == null || name.equals(""))
		{
			return;
		}
		boolean ok;
		// Whether the file exists is judged from the list as last loaded, not by asking the
		// repository.
		if (fileModel.contains(name))
		{
			ok = g_GitHub.UpdateFile(name, editor.getText());
		}
		else
		{
			ok = g_GitHub.CreateFile(name, editor.getText());
		}
		addCommandTableInfo((ok ? "保存到仓库:" : "保存到仓库失败:") + name);
		// The list is refreshed after a failure as well as after a success.
		ReloadGitList();
		//列表重建后仍选中刚保存的文件
		String saved = name;
		// ReloadGitList queues its clear-and-refill on the event thread, and clearing drops the
		// selection. Queuing the selection after it applies it to the new items. saved exists
		// because name is reassigned above and a lambda needs an effectively final variable.
		SwingUtilities.invokeLater(() -> fileList.setSelectedValue(saved, true));
	}
	
	private void DeleteGitFile()
	{
		String name = fileList.getSelectedValue();
		if (name == null)
		{
			addCommandTableInfo("请先选择仓库文件");
			return;
		}
		addCommandTableInfo((g_GitHub.DeleteFile(name) ? "删除仓库文件:" : "删除仓库文件失败:") + name);
		ReloadGitList();
	}
	
	//重新读取仓库文件列表
	private void ReloadGitList()
	{
		try
		{
			// The (true, true) call reloads the file list held by g_GitHub. GitHubFileList(false)
			// then redraws from that same object without building a new connection.
			g_GitHub.GetFileList(true, true, "");
			GitHubFileList(false);
		}
		catch (GithubException e)
		{
			addCommandTableInfo("刷新仓库文件失败:" + e);
		}
	}
	
	/**
	 * Newest row first. Rows are added on the event thread, so any thread may call this, before
	 * the window exists too.
	 */
	static public void addCommandTableInfo(String info)
	{
		SwingUtilities.invokeLater(() -> infoModel.insertRow(0, new Object[]{info}));
	}
	
	/**
	 * With connect true, g_GitHub is first built from g_GitHubInfo. The list then shows
	 * g_GitHub's cached files, sorted by path.
	 */
	static public void GitHubFileList(boolean connect)
	{
		try
		{
			if (connect)
			{
				// If the constructor throws, g_GitHub keeps its previous value and the list stays
				// as it was.
				g_GitHub = new Github(g_GitHubInfo.getGitHubToken(), g_GitHubInfo.getGitHubUseranme(), g_GitHubInfo.getGitHubWarse());
			}
			// The TreeSet is sorted here, off the event thread, so the queued lambda only copies a
			// finished snapshot into the model.
			TreeSet<String> names = new TreeSet<String>(g_GitHub.GetFileList(false, false, "").keySet());
			SwingUtilities.invokeLater(() ->
			{
				fileModel.clear();
				for (String name : names)
				{
					fileModel.addElement(name);
				}
			});
		}
		catch (GithubException e)
		{
			addCommandTableInfo("连接GitHub失败:" + e);
		}
	}
	
	static public void SerialGitInfo(String path, GitHubInfoStruct info)
	{
		File file = new File(path);
		//目录不存在时先建立
		if (file.getParentFile() != null)
		{
			// If mkdirs fails, the FileOutputStream below throws and the failure is logged like
			// any other.
			file.getParentFile().mkdirs();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(info);
		}
		catch (IOException e)
		{
			addCommandTableInfo("保存GitHub信息失败:" + path);
		}
	}
	
	//文件缺失或无法读取时返回null
	static public GitHubInfoStruct UnserialGitInfo(String path)
	{
		// Any exception ends in null, including a file that holds an object of another type,
		// because the ClassCastException is caught too.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path)))
		{
			return (GitHubInfoStruct) in.readObject();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Malformed UTF-8 bytes are replaced, not rejected, by new String. Any IOException becomes a
	 * LangException that names only the path.
	 */
	static public String ReadFile(String path) throws LangException
	{
		try
		{
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new LangException("读取文件失败:" + path);
		}
	}
}
