/*
 * The only exception type of the script interpreter and ReadFile; its text comes back only through
 * toString.
 */
package lang.exception;

/**
 * 脚本运行错误. getMessage stays null; toString returns only the text passed in.
 */
public class LangException extends Exception{
	private static final long serialVersionUID = 1L;
	private String exp;
	public LangException(String exp)
	{
		this.exp=exp;
	}
	@Override  
	public String toString()
	{
		return this.exp;
	}
}
