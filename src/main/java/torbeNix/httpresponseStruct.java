package torbeNix;

import java.util.List;
import java.util.Map;

//用于返回http访问结果的类
public class httpresponseStruct {
	public String result;//原始返回数据
	/**
	 * Github reads only result; resHeader is never read there.
	 */
	public Map<String,List<String>> resHeader;//响应头部
}
