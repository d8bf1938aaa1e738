package lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lang.exception.LangException;

class LangParseTest {
	public static class Nat {
		public static String join(String a,String b) {
			return a + "-" + b;
		}
		public static int len(String s) {
			return s.length();
		}
		public static void boom(String s) {
			throw new IllegalStateException("boom " + s);
		}
	}
	
	static String Run(String Demo,List<String> args,HashMap<String,String> vars,HashMap<String,ArrayList<String>> arrays) throws LangException {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			new LangParse(new ArrayList<>(List.of(Nat.class))).Start(Demo, new ArrayList<>(args), vars, arrays);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
	
	static String Run(String Demo) throws LangException {
		return Run(Demo, List.of(), new HashMap<>(), new HashMap<>());
	}
	
	@Test
	void languageWithArgsAndGlobals() throws LangException {
		HashMap<String,String> vars = new HashMap<>();
		vars.put("X", "1");
		HashMap<String,ArrayList<String>> arrays = new HashMap<>();
		arrays.put("L", new ArrayList<>(List.of("p", "q")));
		String out = Run("function main(args)\n{\n"
				+ "\tn = 0;\n"
				+ "\twhile (n < 3) { n = n + 1; if (n == 2) { print(\"two\"); } }\n"
				+ "\tprint(\"n is \" + n);\n"
				+ "\tprint(args[1] + args[0]);\n"
				+ "\tprint(7 / 2 + 2 * (1 + 1) - -1);\n"
				+ "\tX = X + 1;\n"
				+ "\tL[2] = \"r\";\n"
				+ "\tprint(twice(L, L[0]));\n"
				+ "}\n"
				+ "function twice(arr, s)\n{\n"
				+ "\tarr[3] = s + s;\n"
				+ "\treturn arr[1] + s;\n"
				+ "}\n", List.of("a", "b"), vars, arrays);
		assertEquals("two\nn is 3\nba\n8.5\nqp\n", out);
		assertEquals("2", vars.get("X"));
		assertEquals(List.of("p", "q", "r", "pp"), arrays.get("L"));
	}
	
	@Test
	void defineAndRequest(@TempDir Path dir) throws Exception {
		Path lib = dir.resolve("util.wker");
		Files.writeString(lib, "function twice(x) { return half(x) * 4; }\nfunction half(x) { return x / 2; }\n");
		assertEquals("hi\nx//y\na\r\nb\n42\n", Run("#define GREETING=\"hi\"\n"
				+ "#request util=" + lib + "\n"
				+ "/* a \"quoted\n comment */\n"
				+ "function main(args)\n{\n"
				+ "\tprint(GREETING); // note\n"
				+ "\tprint(\"x//y\");\n"
				+ "\ts = \"a\nb\";\n"
				+ "\tprint(s);\n"
				+ "\tprint(util.twice(21));\n"
				+ "}\n"));
	}
	
	@Test
	void nativeClass() throws LangException {
		assertEquals("a-3\n", Run("function main(args) { print(join(\"a\", len(\"abc\"))); }"));
	}
	
	@Test
	void errors() {
		for (String[] c : Arrays.asList(
				new String[] {"function f(args) { }", "main"},
				new String[] {"function main(args) { nope(1); }", "nope"},
				new String[] {"function main(args) { print(zz); }", "zz"},
				new String[] {"function main(args) { print(qq[0]); }", "qq"},
				new String[] {"function main(args) { print(args[0]); }", "越界"},
				new String[] {"function main(args) { f(1); }\nfunction f(a, b) { }", "参数数量"},
				new String[] {"#request u=/nonexistent/u.wker\nfunction main(args) { }", "/nonexistent/u.wker"},
				new String[] {"function main(args) { } /* note *", "注释"},
				new String[] {"function main(args) { boom(\"x\"); }", "boom x"})) {
			LangException e = assertThrows(LangException.class, () -> Run(c[0]), c[0]);
			assertTrue(e.toString().contains(c[1]), e.toString());
		}
	}
}
