/*
 * Exercises Github against the local server that GitHubStubServer starts with token test-token
 * before all tests and stops after them. The tests cover listing nested files, rejecting a wrong
 * token, the create, read, update and delete cycle with its cached file list, and the static
 * repository, description and issue calls.
 */
package github;

import static org.junit.jupiter.api.Assertions.*;

import exception.GithubException;

import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class GithubTest {
	@BeforeAll
	static void startStub() throws Exception
	{
		GitHubStubServer.start("test-token");
	}

	@AfterAll
	static void stopStub()
	{
		GitHubStubServer.stop();
	}

	@Test
	void connectListsNestedFilesAndRejectsWrongToken() throws Exception
	{
		Github g = new Github("test-token", "example-user", "Scripts");
		HashMap<String,String> list = g.GetFileList(false, false, "");
		assertTrue(list.containsKey("lib/hello.wker"), list.toString());
		assertTrue(list.containsKey("main.wker"), list.toString());
		GithubException e = assertThrows(GithubException.class, () -> new Github("wrong", "example-user", "Scripts"));
		// The constructor itself rejects the token, and toString gives the bare message.
		assertEquals("Token error", e.toString());
	}

	@Test
	void createListTextUpdateDelete() throws Exception
	{
		Github g = new Github("test-token", "example-user", "Scripts");
		assertTrue(g.CreateFile("crud.wker", "print(\"中文\");"));
		// 缓存列表里还没有这个文件
		assertFalse(g.UpdateFile("crud.wker", "x"));
		assertFalse(g.DeleteFile("crud.wker"));
		// Refreshing the cached list is what lets the UpdateFile and DeleteFile calls below find
		// the new file.
		assertTrue(g.GetFileList(true, true, "").containsKey("crud.wker"));
		assertEquals("print(\"中文\");", g.GetFileText("crud.wker"));
		assertTrue(g.UpdateFile("crud.wker", "print(2);"));
		assertEquals("print(2);", g.GetFileText("crud.wker"));
		g.GetFileList(true, true, "");
		assertTrue(g.DeleteFile("crud.wker"));
		assertFalse(g.GetFileList(true, true, "").containsKey("crud.wker"));
	}

	@Test
	void staticCallsReadReposDescriptionAndIssues()
	{
		assertTrue(Github.GetUserWarehouse("example-user").containsAll(java.util.List.of("Demo", "Scripts")));
		assertEquals("1.22", Github.GetWarehouseDescription("example-user", "Demo"));
		HashMap<String,String> issues = Github.GetIssues("example-user", "Demo");
		// Issues map titles to bodies, and an issue with no body maps to the empty string.
		assertEquals("", issues.get("No body"));
		assertTrue(issues.get("Version 1.22").length() > 0);
	}
}
