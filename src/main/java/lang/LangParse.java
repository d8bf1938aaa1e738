/*
 * Interprets the script language. Start loads the source and any #request files into libs, then
 * calls main with the command-line list as its one array argument. Load strips comments, applies
 * #define replacement and cuts out each function's head and body. RunFun binds arguments and hands
 * the body to Run, which splits statements and handles if, while, return and assignment, passing
 * expressions to Eval. Eval splits at the loosest operator outside quotes and brackets; otherwise
 * it reads a literal, call, array element or variable, and Call sends calls to script functions,
 * print or static methods of natClass.
 */
package lang;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lang.Strcut.ProcessControlStruct;
import lang.Strcut.RunFunStruct;
import lang.exception.LangException;

/**
 * 脚本解释器. Values are strings. Functions of the script sit under library "", those of a
 * #request file under its name; a call without a library name looks in the running one.
 */
public class LangParse {
	/**
	 * Levels run from loosest to tightest, and Eval tries them in this order. Within a level the
	 * last match wins, which gives left associativity. Two-character operators precede their
	 * one-character prefixes, so <= is never read as <.
	 */
	static private final String[][] OPS = {{"==","!=","<=",">=","<",">"},{"+","-"},{"*","/"}};
	/**
	 * Group 1 is the head, such as main(args). The match ends on the opening brace, which End
	 * pairs with its closing brace to find the body.
	 */
	static private final Pattern FUNCTION = Pattern.compile("function\\s+(\\w+\\s*\\([^)]*\\))\\s*\\{");
	/**
	 * Group 1 is the keyword; the match ends on the opening parenthesis of the condition.
	 */
	static private final Pattern CONTROL = Pattern.compile("^(if|while)\\s*\\(");
	/**
	 * The \b keeps a name such as returnValue from matching. Group 1 is everything after the
	 * keyword and may be blank.
	 */
	static private final Pattern RETURN = Pattern.compile("^return\\b([\\s\\S]*)");
	
	/**
	 * Searched in list order for native functions; the first class with a matching public static
	 * method wins.
	 */
	private ArrayList<Class> natClass;
	private HashMap<String,String> g_vars;
	private HashMap<String,ArrayList<String>> g_arrays;
	//库名 -> 函数名 -> {函数头, 函数体}
	private HashMap<String,HashMap<String,String[]>> libs;
	/**
	 * Library of the function now running. A call without a library prefix looks here, and RunFun
	 * sets and restores it.
	 */
	private String curLib = "";
	
	public LangParse(ArrayList<Class> natClass) {
		this.natClass = natClass;
	}
	
	/**
	 * libs and curLib are reset on every call. g_vars and g_arrays are used by reference, so a
	 * script's writes to them outlive the run.
	 */
	public void Start(String Demo,ArrayList<String> cmdLine,HashMap<String,String> g_vars,HashMap<String,ArrayList<String>> g_arrays) throws LangException {
		this.g_vars = g_vars;
		this.g_arrays = g_arrays;
		libs = new HashMap<>();
		curLib = "";
		try {
			Load("", Demo);
			// main must be in the script itself; a main in a #request file is never looked at.
			String[] main = libs.get("").get("main");
			if (main == null)
				throw new LangException("找不到main函数");
			ArrayList<Object> args = new ArrayList<>();
			// The list is the single argument, so main must declare exactly one parameter, which
			// binds as an array.
			args.add(cmdLine);
			RunFun("", main, args);
		} catch (RuntimeException | StackOverflowError e) {
			throw new LangException("运行错误: " + e);
		}
	}
	
	//去注释, 处理#define与#request, 取出函数
	private void Load(String lib,String Demo) throws LangException {
		HashMap<String,String[]> funs = new HashMap<>();
		libs.put(lib, funs);
		String text = Parseutils.DropMulNotes(Demo);
		if (text == null)
			throw new LangException("多行注释未闭合");
		text = Parseutils.DropSingleNotes(text);
		HashMap<String,String> defs = Parseutils.GetDefineStr(text);
		if (defs == null)
			throw new LangException("#行格式错误");
		HashMap<String,String> reqs = Parseutils.GetRequestStr(text);
		text = Parseutils.DropDefineStr(text);
		for (Map.Entry<String,String> def : defs.entrySet())
			text = text.replaceAll("\\b" + Pattern.quote(def.getKey().trim()) + "\\b", Matcher.quoteReplacement(def.getValue()));
		// Requested files load depth-first before this file's functions are cut out. Relative
		// paths resolve against the working directory.
		for (Map.Entry<String,String> req : reqs.entrySet()) {
			String file = req.getValue().trim();
			try {
				Load(req.getKey().trim(), Files.readString(Path.of(file)));
			} catch (IOException e) {
				throw new LangException("无法读取文件: " + file);
			}
		}
		
		Matcher matcher = FUNCTION.matcher(text);
		int from = 0;
		// The search resumes at the body's closing brace, so text inside a body is never taken as
		// another function. A later function with the same name replaces an earlier one.
		while (matcher.find(from)) {
			from = End(text, matcher.end() - 1);
			funs.put(Parseutils.GetFunInfo(matcher.group(1)).getFunName().trim(),
					new String[] {matcher.group(1), text.substring(matcher.end(), from)});
		}
	}
	
