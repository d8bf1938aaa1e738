package lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lang.Strcut.ProcessControlStruct;
import lang.Strcut.RunFunStruct;

public class Parseutils {
	static public final int STYLE_VAR   = 0;//变量
	static public final int STYLE_ARRAY = 1;//数组
	static public final int STYLE_FUN	= 2;//函数
	static public final int STYLE_STR	= 3;//字符串
	static public final int STYLE_INT	= 4;//整型
	
	/**
	 * The first '(', '[' or '"' decides the kind, so "a[f(1)]" is an array and "f(a[1])" a
	 * function. Otherwise anything Double.valueOf accepts, "1.5" included, counts as STYLE_INT.
	 * Everything else, the empty string too, is a variable.
	 */
	static public int JudgeEleStyle(String grammar) {
		int i = 0;
		while (i < grammar.length())
			switch(grammar.charAt(i)) {
			case '(':
				return STYLE_FUN;
			case '[':
				return STYLE_ARRAY;
			case '"':
				return STYLE_STR;
			default:
				i++;
			}

		// Double.valueOf also accepts forms such as "NaN", "1e3" and text with surrounding
		// whitespace, so these count as STYLE_INT too.
		try {
			Double.valueOf(grammar);
			return STYLE_INT;
		} catch (Exception e) {
			return STYLE_VAR;
		}
	}
	
	/**
	 * A token such as "ab" written with its quotes gives ab; null, empty or unquoted text gives
	 * null.
	 */
	static public String GetQmStr(String str) {
		if ("".equals(str) || str == null)
			return null;
		
		if (str.charAt(0) == '"' && str.charAt(str.length()-1) == '"')
			return str.substring(1, str.length()-1);
		else
			return null;
	}

