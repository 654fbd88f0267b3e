/*
 * Counts user actions in a JSON object kept in local storage under LOCAL_KEY_STAT_INFO.
 * recordClass and recordEvent take the calling activity's short name from the stack trace, map it,
 * alone or joined with an event name, to a code through the parallel statFields and statCodes
 * tables, and refreshStatInfo adds one to that code's count. getUploadObject returns the stored
 * counts as a JSON object.
 */
package com.tordalor.plan;

import android.content.Context;

import org.json.JSONObject;

/**
 * 记录用户行为
 * 
 */
public class LxyStat {
	/**
	 * statCodes[i] is the code for statFields[i]; both arrays hold 51 entries, so a field added to
	 * one array needs its code at the same index in the other.
	 */
	public static final String[] statCodes = new String[] {"1", "2", "3", "a", "b", "c", "d", "e", "f", "aa", "ab", "ac", "ad", "ae", "af", "ag", "ah", "ai", "aj", "ak",
		"ba", "bb", "bc", "bd", "be", "bf", "ca", "cb", "cc", "cd", "ce", "da", "db", "dc", "ea", "eb", "ec", "ed", "ee", "ef", "eg", "eh", "ei", "ej", "ek", "el", "em", "en", "fa", "fb", "fc"};
    public static final String[] statFields = new String[] {
    	"plan_info", "todo_info", "note_info", "TodoList", "PlanList", "CommentList", "Settings", "PlanEdit", "Comment",
    	"TodoList_sync", "TodoList_title", "TodoList_add", "TodoList_filter", "TodoList_do", "TodoList_todo", "TodoList_edit", "TodoList_edit2", "TodoList_delete", "TodoList_left", "TodoList_right",
    	"PlanList_add", "PlanList_edit", "PlanList_delete", "PlanList_finish", "PlanList_unfinish", "PlanList_type",
    	"CommentList_add", "CommentList_edit", "CommentList_delete", "CommentList_top", "CommentList_untop",
    	"Settings_login", "Settings_html", "Settings_feedback",
		"PlanEdit_voice", "PlanEdit_do", "PlanEdit_todo", "PlanEdit_date", "PlanEdit_time", "PlanEdit_alert", "PlanEdit_delete", "PlanEdit_save", "PlanEdit_cancel","PlanEdit_note_add","PlanEdit_note_edit", "PlanEdit_note_top","PlanEdit_note_untop","PlanEdit_note_delete",
		"Comment_voice", "Comment_save", "Comment_cancel",    
	};
	
	/**
	 * 获取匹配字段的统计编号
	 */
	public static String getStatCode(String sField) {
		int pos = LxyUtil.findString(statFields, sField);
		// A field not in the table, such as "" or "Login", gets "", which refreshStatInfo rejects,
		// so nothing is counted.
		if (pos == -1) return "";
		return statCodes[pos];
	}
    
	/**
	 * 刷新统计信息
	 */
	public static boolean refreshStatInfo(Context context, String sCode) {
    	if (sCode.isEmpty()) {
    		return false;
    	}
    	
		// 本地数据
		try {
			String sInfo = LxyUtil.getLocalKeyValue(context, LxyConfig.LOCAL_KEY_STAT_INFO);
			JSONObject object;
			if (sInfo.isEmpty()) {
				object = new JSONObject();
			}
			else {
				object = new JSONObject(sInfo);
			}
			
			// isNull is true for a missing key as well as a null one, so the first record of a
			// code stores 1, and a stored {"ac":2} becomes {"ac":3}.
			int i = (object.isNull(sCode)) ? 0 : object.getInt(sCode);
			i++;
			
			object.put(sCode, i);
			
			sInfo = object.toString();
			LxyUtil.setLocalKeyValue(context, LxyConfig.LOCAL_KEY_STAT_INFO, sInfo);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }		
		
		// A parse or storage error is printed and the count is dropped, yet true is still
		// returned; false only means an empty code.
		return true;
	}
	
    public static String getClassName(StackTraceElement[] oTrace) {
    	
    	// 跳过获取堆栈和记录方法本身的栈帧
    	// (ART has one VMStack frame more than the JVM, so the search starts after LxyStat's frame)
    	int first = 0;
    	while (first < oTrace.length && !oTrace[first].getClassName().equals(LxyStat.class.getName())) first++;
    	for (int i = first + 1; i < oTrace.length; i++) {
    		StackTraceElement element = oTrace[i];
    	   	String className = element.getClassName();
    		int lastPos = className.lastIndexOf(".");
    		int lastPos2 = className.lastIndexOf("Activity");
    		// Stops at the first frame whose class has no "Activity" in its name and returns "";
    		// BaseActivity frames are passed over so a subclass below them on the stack is found.
    		if (lastPos2 == -1) {
    			break;
    		}
    		
    		className = className.substring(lastPos + 1, lastPos2);
    		
    		// 基类跳过
    		if (className.equalsIgnoreCase("Base")) {
    			continue;
    		}
    		
    		return className;
    	}
    	
    	return "";
    }
	
	public static boolean recordClass(Context context) {
		
		// getClassName starts after this method's frame, so the trace must be taken here, not in a
		// wrapper of another class.
		StackTraceElement[] oTrace = Thread.currentThread().getStackTrace();
		String className = getClassName(oTrace);		
		
		String sCode = getStatCode(className);
		
		return refreshStatInfo(context, sCode);
	}
	
	public static boolean recordEvent(Context context, String sEvent) {
		
		StackTraceElement[] oTrace = Thread.currentThread().getStackTrace();
		String className = getClassName(oTrace);
		
		String sField = className + "_" + sEvent;
		String sCode = getStatCode(sField);
		
		return refreshStatInfo(context, sCode);
	}	
	
	public static JSONObject getUploadObject(Context context) {
		
		JSONObject object = new JSONObject();
		
		// 本地数据
		try {
			String sInfo = LxyUtil.getLocalKeyValue(context, LxyConfig.LOCAL_KEY_STAT_INFO);
			if (!sInfo.isEmpty()) {
				object = new JSONObject(sInfo);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no stored data, or on a parse error, the result is an empty object; the stored
		// counts stay in place.
		return object;
	}
}
