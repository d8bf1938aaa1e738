/*
 * Checked exception whose toString returns only the message given to its constructor.
 */
package exception;

public class GithubException extends Exception{
	private static final long serialVersionUID = 1L;
	private String exp;
	public GithubException(String exp)
	{
		this.exp=exp;
	}
	@Override  
	public String toString()
	{
		return this.exp;
	}
}
