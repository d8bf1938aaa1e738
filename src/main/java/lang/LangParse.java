package lang;

import java.util.ArrayList;
import java.util.HashMap;

import lang.exception.LangException;

// PLACEHOLDER: to be written (issue 3)
public class LangParse {
	public LangParse(ArrayList<Class> natClass) {
	}
	public void Start(String Demo,ArrayList<String> cmdLine,HashMap<String,String> g_vars,HashMap<String,ArrayList<String>> g_arrays) throws LangException {
		throw new LangException("not written yet");
	}
}