	//运行函数, 参数为字符串或数组
	@SuppressWarnings("unchecked")
	private String RunFun(String lib,String[] fun,ArrayList<Object> vals) throws LangException {
		RunFunStruct resFS = Parseutils.GetFunInfo(fun[0]);
		ArrayList<String> params = Args(resFS);
		// Arity must match exactly; parameters have no defaults.
		if (params.size() != vals.size())
			throw new LangException("参数数量不符: " + resFS.getFunName().trim());
		HashMap<String,String> vars = new HashMap<>();
		HashMap<String,ArrayList<String>> arrays = new HashMap<>();
		for (int i = 0;i < params.size();i++) {
			// A list binds as an array by reference, so the callee's element writes show in the
			// caller's array. A string binds as a local variable.
			if (vals.get(i) instanceof ArrayList)
				arrays.put(params.get(i), (ArrayList<String>) vals.get(i));
			else
				vars.put(params.get(i), (String) vals.get(i));
		}
		String oldLib = curLib;
		// Unprefixed calls inside the body resolve in the callee's library. A body that ends
		// without return yields "".
		curLib = lib;
		String res = Run(fun[1], vars, arrays);
		curLib = oldLib;
		return res == null ? "" : res;
	}
	
	//运行语句块, 遇到return时返回其值, 否则返回null
	private String Run(String body,HashMap<String,String> vars,HashMap<String,ArrayList<String>> arrays) throws LangException {
		// if and while bodies run with the same maps as the function, so a variable set inside a
		// block is still visible after it.
		for (String st : Split(body)) {
			if (st.isEmpty())
				continue;
			Matcher matcher = CONTROL.matcher(st);
			if (matcher.find()) {
				// 条件后换行, 使条件止于自己的右括号
				int end = End(st, matcher.end() - 1);
				ProcessControlStruct pc = Parseutils.GetProcessControlInfo(matcher.group(1) + "\\s*",
						st.substring(0, end + 1) + "\n" + st.substring(end + 1));
				if (pc == null)
					throw new LangException("语句格式错误: " + st);
				// Only the exact string true passes; 1 or any other value counts as false. A
				// return inside the body leaves the whole function, and for if the break makes the
				// loop a single test.
				while ("true".equals(Eval(pc.getCheckString(), vars, arrays))) {
					String res = Run(pc.getBodyString(), vars, arrays);
					if (res != null)
						return res;
					if (matcher.group(1).equals("if"))
						break;
				}
				continue;
			}
			matcher = RETURN.matcher(st);
			if (matcher.find())
				return matcher.group(1).isBlank() ? "" : Eval(matcher.group(1), vars, arrays);
			
			// With no top-level =, the statement is an expression, such as a call, and its value
			// is dropped.
			int eq = Assign(st);
			if (eq < 0) {
				Eval(st, vars, arrays);
				continue;
			}
			String left = st.substring(0, eq).trim();
			String value = Eval(st.substring(eq + 1), vars, arrays);
			// Index allows the current size as an index, and writing there appends. So a[0]=v on a
			// missing array creates it, while a[2] on a one-element array is out of range.
			if (Parseutils.JudgeEleStyle(left) == Parseutils.STYLE_ARRAY) {
				String name = ArrayName(left);
				ArrayList<String> list = FindArray(name, arrays);
				if (list == null) {
					list = new ArrayList<>();
					arrays.put(name, list);
				}
				int i = Index(left, list.size(), vars, arrays);
				if (i == list.size())
					list.add(value);
				else
					list.set(i, value);
			} else if (g_vars.containsKey(left)) {
				g_vars.put(left, value);
			} else {
				vars.put(left, value);
			}
		}
		return null;
	}
	
