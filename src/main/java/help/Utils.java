/*
 * Lists the plain file names in a directory and appends jars to the system class loader's search
 * path. That path is extended through the Instrumentation stored by agentmain, so agentmain must
 * run before loadJar.
 */
package help;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.jar.JarFile;

/**
 * 本地支持库工具. The jar's manifest names this class in Launcher-Agent-Class, so java -jar
 * hands agentmain the Instrumentation that loadJar uses to extend the system class path.
 */
public class Utils {
	/**
	 * Null until agentmain runs; loadJar's catch then absorbs the resulting NullPointerException
	 * like any other failure.
	 */
	static private Instrumentation inst;
	
	public static void agentmain(String args,Instrumentation instrumentation) {
		inst = instrumentation;
	}
	
	//将目录下的文件名加入list,目录不存在时list不变
	public static ArrayList<String> getData(String dir,ArrayList<String> list) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return list;
		for (File file : files) {
			if (file.isFile())
				list.add(file.getName());
		}
		return list;
	}
	
	/**
	 * A failure is dropped: the Class.forName that follows then fails and the caller reports it.
	 */
	public static void loadJar(String path) {
		try {
			inst.appendToSystemClassLoaderSearch(new JarFile(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
