/*
 * Start-up job that loads the stored GitHub settings and compares the running version 1.22 with
 * the number in a repository's description. If that number is higher, it offers to open the
 * project page. It then disposes the loading window, shows the IDE and opens IssuesWin. Status
 * text goes to g_progress, so LoadingWin must have been constructed first, and the static myide
 * and loadwin fields must be set before run.
 */
package windows;

import github.Github;

import help.BareBonesBrowserLaunch;

import ide.MyIDE;

import javax.swing.JOptionPane;

import struct.GitHubInfoStruct;

public class Loadgit implements Runnable{

	static public MyIDE myide;
	static public LoadingWin loadwin;

	@Override
	public void run() {
		double CurrentVersion = 1.22;
		GitHubInfoStruct tmpGitHubInfo = null;
		MyIDE.addCommandTableInfo("正在加载GitHub信息...");
		LoadingWin.g_progress.setString("正在加载GitHub信息...");
		if ((tmpGitHubInfo = MyIDE.UnserialGitInfo("config/github.info")) != null) {
			MyIDE.g_GitHubInfo = tmpGitHubInfo;
			MyIDE.GitHubFileList(true);
			MyIDE.addCommandTableInfo("GitHub信息加载完毕!");
			LoadingWin.g_progress.setString("GitHub信息加载完毕!");
		} else {
			LoadingWin.g_progress.setString("GitHub信息缺失，加载失败!");
			MyIDE.addCommandTableInfo("GitHub信息缺失，加载失败!");
		}
		
		MyIDE.addCommandTableInfo("正在检查版本信息...");
		LoadingWin.g_progress.setString("正在检查版本信息...");
		MyIDE.addCommandTableInfo("Wker 当前版本:Version " + CurrentVersion + "   一款为渗透测试开发的脚本语言！");
		//获取版本信息并且判断当前版本是否是最新版	
		String version = Github.GetWarehouseDescription("example-user","Demo");
		// The description counts as a version only if, once trimmed, it is digits with an optional
		// fraction, so "1.3" beats 1.22. Null or any other text reports a failed check.
		if (version != null && version.trim().matches("\\d+(\\.\\d+)?")) {
			Double ver = Double.valueOf(version);
			if (ver > CurrentVersion) {
				LoadingWin.g_progress.setString("已有新的版本，最新版本:" + version);
				MyIDE.addCommandTableInfo("已有新的版本，最新版本:" + version);
				switch (JOptionPane.showConfirmDialog(null, "已有新的版本，是否前往下载？", "是否更新", JOptionPane.YES_NO_OPTION)) {
				//选择是
				case JOptionPane.YES_OPTION:
					BareBonesBrowserLaunch.openURL("https://github.com/example-user/Demo");
					break;
				//选择否
				case JOptionPane.NO_OPTION:
					break;
				}
			} else {
				LoadingWin.g_progress.setString("当前版本是最新版本!");
				MyIDE.addCommandTableInfo("当前版本是最新版本!");
			}
		} else {
			LoadingWin.g_progress.setString("检查版本信息失败!");
			MyIDE.addCommandTableInfo("检查版本信息失败!");
		}
		
		loadwin.dispose();
		myide.setVisible(true);
		new IssuesWin();
	}
}