	//求表达式的值
	private String Eval(String expr,HashMap<String,String> vars,HashMap<String,ArrayList<String>> arrays) throws LangException {
		String s = expr.trim();
		for (String[] level : OPS) {
			int pos = -1;
			String op = null;
			for (int i = 0;i < s.length();i++) {
				char c = s.charAt(i);
				// Quoted text and bracketed groups are skipped whole, so operators inside strings,
				// calls and indexes never split the expression.
				if (c == '"' || c == '(' || c == '[') {
					i = End(s, i);
					continue;
				}
				for (String o : level) {
					if (s.startsWith(o, i)) {
						// A + or - with nothing or another operator to its left is a sign. In 3*-2
						// the minus follows *, so this level finds no operator, and the * level
						// splits the expression into 3 and -2.
						String l = s.substring(0, i).trim();
						//正负号
						if (level == OPS[1] && (l.isEmpty() || "+-*/<>=!".indexOf(l.charAt(l.length() - 1)) >= 0))
							break;
						pos = i;
						op = o;
						// Skipping the operator's remaining characters keeps its tail from
						// starting another match.
						i += o.length() - 1;
						break;
					}
				}
			}
			if (op != null)
				return Operate(op, Eval(s.substring(0, pos), vars, arrays), Eval(s.substring(pos + op.length()), vars, arrays));
		}
		
		switch (Parseutils.JudgeEleStyle(s)) {
		// Number literals are returned exactly as written; they are only normalised once they pass
		// through Operate.
		case Parseutils.STYLE_INT:
			return s;
		case Parseutils.STYLE_STR:
			String str = Parseutils.GetQmStr(s);
			if (str == null)
				throw new LangException("字符串格式错误: " + s);
			return str;
		case Parseutils.STYLE_FUN:
			return Call(s, vars, arrays);
		case Parseutils.STYLE_ARRAY:
			String name = ArrayName(s);
			ArrayList<String> list = FindArray(name, arrays);
			if (list == null)
				throw new LangException("找不到数组: " + name);
			// Reads allow indexes only up to size-1, unlike writes, so reading an empty array
			// always fails.
			return list.get(Index(s, list.size() - 1, vars, arrays));
		default:
			// Globals are checked before locals, so a global hides a parameter of the same name.
			if (g_vars.containsKey(s))
				return g_vars.get(s);
			if (vars.containsKey(s))
				return vars.get(s);
			throw new LangException("找不到变量: " + s);
		}
	}
	
