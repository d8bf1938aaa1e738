/*
 * Holds a function head or call split into its name and raw argument texts; LangParse trims both
 * and treats one empty argument as none.
 */
package lang.Strcut;

import java.util.ArrayList;

//函数调用结构体:函数名与参数
public class RunFunStruct {
	private String FunName = "";
	private ArrayList<String> Args = new ArrayList<String>();
	
	public RunFunStruct(String funName,ArrayList<String> args) {
		this.FunName = funName;
		this.Args = args;
	}
	public String getFunName() {
		return FunName;
	}
	public void setFunName(String funName) {
		FunName = funName;
	}
	public ArrayList<String> getArgs() {
		return Args;
	}
	public void PutArg(String arg) {
		Args.add(arg);
	}
}
