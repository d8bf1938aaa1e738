/*
 * Runs the packaged jar in a fresh process inside a temporary folder and checks its exit code and
 * combined output. The cases are usage text without options, a script run with arguments, globals
 * and arrays, and native library jars loaded from a jar folder next to the scripts.
 * target/WkerIDE.jar must already be built, relative to the test's working directory.
 */
package ide;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the packaged jar as a user does: java -jar target/WkerIDE.jar ..., from a folder of its own.
 */
public class IDEMainIT {
	@TempDir
	Path dir;

	private String[] run(String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = "java";
		cmd[1] = "-jar";
		cmd[2] = new File("target/WkerIDE.jar").getAbsolutePath();
		System.arraycopy(args, 0, cmd, 3, args.length);
		// Stderr is merged into stdout so error text can be matched as well. The output is read to
		// the end before waitFor, so a full pipe cannot stall the child.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		return new String[] {String.valueOf(p.waitFor()), out};
	}

	@Test
	public void usageWithoutOption() throws Exception {
		String[] res = run();
		assertEquals("1", res[0]);
		assertTrue(res[1].contains("java -jar WkerIDE.jar -g"), res[1]);
	}

	@Test
	public void runScriptWithArgsAndGlobals() throws Exception {
		Files.writeString(dir.resolve("a.wker"), "function main(args)\n{\n\tprint(args[1] + X + L[1]);\n}\n");
		// Words after the script name become args, -vX=1 sets global X and -aL=p,q sets global
		// array L. So args[1] + X + L[1] concatenates y, 1 and q into y1q.
		String[] res = run("-r", "a.wker", "x", "y", "-vX=1", "-aL=p,q");
		assertEquals("0", res[0]);
		assertTrue(res[1].contains("y1q"), res[1]);
		// A missing script is reported with the same error prefix as a failing one.
		res = run("-r", "missing.wker");
		assertTrue(res[1].contains("脚本出错:"), res[1]);
	}

	@Test
	public void nativeLibraryFromJarFolder() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src"));
		// Demo's outClass lists demo.Tools, and the script below calls its static twice by bare
		// name.
		Files.writeString(src.resolve("Demo.java"), "package outMessage; public class Demo { public static String[] outClass() { return new String[] {\"demo.Tools\"}; } }");
		Files.writeString(src.resolve("Tools.java"), "package demo; public class Tools { public static String twice(String s) { return s + s; } }");
		Path classes = Files.createDirectories(dir.resolve("classes"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.resolve("Demo.java").toString(), src.resolve("Tools.java").toString()));
		Files.createDirectories(dir.resolve("jar"));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("jar/Demo.jar").toFile()))) {
			for (String name : new String[] {"outMessage/Demo.class", "demo/Tools.class"}) {
				jar.putNextEntry(new JarEntry(name));
				jar.write(Files.readAllBytes(classes.resolve(name)));
				jar.closeEntry();
			}
		}
		Files.writeString(dir.resolve("n.wker"), "function main(args)\n{\n\tprint(twice(\"ab\"));\n}\n");
		String[] res = run("-r", "n.wker");
		assertTrue(res[1].contains("abab"), res[1]);

		// 格式错误的支持库: no outMessage.Bad inside
		Files.copy(dir.resolve("jar/Demo.jar"), dir.resolve("jar/Bad.jar"));
		// This run sees both jars, and the message for the broken one must show up in its output.
		res = run("-r", "n.wker");
		assertTrue(res[1].contains("本地支持库格式错误"), res[1]);
	}
}
