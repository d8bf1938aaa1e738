/*
 * Holds an if or while statement split into its condition text and body text; Run evaluates the
 * condition and runs the body while it gives true.
 */
package lang.Strcut;

//流程控制结构体:判断条件与执行体
public class ProcessControlStruct {
	private String CheckString = "";
	private String BodyString  = "";
	
	public ProcessControlStruct(String checkString,String bodyString) {
		this.CheckString = checkString;
		this.BodyString = bodyString;
	}
	public String getCheckString() {
		return CheckString;
	}
	public void setCheckString(String checkString) {
		CheckString = checkString;
	}
	public String getBodyString() {
		return BodyString;
	}
	public void setBodyString(String bodyString) {
		BodyString = bodyString;
	}
}
