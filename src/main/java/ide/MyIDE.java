package ide;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

import github.Github;
import struct.GitHubInfoStruct;

// PLACEHOLDER: to be written (issue 4)
public class MyIDE extends JFrame {
	private static final long serialVersionUID = 1L;
	static public ArrayList<String> CmdLine = new ArrayList<String>();
	static public HashMap<String,String> g_vars = new HashMap<String,String>();
	static public HashMap<String,ArrayList<String>> g_arrays = new HashMap<String,ArrayList<String>>();
	static public GitHubInfoStruct g_GitHubInfo = new GitHubInfoStruct("","","");
	static public Github g_GitHub = null;
	public MyIDE(String text) {
	}
	static public void addCommendTableInfo(String info) {
	}
	static public void GitHubFileList(boolean connect) {
	}
	static public void SerialGitInfo(String path,GitHubInfoStruct info) {
	}
	static public GitHubInfoStruct UnserialGitInfo(String path) {
		return null;
	}
	static public String ReadFile(String path) throws lang.exception.LangException {
		return null;
	}
}
