/*
 * Serializable value object holding three strings (a GitHub token, a user name and GitHubWarse),
 * with getters, setters and a toString that prints all three.
 */
package struct;

import java.io.Serializable;

//GitHub信息结构体
public class GitHubInfoStruct implements Serializable{
	/**
	 * A fixed serialVersionUID lets stored copies deserialize after recompiles, as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String GitHubToken    = "";
	private String GitHubUseranme = "";
	private String GitHubWarse	  = "";
	
	public GitHubInfoStruct(String gitHubToken,String gitHubUseranme,String gitHubWarse) {
		this.GitHubToken = gitHubToken;
		this.GitHubUseranme = gitHubUseranme;
		this.GitHubWarse = gitHubWarse;
	}
	public String getGitHubToken() {
		return GitHubToken;
	}
	public void setGitHubToken(String gitHubToken) {
		GitHubToken = gitHubToken;
	}
	public String getGitHubUseranme() {
		return GitHubUseranme;
	}
	public void setGitHubUseranme(String gitHubUseranme) {
		GitHubUseranme = gitHubUseranme;
	}
	public String getGitHubWarse() {
		return GitHubWarse;
	}
	public void setGitHubWarse(String gitHubWarse) {
		GitHubWarse = gitHubWarse;
	}
	@Override
	public String toString() {
		return "GitHubInfoStruct [GitHubToken=" + GitHubToken + ", GitHubUseranme=" + GitHubUseranme + ", GitHubWarse="
				+ GitHubWarse + "]";
	}
	
}