	//数组[a>b]
	static public String GetArrayName(String array) {
		// The name ends at the first '[' that has a ']' after it, so "arr[i][j]" gives "arr"; text
		// with no bracket pair gives null.
		Pattern pattern = Pattern.compile("(.*?)\\[.*\\]");
		Matcher matcher = pattern.matcher(array);
		if (matcher.find())
			return matcher.group(1);

		return null;
	}
	/**
	 * Returns the text from after the first top-level '[' (outside quotes and parentheses) to just
	 * before the string's last character, once that '[' is balanced: "a[b[1]]" gives "b[1]" and
	 * "a[1][2]" gives "1][2". A '[' at position 0 or brackets that never balance give null.
	 */
	static public String GetArrayIndex(String array) {
		boolean intoQm = false;//引号内
		int intoBr = 0;//小括号内
		int startIndex = 0;
		int BrNum = 0;
		for (int i = 0;i < array.length();i++) {
			if (array.charAt(i) == '"') {
				intoQm = !intoQm;
				continue;
			} else {
				if (intoQm)
					continue;
			}

			if (array.charAt(i) == '(') {
				intoBr++;
			} else if (array.charAt(i) == ')') {
				intoBr--;
			} else {
				if (intoBr == 0) {
					if (array.charAt(i) == '[') {
						if (BrNum == 0) {
							startIndex = i;
						}
						BrNum++;
					} else if (array.charAt(i) == ']') {
						BrNum--;
						if (BrNum == 0) {
							if (startIndex == 0)
								return null;

							try {
								return array.substring(startIndex+1, array.length()-1);
							} catch (Exception e) {
								return null;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The name is the text before the first '('. The arguments lie between that '(' and the last
	 * ')' and are cut at commas outside quotes, parentheses and brackets, so f(a,g(b,c),"x,y")
	 * gives a, g(b,c) and "x,y" with its quotes. Arguments keep their spaces, "f()" gives one
	 * empty argument, and text without a ( ) pair gives null.
	 */
	static public RunFunStruct GetFunInfo(String FunStr) {
		RunFunStruct resFS = new RunFunStruct("",new ArrayList<String>());
		int startIndex = -1;
		int intoBr = 0;
		int intoZBr = 0;
		boolean intoQm = false;
		Pattern pattern = Pattern.compile("(.*?)\\((.*)\\)");
		Matcher matcher = pattern.matcher(FunStr);
		if (matcher.find()) {
			for (int j = 1;j <= matcher.groupCount();j++) {
				if (j == 1) {
					resFS.setFunName(matcher.group(1));
				} else if (j == 2) {
					String strArg = matcher.group(2);
					for (int i = 0;i < strArg.length();i++) {
						char word = strArg.charAt(i);
						if (word == '"') {
							intoQm = !intoQm;
							continue;
						} else {
							if (intoQm)
								continue;
						}
						if (word == '(') {
							if (intoZBr == 0)
								intoBr++;
						} else if (word == ')') {
							if (intoZBr == 0)
								intoBr--;
						} else if (word == '[') {
							if (intoBr == 0)
								intoZBr++;
						} else if (word == ']') {
							if (intoBr == 0)
								intoZBr--;
						} else if (word == ',') {
							if (intoBr == 0 && intoZBr == 0) {
								// startIndex begins at -1 so that the first argument starts at
								// offset 0.
								resFS.PutArg(strArg.substring(startIndex+1,i));
								startIndex = i;
							} else {
								continue;
							}
						} else {
							continue;
						}
					}
					resFS.PutArg(strArg.substring(startIndex+1));
				} else {
					return null;
				}
			}
			return resFS;
		}
		return null;
	}
	
	/**
	 * PC goes into the regex unescaped. The condition stays on one line and ends at the last ')'
	 * that is still followed by a '{'; the body runs from that '{' to the last '}' anywhere in the
	 * text. With PC "if", "if(a>b){x=1;}" gives "a>b" and "x=1;". No match gives null.
	 */
	static public ProcessControlStruct GetProcessControlInfo(String PC,String PCSentence) {
		ProcessControlStruct resSt = new ProcessControlStruct("","");
		Pattern pattern = Pattern.compile(PC + "\\((.*)\\)[\\s\\S]*?\\{([\\s\\S]*)\\}");
		Matcher matcher = pattern.matcher(PCSentence);
		if (matcher.find()) {
			for (int j = 1;j <= matcher.groupCount();j++) {
				if (j == 1) {
					resSt.setCheckString(matcher.group(1));
				} else  if (j == 2) {
					resSt.setBodyString(matcher.group(2));
				} else {
					return null;
				}
			}
			return resSt;
		}
		return null;
	}
	
	/**
	 * Lines are trimmed and only those starting with '#' are scanned. The name runs from just
	 * after "define" to the first '=', and the value runs to the end of the line, so "#define
	 * PI=3.14" maps " PI" to "3.14". A later duplicate overwrites the earlier value. Any '#' with
	 * fewer than six characters after it makes the whole call return null.
	 */
	static public HashMap<String,String> GetDefineStr(String Demo) {
		HashMap<String,String> res = new HashMap<>();
		String[] Lines = Demo.split("\\r?\\n");
		boolean intoDef = false;
		int startIndex = -1;
		for (int i = 0;i < Lines.length;i++) {
			String strLine = replaceBlank(Lines[i]);
			try {
				if (strLine.charAt(0) != '#')
					continue;
			} catch (Exception e) {
				continue;
			}
			for (int j = 0;j < strLine.length();j++) {
				char word = strLine.charAt(j);
				
				// intoDef carries across lines, so a #define line without '=' is closed by the
				// first '=' on a later '#' line.
				if (!intoDef) {
					try {
						if (word == '#' && strLine.substring(j+1,j+7).equals("define")) {
							startIndex = j + 7;
							j += 6;
							intoDef = true;
						} else {
							continue;
						}
					} catch (Exception e) {
						return null;
					}
					
				} else {
					if (word == '=') {
						try {
							res.put(strLine.substring(startIndex, j),strLine.substring(j+1,strLine.length()));
							intoDef = false;
							startIndex = -1;
							break;
						} catch (Exception e) {
							return null;
						}
						
					} else {
						continue;
					}
				}
			}
			continue;
		}
		return res;
	}
	
	/**
	 * Same scan as GetDefineStr but for "#request", with the name starting at offset 8; a short
	 * line only ends its own scan rather than failing the whole call.
	 */
	static public HashMap<String,String> GetRequestStr(String Demo) {
		HashMap<String,String> res = new HashMap<>();
		String[] Lines = Demo.split("\\r?\\n");
		boolean intoDef = false;
		int startIndex = -1;
		for (int i = 0;i < Lines.length;i++) {
			String strLine = replaceBlank(Lines[i]);
			try {
				if (strLine.charAt(0) != '#')
					continue;
			} catch (Exception e) {
				continue;
			}
			for (int j = 0;j < strLine.length();j++) {
				char word = strLine.charAt(j);
				
				if (!intoDef) {
					try {
						if (word == '#' && strLine.substring(j+1,j+8).equals("request")) {
							startIndex = j + 8;
							j += 7;
							intoDef = true;
						} else {
							continue;
						}
					} catch (Exception e) {
						break;
					}
					
				} else {
					if (word == '=') {
						try {
							res.put(strLine.substring(startIndex, j),strLine.substring(j+1,strLine.length()));
							intoDef = false;
							startIndex = -1;
							break;
						} catch (Exception e) {
							break;
						}
						
					} else {
						continue;
					}
				}
			}
			continue;
		}
		return res;
	}
	
	/**
	 * A held '/' is written back unless the next character is also '/', in which case the rest of
	 * the line is dropped; quote state resets on each line. a = "x//y" // n keeps a = "x//y" plus
	 * a space. Every line, the last one too, gets "\r\n", so empty input returns "\r\n".
	 */
	static public String DropSingleNotes(String Demo) {
		String[] Lines = Demo.split("\\r?\\n");
		boolean intoStr = false;
		 boolean intoNote = false;
		 String ResStrDemo = "";
		 for (int i = 0;i < Lines.length;i++) {
			 intoStr = false;
			 String TmpStr = "";
			 for (int j = 0;j < Lines[i].length();j++) {
				 char word = Lines[i].charAt(j);
				 if (word == '"') {
					 if (intoNote) {
						 TmpStr += '/';
						 intoNote = false;
					 }
					 TmpStr += word;
					 intoStr = !intoStr;
				 } else {
					if (intoStr) {
						TmpStr += word;
						continue;
					 } else {
						 if (word == '/') {
							 if (intoStr) {
								 TmpStr += word;
								 continue;
							 }
							 else {
								if (intoNote) {
									intoStr = false;
									intoNote = false;
									break;
								} else {
									intoNote = true;
									continue;
								}
							 }
						 } else {
							 if (intoNote) {
								 TmpStr += '/';
								 intoNote = false;
							 }
						}
					}
					 TmpStr += word;
				 }
			 }
			 if (intoNote) {
				 TmpStr += '/';
				 intoNote = false;
			 }
			 ResStrDemo += TmpStr + "\r\n";
		 }
		return ResStrDemo;
	}

	static public String DropMulNotes(String Demo) {
		boolean intoBr = false;
		boolean intoNote = false;
		String ResDemo = "";
		for (int i = 0;i < Demo.length();i++) {
			char word = Demo.charAt(i);
			if (word == '"' && !intoNote) {
				ResDemo += word;
				intoBr = !intoBr;
				continue;
			}
			if (intoBr) {
				ResDemo += word;
				continue;
			}
			if (!intoNote && word == '/') {
				try {
					if (Demo.charAt(i + 1) == '*') {
						intoNote = true;
						i++;
					} else {
						ResDemo += word;
					}
				} catch (Exception e) {
					return null;
				}
			} else if (intoNote && word == '*') {
				try {
					if (Demo.charAt(i + 1) == '/') {
						intoNote = false;
						i++;
					}
				} catch (Exception e) {
					return null;
				}
			} else {
				if (!intoNote)
					ResDemo += word;
			}
		}
		return ResDemo;
	}
	
	/**
	 * Lines whose trimmed text starts with "#define" are dropped. Every other line keeps its
	 * untrimmed text, and lines under seven trimmed characters are kept through the catch.
	 */
	static public String DropDefineStr(String Demo){
		StringBuffer res = new StringBuffer();
		String[] Lines = Demo.split("\\r?\\n");
		for (int i = 0;i < Lines.length;i++) {
			String strLine = replaceBlank(Lines[i]);
			try {
				if (strLine.substring(0, 7).equals("#define")) {
					
				} else {
					res.append(Lines[i] + "\r\n");
				}
			} catch (Exception e) {
				res.append(Lines[i] + "\r\n");
			}
		}
		return res.toString();
	}
	
	/**
	 * 去除字符串头部与尾部的空格换行符
	 * @param str
	 * @return String str
	 */
	static public String replaceBlank(String str) {
		// Null input gives "". The character class also holds '*' and '|', so "  *a|b|  " becomes
		// "a|b".
		String destStr = "";
		if (str!=null) {
			Pattern p = Pattern.compile("^[\\s*|\t|\r|\n]*");
            Matcher m = p.matcher(str);
            destStr = m.replaceAll("");
            p = Pattern.compile("[\\s*|\t|\r|\n]*$");
            m = p.matcher(destStr);
            destStr = m.replaceAll("");
		}
		return destStr;
	}
}
