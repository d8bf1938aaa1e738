/*
 * Wraps the GitHub REST contents API for one repository, with static helpers that read public
 * repository data without a token. The constructor stores the token header, checks it with one GET
 * to the API root, then fills a cache mapping each file path to its blob sha. UpdateFile and
 * DeleteFile look up that sha in the cache, so they return false for paths not loaded by
 * GetFileList, while CreateFile and GetFileText do not use it. Every request goes through
 * torbeNixClass, and the API host can be overridden with the github.api system property.
 */
package github;

import exception.GithubException;

import torbeNix.torbeNixClass;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Github {
	/**
	 * Authorization header sent with every instance request; the static methods build their own
	 * header without it.
	 */
	private HashMap<String,String> header;
	private String Warehouse;
	/**
	 * Path-to-sha cache filled by GetFileList; a renewing refresh replaces it, and the write
	 * methods never change it.
	 */
	private HashMap<String,String> FileList=new HashMap<String,String>();
	private String userName="";
	public Github(String Token,String username,String WarehouseName)throws GithubException
	{
		userName=username;
		Warehouse=WarehouseName;
		header=new HashMap<String,String>();
		header.put("Authorization", "token "+Token);
		// Any failure here, whether from the probe request or from the first full listing,
		// surfaces as the same Token error exception, so a wrong repository name is reported that
		// way too.
		try {
			torbeNixClass.GET(System.getProperty("github.api","https://api.github.com"),header,false);
			GetFileList(true,true,"");
		}catch (Exception e) {
			throw new GithubException("Token error");
		}
	}
	public static String GetWarehouseDescription(String username,String warehouse)
	{
		try {
			HashMap<String,String> Tmpheader=new HashMap<String,String>();
			Tmpheader.put("User-Agent" ,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36" );
			// Returns null on any error, including a missing or non-string description field,
			// because getString throws for those.
			String resStr=torbeNixClass.GET(System.getProperty("github.api","https://api.github.com")+"/repos/" + username + "/" + warehouse, Tmpheader,false).result;
			JSONObject WaHo=new JSONObject(resStr);
			return WaHo.getString("description");
		}catch (Exception e) {
			return null;
		}
	}
	public static ArrayList<String> GetUserWarehouse(String username)
	{
		ArrayList<String> re=new ArrayList<String>();
		try {
			HashMap<String,String> Tmpheader=new HashMap<String,String>();
			Tmpheader.put("User-Agent" ,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36" );
			// Collects the name of each object in the single response array; null signals any
			// failure, while an empty list means the array was empty.
			String resStr=torbeNixClass.GET(System.getProperty("github.api","https://api.github.com")+"/users/" + username+"/repos" , Tmpheader,false).result;
			JSONArray WaArray=new JSONArray(resStr);
			for(int i=0;i<WaArray.length();i++)
			{
				re.add(WaArray.getJSONObject(i).getString("name"));
			}
			return re;
		}catch (Exception e) {
			return null;
		}
	}
	/**
	 * Titles are keys, so issues with the same title keep the last body. An issue with a null body
	 * gets an empty body.
	 */
	public static HashMap<String,String> GetIssues(String username,String warehouse)
	{
		HashMap<String,String> re=new HashMap<String,String>();
		try {
			HashMap<String,String> Tmpheader=new HashMap<String,String>();
			Tmpheader.put("User-Agent" ,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36" );
			String resStr=torbeNixClass.GET(System.getProperty("github.api","https://api.github.com")+"/repos/" + username+"/"+warehouse+"/issues" , Tmpheader,false).result;
			JSONArray WaArray=new JSONArray(resStr);
			for(int i=0;i<WaArray.length();i++)
			{
				re.put(WaArray.getJSONObject(i).getString("title"),WaArray.getJSONObject(i).optString("body"));
			}
			return re;
		}catch (Exception e) {
			return null;
		}
	}
	/**
	 * With update false the cached map is returned as is. Recursive calls pass reNewHashMap false
	 * so entries from subdirectories collect into the same map; only entries of type file are
	 * kept, keyed by path, with their sha.
	 */
	public HashMap<String,String> GetFileList(boolean update,boolean reNewHashMap,String dir)throws GithubException
	{
		if (!update)
		{
			return FileList;
		}
		if (reNewHashMap)
			FileList=new HashMap<String,String>();
		
		try {
			String resStr="";
			// An empty dir lists the repository root; otherwise the directory path is URL-encoded
			// into the contents URL.
			if ("".equals(dir))
			{
				resStr = torbeNixClass.GET(System.getProperty("github.api","https://api.github.com")+"/repos/" + userName + "/" + Warehouse + "/contents" , header,false).result;
			}
			else
			{
				resStr = torbeNixClass.GET(System.getProperty("github.api","https://api.github.com")+"/repos/" + userName + "/" + Warehouse + "/contents/"+URLEncoder.encode(dir,"UTF-8"), header,false).result;
			}
			JSONArray FileArray=new JSONArray(resStr);
			for(int i=0;i<FileArray.length();i++)
			{
				JSONObject FileObj=FileArray.getJSONObject(i);
				// A failure in any subdirectory is rethrown as a GithubException and aborts the
				// whole listing, leaving FileList partly filled; types other than dir and file are
				// skipped.
				if ("dir".equals(FileObj.get("type")))
				{
					GetFileList(update,false,FileObj.getString("path"));
				}
				else
				{
					if ("file".equals(FileObj.get("type")))
					{	
						FileList.put(FileObj.getString("path"), FileObj.getString("sha"));
					}
				}
			}
			return FileList;
		}catch (Exception e) {
			throw new GithubException("Warehouse Get List have error!");
		}
	}
	public boolean CreateFile(String FileName,String FileContent)
	{
		try {
			// Content is sent Base64-encoded from its UTF-8 bytes, so "hi" becomes aGk=; no sha is
			// sent, so this request only creates a new file.
			String body="{\r\n" + 
						"  \"message\": \"commit from Wker\",\r\n" + 
						"  \"content\": \""+Base64.getEncoder().encodeToString(FileContent.getBytes("UTF-8"))+"\"" + 
						"}";
			// Success means only that Put returned a non-null response; FileName is appended to
			// the URL without encoding.
			if (null!=torbeNixClass.Put(System.getProperty("github.api","https://api.github.com")+"/repos/" + userName + "/" + Warehouse + "/contents/"+FileName,body , header,false))
				return true;
			else
				return false;
		}catch (Exception e) {
			return false;
		}
	}
	public boolean DeleteFile(String FileName)
	{
		String FileSha="";
		// Paths missing from the cached list return false without any request, so a file created
		// since the last GetFileList cannot be deleted until the list is refreshed.
		if ((FileSha=FileList.get(FileName))==null)
		{
			return false;
		}
		try {
			String body="{\r\n" + 
						"  \"message\": \"delete a file\",\r\n" + 
						"  \"sha\": \""+FileSha+"\"\r\n" + 
						"}";
			if (null!=torbeNixClass.Delete(System.getProperty("github.api","https://api.github.com")+"/repos/" + userName + "/" + Warehouse + "/contents/"+FileName,body , header,false))
				return true;
			else
				return false;
		}catch (Exception e) {
			return false;
		}
	}
	public boolean UpdateFile(String FileName,String FileContent)
	{
		String FileSha="";
		if ((FileSha=FileList.get(FileName))==null)
		{
			return false;
		}
		try {
			// The cached sha identifies the version being replaced; after a successful update the
			// cache still holds the old sha until GetFileList is called again.
			String body="{\r\n" + 
						"  \"message\": \"update from Wker\",\r\n" + 
						"  \"content\": \""+Base64.getEncoder().encodeToString(FileContent.getBytes("UTF-8"))+"\",\r\n" + 
						"  \"sha\": \""+FileSha+"\"\r\n" + 
						"}";
			if (null!=torbeNixClass.Put(System.getProperty("github.api","https://api.github.com")+"/repos/" + userName + "/" + Warehouse + "/contents/"+FileName,body , header,false))
				return true;
			else
				return false;
		}catch (Exception e) {
			return false;
		}
	}
	public String GetFileText(String FileName)
	{
		try {
			// Reads from the raw host (github.raw property) on the main branch with the token
			// header; on failure it prints the stack trace and returns null.
			return torbeNixClass.GET(System.getProperty("github.raw","https://raw.githubusercontent.com")+"/" + userName + "/" + Warehouse+ "/main/" + FileName  , header,false).result;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