	//调用函数: 脚本函数, print, 本地支持库
	private String Call(String expr,HashMap<String,String> vars,HashMap<String,ArrayList<String>> arrays) throws LangException {
		RunFunStruct resFS = Parseutils.GetFunInfo(expr);
		if (resFS == null)
			throw new LangException("函数调用格式错误: " + expr);
		String name = resFS.getFunName().trim();
		ArrayList<String> args = Args(resFS);
		//括号
		if (name.isEmpty() && args.size() == 1)
			return Eval(args.get(0), vars, arrays);
		
		// lib.f names library lib and function f after the first dot. A plain name uses curLib, so
		// code in a requested library finds its own functions without a prefix but not the main
		// script's.
		String lib = name.contains(".") ? name.substring(0, name.indexOf('.')) : curLib;
		String[] fun = libs.containsKey(lib) ? libs.get(lib).get(name.substring(name.indexOf('.') + 1)) : null;
		if (fun != null) {
			ArrayList<Object> vals = new ArrayList<>();
			for (String arg : args) {
				// A bare name that names an array is passed as the list itself, so it binds as an
				// array parameter; anything else is evaluated to a string.
				ArrayList<String> list = Parseutils.JudgeEleStyle(arg) == Parseutils.STYLE_VAR ? FindArray(arg, arrays) : null;
				vals.add(list != null ? list : Eval(arg, vars, arrays));
			}
			return RunFun(lib, fun, vals);
		}
		
		// print and native methods take only strings, so an array name here fails as an unknown
		// variable.
		ArrayList<String> vals = new ArrayList<>();
		for (String arg : args)
			vals.add(Eval(arg, vars, arrays));
		// Writes to System.out, which RunScript captures. print with any other argument count
		// falls through to the native search.
		if (name.equals("print") && vals.size() == 1) {
			System.out.println(vals.get(0));
			return "";
		}
		// Native methods match by name and by having exactly one String parameter per argument.
		// getMethod sees only public methods.
		Class[] types = new Class[vals.size()];
		Arrays.fill(types, String.class);
		for (Class nat : natClass) {
			Method method;
			try {
				method = nat.getMethod(name, types);
			} catch (NoSuchMethodException e) {
				continue;
			}
			// Instance methods are skipped because invoke is given no object.
			if (!Modifier.isStatic(method.getModifiers()))
				continue;
			try {
				Object res = method.invoke(null, vals.toArray());
				// void gives "", and a null result gives the text null through String.valueOf.
				return method.getReturnType() == void.class ? "" : String.valueOf(res);
			} catch (Exception e) {
				// getCause unwraps the reflective wrapper, so the message shows what the method
				// itself threw.
				throw new LangException("本地函数出错: " + name + ": " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		throw new LangException("找不到函数: " + name + "(" + vals.size() + "个参数)");
	}
	
	private ArrayList<String> FindArray(String name,HashMap<String,ArrayList<String>> arrays) {
		// Globals take precedence, as they do for variables in Eval.
		return g_arrays.containsKey(name) ? g_arrays.get(name) : arrays.get(name);
	}
	
	static private String ArrayName(String ele) throws LangException {
		String name = Parseutils.GetArrayName(ele);
		if (name == null || Parseutils.GetArrayIndex(ele) == null)
			throw new LangException("数组格式错误: " + ele);
		return name.trim();
	}
	
	//数组下标, 大于max时越界
	private int Index(String ele,int max,HashMap<String,String> vars,HashMap<String,ArrayList<String>> arrays) throws LangException {
		// The index may be any expression. It is parsed as a double and truncated toward zero, so
		// a[1.9] is a[1]. A non-numeric index throws NumberFormatException, which Start wraps.
		int i = (int) Double.parseDouble(Eval(Parseutils.GetArrayIndex(ele), vars, arrays));
		if (i < 0 || i > max)
			throw new LangException("数组下标越界: " + ele + " (" + i + ")");
		return i;
	}
	
	//参数表, "f()"的一个空参数表示没有参数
	static private ArrayList<String> Args(RunFunStruct resFS) {
		ArrayList<String> res = new ArrayList<>();
		for (String arg : resFS.getArgs())
			res.add(arg.trim());
		if (res.size() == 1 && res.get(0).isEmpty())
			res.clear();
		return res;
	}
	
	static private String Operate(String op,String a,String b) throws LangException {
		Double x = Num(a);
		Double y = Num(b);
		// + concatenates when either side is not a number: a+1 gives a1. Two numeric strings add,
		// so "1"+"2" gives 3.
		if (op.equals("+") && (x == null || y == null))
			return a + b;
		if (Arrays.asList(OPS[0]).contains(op)) {
			// Comparison is numeric only when both sides parse as numbers, otherwise by
			// String.compareTo. 10<9 is false, but 10 compared with abc compares the text.
			int c = (x != null && y != null) ? Double.compare(x, y) : a.compareTo(b);
			switch (op) {
			case "==": return String.valueOf(c == 0);
			case "!=": return String.valueOf(c != 0);
			case "<=": return String.valueOf(c <= 0);
			case ">=": return String.valueOf(c >= 0);
			case "<":  return String.valueOf(c < 0);
			default:   return String.valueOf(c > 0);
			}
		}
		if (x == null || y == null)
			throw new LangException("不是数字: " + a + " " + op + " " + b);
		// Division by zero is no error: 1/0 gives Infinity and 0/0 NaN. 7/2 gives 3.5, and 6/2
		// gives 3 because whole results are printed as long.
		double r = op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : x / y;
		//整数不带".0"
		return r == Math.rint(r) && !Double.isInfinite(r) ? String.valueOf((long) r) : String.valueOf(r);
	}
	
	static private Double Num(String s) {
		try {
			// Double.valueOf also accepts surrounding spaces, 1e3, NaN and Infinity, so such
			// strings count as numbers in Operate.
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	//按分号与语句块切分语句, 引号与括号内不切
	static private ArrayList<String> Split(String body) throws LangException {
		ArrayList<String> res = new ArrayList<>();
		int start = 0;
		for (int i = 0;i < body.length();i++) {
			char c = body.charAt(i);
			if (c == '"' || c == '(' || c == '[' || c == '{')
				i = End(body, i);
			if (c == ';' || c == '{') {
				res.add(body.substring(start, c == ';' ? i : i + 1).trim());
				start = i + 1;
			}
		}
		res.add(body.substring(start).trim());
		return res;
	}
	
	//与s[i]处的引号或括号配对的位置
	static private int End(String s,int i) throws LangException {
		int depth = 0;
		for (int j = i;j < s.length();j++) {
			char c = s.charAt(j);
			if (c == '"') {
				j = s.indexOf('"', j + 1);
				if (j < 0)
					break;
				if (depth == 0)
					return j;
			} else if ("([{".indexOf(c) >= 0) {
				depth++;
			} else if (")]}".indexOf(c) >= 0 && --depth == 0) {
				return j;
			}
		}
		throw new LangException("引号或括号未闭合: " + s.substring(i).trim());
	}
	
	//赋值号的位置, 没有时-1
	static private int Assign(String st) throws LangException {
		for (int i = 0;i < st.length();i++) {
			char c = st.charAt(i);
			if (c == '"' || c == '(' || c == '[') {
				i = End(st, i);
			} else if (c == '=') {
				if (i + 1 < st.length() && st.charAt(i + 1) == '=')
					i++;
				else if (i == 0 || "!<>".indexOf(st.charAt(i - 1)) < 0)
					return i;
			}
		}
		return -1;
	}
}
