/*
 * Static helpers for the plan app: validating and parsing text, reading and writing one
 * SharedPreferences store named "plan", converting screen units, date arithmetic relative to the
 * current local day, and building display strings and a SQL filter for plans. The date methods
 * chain together. getTimeByDate parses text to epoch milliseconds and returns 0 on failure, and
 * getDateByTime formats them back. getDaysByTime counts whole days back from today's 23:59:59,
 * which getTodayLastTime supplies, and the label methods branch on that count. Plan times are
 * zero-padded "HH:mm" strings, and weekly repetition is a 7-character mask whose index 0 is
 * Sunday, matching Calendar.DAY_OF_WEEK minus 1.
 */
package com.tordalor.plan;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LxyUtil {
    
    /**
     * Joins the non-empty elements with the separator. Empty elements are dropped without leaving
     * a doubled separator, so {"a", "", "b"} with "," gives "a,b", and an all-empty array gives
     * "".
     */
    public static String implode(String separator, String[] arrVal){
        String sVal, sRet = "";
        if (arrVal.length == 0) return sRet;
        
        for (int i = 0; i < arrVal.length; i++){
            sVal = arrVal[i];
            // Skipping here, and adding the separator only once sRet already holds text, keeps the
            // result free of leading or repeated separators.
            if (sVal.isEmpty()) continue;
            if (!sRet.isEmpty()) sRet += separator;
            sRet += sVal;
        }
        return sRet;
    }
    
    /**
     * Uses matches(), so the whole string must fit the pattern, not just a part of it. Any
     * exception thrown while compiling or matching, including a null input, is swallowed and
     * reported as false.
     */
    public static boolean checkReg(String str,String reg)
    {
        boolean isMatch = false;
        try
        {
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(str);
            isMatch = matcher.matches();
        } catch (Exception e) {}
        return isMatch;   
    }
    
    /**
     * 校验邮箱格式是否有效
     * */
    public static boolean isEmail(String sEmail)
    {
        // Requires alphanumeric runs joined by single '-', '_' or '.' on both sides of '@', then a
        // final dot and at least two letters, e.g. "a.b@c-d.com".
        String check = "^[a-zA-Z0-9]+([-_.][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([-_.][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,}$";
        return checkReg(sEmail,check);
    }

    /**
     * 校验电话格式是否有效
     * */
    public static boolean isTelephone(String sTp)
    {
        // Requires an area code of 0 plus two or three digits, a dash, then seven or eight digits,
        // e.g. "010-12345678". No ^ or $ is needed because matches() checks the whole string.
        String check = "0\\d{2,3}-\\d{7,8}";
        return checkReg(sTp,check);
    }
    
    /**
     * 校验手机格式是否有效
     * */
    public static boolean isMobile(String sMob)
    {
        // Accepts 11 digits starting 13x, 15x with any digit but 4, or 180 and 185–189.
        String check = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        return checkReg(sMob,check);
    }
    
    /**
     * Returns 0 for an empty, null or non-numeric string, since the length check and the parse
     * both sit inside the catch-all try. Callers cannot tell "0" from a failure.
     */
    public static int parseInt(String sNum)
    {
        int nNum = 0;
        try{
            if (sNum.length() > 0) nNum = Integer.parseInt(sNum);
        } catch (Exception e) {}
        return nNum;
    }

    /**
     * Same rules as parseInt, for long values: null, empty or unparsable input gives 0.
     */
    public static long parseLong(String sNum)
    {
        long lNum = 0;
        try{
            if (sNum.length() > 0) lNum = Long.parseLong(sNum);
        } catch (Exception e) {}
        return lNum;
    }

    /**
     * 获取本地变量
     * "plan", 公共的本地变量集合名
     * */
    protected static String getLocalKeyValue(Context context, String sKey){
        // A missing key reads as "", the same value removeLocalValuesByPrefix writes, so callers
        // treat an empty string as unset.
        SharedPreferences preferences = context.getSharedPreferences("plan", Context.MODE_PRIVATE);
        return preferences.getString(sKey, "");
    }

    /**
     * 设置本地变量
     * */
    protected static boolean setLocalKeyValue(Context context, String sKey, String sValue){
        SharedPreferences preferences = context.getSharedPreferences("plan", Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(sKey, sValue);
        // commit() writes synchronously. Its result is not used, and true is returned in every
        // case.
        editor.commit();
        return true;
    }
    
    /**
     * 获取指定前缀的本地参数
     * */
    protected static Map<String,String> getLocalValuesByPrefix(Context context, String sPrefix) {    
        SharedPreferences preferences = context.getSharedPreferences("plan", Context.MODE_PRIVATE);    
        // 获取本地所有同前缀的数据  
        Map<String,?> map = preferences.getAll();  
        // The result holds only keys starting with sPrefix. Keys cleared by
        // removeLocalValuesByPrefix still appear here with "" as their value.
        Map<String,String> ret = new HashMap<String,String>();
        for(Map.Entry<String, ?> entry : map.entrySet()) {
            String sKey = entry.getKey();
            // toString() turns every stored type into text, so non-string preferences are included
            // as well.
            String sVal = entry.getValue().toString();  
            if (sKey.startsWith(sPrefix)) ret.put(sKey, sVal);
        }
        return ret;
    } 
    
    /**
     * 删除指定前缀的本地参数
     * */
    protected static void removeLocalValuesByPrefix(Context context, String sPrefix) {    
        SharedPreferences preferences = context.getSharedPreferences("plan", Context.MODE_PRIVATE);    
        SharedPreferences.Editor editor = preferences.edit();
        // 获取本地所有同前缀的数据  
        Map<String,?> map = preferences.getAll();  
        for(Map.Entry<String, ?> entry : map.entrySet()) {
            String sKey = entry.getKey();
            if (sKey.startsWith(sPrefix)) {
                // Matching keys are overwritten with "" rather than removed, so they stay in the
                // store and still match the prefix afterwards.
                editor.putString(sKey, "");
            }
        }
        editor.commit();
        return;
    } 
    
    /**
     * 取消焦点
     * */
    protected static boolean clearFocus(Context context, EditText et){
        et.clearFocus();
        InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs the field's window token, so the EditText must be attached to
        // a window when this is called.
        imm.hideSoftInputFromWindow(et.getWindowToken(),0);
        return true;
    }
    
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     * @param dpValue
     * @return
     */  
    public static int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // Adding 0.5 before truncating rounds positive results to the nearest pixel. With density
	    // 2.75, 10dp gives 27.5 + 0.5 = 28px. px2dip below uses the same rounding in reverse.
	    return (int) (dpValue * scale + 0.5f);  
	}  
	  
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 * @param pxValue 
	 * @return 
	 */  
	public static int px2dip(Context context, float pxValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (pxValue / scale + 0.5f);  
	}  
	
	/** 
	 * 根据手机的分辨率从 sp 转成为 px(像素) 
	 * @param dpValue
	 * @return
	 */
	public static int sp2px(Context context, float dpValue) {
	    // Uses scaledDensity rather than density, so the result also follows the user's font-size
	    // setting. px2sp reverses it with the same rounding.
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	    return (int) (dpValue * fontScale + 0.5f);
	}

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp 
	 * @param pxValue 
	 * @return 
	 */  
	public static int px2sp(Context context, float pxValue) {  
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
	    return (int) (pxValue / fontScale + 0.5f);  
	}
	
	/**
	 * Linear scan that returns the first index holding val, or -1 if there is none. The
	 * alert-label methods rely on that -1.
	 */
	public static int findInt(int[] arr, int val){
	    int i = 0, num = arr.length;
	    for (; i < num; i++){
	        if (arr[i] == val) return i;
	    }
	    return -1;
	}
	
	/**
	 * Compares case-insensitively and returns the first match, or -1.
	 */
	public static int findString(String[] arr, String str){
	    int i = 0, num = arr.length;
	    for(; i < num; i++){
	        if(arr[i].compareToIgnoreCase(str) == 0) return i;
	    }
	    return -1;
	}
	
	/**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        if (null != context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null context, or no active network, both give false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                isNetworkAvailable = mNetworkInfo.isAvailable();
            }
        }
        return isNetworkAvailable;
    }
	
	/**
	 * 获取格式化时间或日期
	 * @param lTime 标准时间 例1332919363000
	 * @return String str 格式化时间或日期 例0916
	 */
	public static String getDateByTime(long lTime, String sFormatter){
		// Formats in the default locale and time zone, so the same lTime can yield different text
		// on different devices.
		Date aDate = new Date(lTime);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(sFormatter);
		return dateFormatter.format(aDate);	
	}
	
	/**
	 * 根据日期获取标准时间，解析失败时返回0
	 * 如：getTimeByDate("0916", "MMdd");
	 * @param sDate 要转化的字符串 如："0916"
	 * @param sFormatter 日期格式化 如："MMdd"
	 * @return
	 */
	public static long getTimeByDate(String sDate, String sFormatter){
		try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sFormatter);
            // Fields missing from the pattern take SimpleDateFormat's defaults, so "0916" with
            // "MMdd" gives 16 September 1970 at local midnight. Any parse error prints the stack
            // trace and returns 0.
            Date date = simpleDateFormat.parse(sDate);
            return date.getTime();
        } catch (Exception e) {
	        e.printStackTrace();
	        return 0;
        }
	}
	
	/**
	 * 转换格式化时间
	 * @param sDate
	 * @param fromFormatter
	 * @param toFormatter
	 * @return
	 */
	protected static String changeDateFormat(String sDate, String fromFormatter, String toFormatter){
	    // Round-trips through epoch milliseconds. If parsing fails, the 0 from getTimeByDate is
	    // formatted in toFormatter.
	    long lTime = getTimeByDate(sDate, fromFormatter);
	    return getDateByTime(lTime, toFormatter);
	}
	
	/**
	 * 获取带明天、今天、昨天前缀的格式化日期
	 * @param sDate 日期
	 * @param fromFormatter 日期原格式
	 * @param toFormatter 其他日期使用的格式
	 * @param remindFormatter 明天、今天、昨天使用的格式
	 * @return String 格式化日期
	 */
	protected static String getRemindDate(Context context, String sDate, String fromFormatter, String toFormatter, String remindFormatter){
		String sRemindDate = "";
		String sFormatter = toFormatter;
		Resources res = context.getResources();
		int aDay = getDaysByDate(sDate, fromFormatter);
		// The day count from getDaysByDate is -1 for tomorrow, 0 for today and 1 for yesterday.
		// Only those three values add a resource prefix and switch to remindFormatter. Any other
		// date gets an empty prefix and toFormatter.
		switch (aDay) {
    	    case -1:
    	        sRemindDate = res.getString(R.string.g_tomm);
    	        sFormatter = remindFormatter;
    	        break;
        	case 0:
        	    sRemindDate = res.getString(R.string.g_today);
                sFormatter = remindFormatter;
        	    break;
        	case 1: 
                sRemindDate = res.getString(R.string.g_yester);
                sFormatter = remindFormatter;
                break;
        	default: 
        	    break;
		}
		return sRemindDate + changeDateFormat(sDate, fromFormatter, sFormatter);
	}
	
	/**
	 * 获取指定日期之前或之后的日期
	 * @param sDate 日期 例130919
	 * @param sFormat 日期格式 例：yyMMdd
	 * @param day 多少天前或后
	 * @return String 日期 例：130917
	 */
	protected static String getNearbyDateByDay(String sDate, String sFormat, int day){
		long t = getTimeByDate(sDate, sFormat);
		// 24L forces long arithmetic so that large day counts cannot overflow int. For example,
		// "130919" with "yyMMdd" and -2 gives "130917".
		long l = t + day * 24L * 3600 * 1000;
		return getDateByTime(l, sFormat);
	}
	
	/**
	 * 获取格式化时间或日期
	 * @param lTime 标准时间 例1332919363000
	 * @return 今天为HH:mm，昨天，一周内为星期，否则为日期
	 */
	public static String getDateRemindByTime(long lTime){
		// Buckets lTime against day boundaries ending at today's 23:59:59. Up to now today gives
		// "HH:mm". The previous day gives a fixed literal. Two to six days back gives the weekday
		// ("E"). Older or future times give "MM-dd", with "yy-" in front when the year differs
		// from the current one.
		long nowTime = System.currentTimeMillis();
		Date nowDate = new Date(nowTime);
		Date aDate = new Date(lTime);
		
		String sYear, nowYear, sFormatter = "MM-dd";
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy");
		nowYear = dateFormatter.format(nowDate);
		sYear = dateFormatter.format(aDate);
		
		long todayLastTime = getTodayLastTime();
		// time1 is yesterday's 23:59:59, time2 the day before's, and time6 the boundary seven days
		// back. Each range is open at its older end.
		long time1 = todayLastTime - 24 * 3600 * 1000;
		long time2 = todayLastTime - 48 * 3600 * 1000;
		long time6 = todayLastTime - (24 * 3600 * 1000) * 7;
		if (nowTime >= lTime && lTime > time1){
			sFormatter = "HH:mm";
		}else if (time1 >= lTime && lTime > time2){
			return "昨天";
		}else if (time2 >= lTime && lTime > time6){
			sFormatter = "E";
		}else if (!nowYear.equalsIgnoreCase(sYear)){
			sFormatter = "yy-" + sFormatter;
		}
		
		SimpleDateFormat dateFormatter1 = new SimpleDateFormat(sFormatter);
		return dateFormatter1.format(aDate);
	}
	
	public static long getTodayLastTime(){
		long nowTime = System.currentTimeMillis();
		Date aDate = new Date(nowTime);
		String sFormatter = "yyyy-MM-dd";
		SimpleDateFormat dateFormatter = new SimpleDateFormat(sFormatter);
		String sDate = dateFormatter.format(aDate);
		// Formats today's date and re-parses it with 23:59:59 attached, which gives the last
		// second of the current local day in epoch milliseconds.
		return getTimeByDate(sDate + " 23:59:59", sFormatter + " HH:mm:ss");
	}
	
	/**
	 * 根据时间取得多少天前
	 * @param lTime 例：1332919363000
	 * @return 返回多少天前 例：0，1，相对日期，-1明天
	 */
	public static int getDaysByTime(long lTime){
        long todayLastTime = getTodayLastTime();
        // Floor of the distance from tonight's last second in days. Today 10:00 is about 0.58 days
        // away, giving 0. Yesterday 10:00 gives 1. Tomorrow 10:00 is about -0.42, which floors to
        // -1.
        return (int) Math.floor((todayLastTime - lTime)/(24 * 3600 * 1000f));
	}
	
	/**
     * 根据时间取得多少天前
     * @param sDate 例：160420
     * @param sFormatter 年月日格式 例：yyMMdd
     * @return 返回多少天前 例：0，1，相对日期
     */
	public static int getDaysByDate(String sDate, String sFormatter){
		// A parsed date lands at local midnight. Today is 0.99999 days from 23:59:59, giving 0.
		// Tomorrow's midnight is just below zero, so it floors to -1.
		long lTime = getTimeByDate(sDate, sFormatter);
		return getDaysByTime(lTime);
	}
	
	/**
	 * 
	 * @param lTime
	 * @return
	 */
	public static String getDayByTime(long lTime){
	    // Returns fixed literals for 0 and 1, and otherwise the count followed by a literal
	    // suffix.
	    int aDay = getDaysByTime(lTime);
        String sDay;
        if (aDay == 0){
            sDay = "今天";
        }else if (aDay == 1){
            sDay = "昨天";
        }else{
            sDay = aDay + "天前";
        }
        return sDay;
	}

	/**
     * 
     * @param sDate 例：160420
     * @param sFormatter 年月日格式 例：yyMMdd
     * @return
     */
	public static String getDayByDate(String sDate, String sFormatter){
	    long lTime = getTimeByDate(sDate, sFormatter);
        return getDayByTime(lTime);
	}
	
	/**
	 * 获取相对日期格式化
	 * @param day 0,-1,1，相对日期 0:当天；-1：昨天；1：明天
	 * @param dateFormat 日期格式化，如：yyyyMMdd
	 */
	protected static String getDate(int day, String dateFormat){
	    // An empty pattern falls back to "yyyyMMdd". The result is the current time shifted by
	    // whole 24-hour steps, so getDate(0, "yyyyMMdd") is today's key.
	    if(dateFormat.length()==0) dateFormat = "yyyyMMdd";
		SimpleDateFormat sdf=new SimpleDateFormat(dateFormat);
		Calendar c = Calendar.getInstance();
		long t = c.getTimeInMillis();
		long l = t + day * 24L * 3600 * 1000;
		Date d = new Date(l);
		return sdf.format(d);
	}
	
	/**
	 * 格式化日期
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return
	 */
	protected static String formatDate(int year, int monthOfYear, int dayOfMonth){
		String sDate = "";
		sDate += year;
		// Takes a 0-based month, as Calendar and date pickers give it, and zero-pads the month and
		// day. (2016, 3, 20) gives "20160420", the yyyyMMdd form getRemindDateByDate parses.
		monthOfYear= monthOfYear+1;
		if(monthOfYear<10) sDate +="0";
		sDate += monthOfYear;
		if (dayOfMonth<10) sDate +="0";
		sDate += dayOfMonth;
		return sDate;
	}
	
	/**
	 * -1, 0 and 1 return only their resource text, and addFormatter is ignored for them. Other day
	 * counts get a label plus the formatted addFormatter.
	 */
	private static String getRemindDateByTime(Context context, long lTime, String addFormatter){
	    Resources res = context.getResources();
	    String sRemindDate;
	    int aDay = getDaysByTime(lTime);
	    if (aDay == 1){
	        sRemindDate = res.getString(R.string.g_yester);
	    }else if(aDay == 0){
	        sRemindDate = res.getString(R.string.g_today);
	    }else if(aDay == -1){
	        sRemindDate = res.getString(R.string.g_tomm);
	    }else{
	        // Two to fifteen days back become "N" plus a literal suffix. Anything further back, or
	        // after tomorrow, is shown as a full date with literal unit characters.
	        if (aDay > 1 && aDay <= 15){
	            sRemindDate = aDay + "天前";
	        }else{
	            sRemindDate = getDateByTime(lTime, "yyyy年MM月dd日");
	        }
	        // getRemindDateValue passes " E" here, so a weekday name is appended after the label.
	        if (addFormatter.length() > 0)
	            sRemindDate += getDateByTime(lTime, addFormatter);
	    }
	    return sRemindDate;
	}
	
	protected static String getRemindDateByDate(Context context, String sDate, String addFormatter){
	    // sDate must be yyyyMMdd. On a parse failure, lTime 0 is labelled like any other old date.
	    long lTime = getTimeByDate(sDate, "yyyyMMdd");
	    return getRemindDateByTime(context, lTime, addFormatter);
	}
	
	/**
	 * 将日期变量替换为文字提醒
	 * @param context
	 * @param year 年
	 * @param monthOfYear 月
	 * @param dayOfMonth 日
	 * @param addFormatter 格式化参数，如："E"星期
	 * @return 日期提醒文字
	 */
	protected static String getRemindDate(Context context, int year, int monthOfYear, int dayOfMonth, String addFormatter){
	    // monthOfYear is 0-based; formatDate adds the 1.
	    String sDate = formatDate(year, monthOfYear, dayOfMonth);
	    return getRemindDateByDate(context, sDate, addFormatter);
	}
	
	/**
	 * 将每周X替换为文字提醒
	 * @param context
	 * @param sWeekChecks
	 * @return
	 */
	protected static String getWeekRemind(Context context, String sWeekChecks){
	    String sRemindDate = "";
        Resources res = context.getResources();
	    // Three exact masks get a single resource: every day, index 1–5 (Monday to Friday), and
	    // index 0 and 6 (Sunday and Saturday). Any other mask lists its checked days one by one.
	    if (sWeekChecks.equalsIgnoreCase("1111111")){
            sRemindDate = res.getString(R.string.g_perday);
        }else if (sWeekChecks.equalsIgnoreCase("0111110")){
            sRemindDate = res.getString(R.string.g_week_work);
        }else if (sWeekChecks.equalsIgnoreCase("1000001")){
            sRemindDate = res.getString(R.string.g_week_end);
        }else{
            for(int i=0; i<sWeekChecks.length(); i++){
                // Each position must be a digit, or Integer.parseInt throws. Any value above 0
                // counts as checked.
                int weekCheck = Integer.parseInt(sWeekChecks.substring(i, i+1));
                if (weekCheck > 0){
                    if(sRemindDate.length() > 0) sRemindDate += ",";
                    // The day name is looked up by the resource name g_week_<index> in the fixed
                    // package. "0100100" yields the g_week_1 and g_week_4 strings joined by a
                    // comma.
                    sRemindDate += res.getString(res.getIdentifier("g_week_"+i, "string", "com.tordalor.plan"));
                }
            }
        }
	    return sRemindDate;
	}
	
	/**
	 * 格式化小时分钟
	 * @param hourOfDay
	 * @param minute
	 * @return
	 */
    protected static String formatTime(int hourOfDay, int minute){
        // Pads the hour and minute to two digits, so (9, 5) gives "09:05". These fixed-width
        // strings are what the lexicographic comparisons in isNowTodo rely on.
        String sTime = "";
        //为0时，显示为“00:00”；为5时，显示为“00:05”；
        //设置时间  
        if(hourOfDay<10) sTime += "0"; 
        sTime += hourOfDay + ":";
 
        if(minute<10) sTime += "0";
        sTime += minute;
        return sTime;
    }
	
    /**
     * 分割小时或分钟数值
     * @param sTime 如：09:05
     * @return 返回数组，如：[09,05]
     */
    protected static int[] getTimes(String sTime){
        // "09:05" gives {9, 5}. Input without exactly one colon gives {0, 0}, while non-numeric
        // parts throw NumberFormatException.
        String[] sTimes = sTime.split(":");
        int aHour=0,aMin=0;
        if (sTimes.length == 2){
            aHour = Integer.parseInt(sTimes[0]);
            aMin = Integer.parseInt(sTimes[1]);
        }
        
        int[] aTimes = {aHour, aMin};
        return aTimes;
    }
    
    /**
     * Chooses the label by date type: a dated plan shows its date label plus the weekday, a weekly
     * plan shows its mask text, and the other types use fixed resources. An unknown type gives "".
     */
    protected static String getRemindDateValue(Context context, int dateType, String dateValue){
        Resources res = context.getResources();
        String sRemindDate = "";
        if (dateType == LxyConfig.PLAN_DATETYPE_DATE){
            sRemindDate = getRemindDateByDate(context, dateValue, " E");
        }else if (dateType == LxyConfig.PLAN_DATETYPE_ONEDAY){
            sRemindDate = res.getString(R.string.g_oneday);
        }else if (dateType == LxyConfig.PLAN_DATETYPE_EVERYDAY){
            sRemindDate = res.getString(R.string.g_perday);
        }else if (dateType == LxyConfig.PLAN_DATETYPE_WEEK){
            sRemindDate = getWeekRemind(context, dateValue);
        }
        return sRemindDate;
    }
    
    protected static boolean isAllDayPlan(String sBeginTime, String sEndTime){
        // Only the exact pair "00:00" and "23:59" counts as all day.
        return sBeginTime.equalsIgnoreCase("00:00") && sEndTime.equalsIgnoreCase("23:59");
    }
    
    protected static boolean isOnceTodo(int dateType){
        return dateType == LxyConfig.PLAN_DATETYPE_DATE;
    }
    
    protected static boolean isNowTodo(int dateType, String sBeginTime, String sEndTime){
        // Zero-padded "HH:mm" strings compare in time order, so string comparison works here. A
        // one-off plan is current from its begin time onward. Other plans are current only between
        // begin and end, inclusive.
        String sCurTime = getDateByTime(System.currentTimeMillis(), "HH:mm");
        boolean isNowTodo;
        boolean isOnceTodo = LxyUtil.isOnceTodo(dateType);
        if (isOnceTodo){
            isNowTodo = sCurTime.compareToIgnoreCase(sBeginTime)>=0;
        }else{
            isNowTodo = sCurTime.compareToIgnoreCase(sBeginTime)>=0 && sCurTime.compareToIgnoreCase(sEndTime)<=0;
        }
        return isNowTodo;
    }
    
    protected static String getRemindTimeValue(Context context, String sBeginTime, String sEndTime, boolean needAllday){
        Resources res = context.getResources();
        String sRemindTime = "";
        // For an all-day plan the label is shown only when needAllday is set, and "" otherwise.
        // Other plans show "begin - end", e.g. "09:00 - 10:00".
        if (isAllDayPlan(sBeginTime, sEndTime)){
            if(needAllday) sRemindTime = res.getString(R.string.g_label_allday);
        }else{
            sRemindTime = sBeginTime + " - " + sEndTime;
        }
        return sRemindTime;
    }
    
    protected static String getRemindAlertValue(Context context, boolean isAllDayPlan, int alertTime){
        Resources res = context.getResources();
        // The label and minute arrays are parallel: the index of alertTime in the minute array
        // selects the label. All-day plans use their own pair of arrays.
        int stringId = isAllDayPlan ? R.array.g_labels_alerttime_allday :  R.array.g_labels_alerttime;
        int intId = isAllDayPlan ? R.array.g_minute_alerttime_allday :  R.array.g_minute_alerttime;
        
        String[] alertLabels = res.getStringArray(stringId);
        int[] alertTimes = res.getIntArray(intId);
        int pos = findInt(alertTimes, alertTime);
        // An alert time not in the list falls back to the first label instead of failing.
        if (pos < 0) pos = 0;
        return alertLabels[pos];
    }
     
    protected static boolean planIsTodayTodo(int dateType, String dateValue){
        String sCurDate = getDate(0, "yyyyMMdd");
        // Sunday maps to 0, matching index 0 of the week mask.
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // A dated plan counts when its yyyyMMdd value is today or earlier, since fixed-width digit
        // strings compare like dates. Everyday plans always count. Weekly plans count when today's
        // mask position is '1'.
        return (dateType == LxyConfig.PLAN_DATETYPE_DATE && dateValue.compareToIgnoreCase(sCurDate)<=0) ||
                dateType == LxyConfig.PLAN_DATETYPE_EVERYDAY || (dateType==LxyConfig.PLAN_DATETYPE_WEEK && dateValue.charAt(weekDay)=='1');
    }
    
    protected static boolean planCanTodayTodo(int dateType, String dateValue){
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Unlike planIsTodayTodo, a dated plan counts whatever its date is.
        return dateType == LxyConfig.PLAN_DATETYPE_DATE || dateType == LxyConfig.PLAN_DATETYPE_EVERYDAY || (dateType==LxyConfig.PLAN_DATETYPE_WEEK && dateValue.charAt(weekDay)=='1');
    }
    
    protected static String getAlertTimeLabel(Resources res, String sBeginTime, String sEndTime, int alertTime){
        String sRet;
        // -1 means no alert, and minutes missing from the list also give "". Otherwise the label
        // gets a literal suffix appended unless it already contains it.
        if (alertTime == -1) {
            sRet = "";
        }else{
            boolean isAllDayPlan = LxyUtil.isAllDayPlan(sBeginTime, sEndTime);
            int stringId = isAllDayPlan ? R.array.g_labels_alerttime_allday :  R.array.g_labels_alerttime;
            int intId = isAllDayPlan ? R.array.g_minute_alerttime_allday :  R.array.g_minute_alerttime;
            String[] alertLabels = res.getStringArray(stringId);
            int[] alertTimes = res.getIntArray(intId);
            int pos = findInt(alertTimes, alertTime);
            if (pos < 0){
                sRet = "";
            }else{
                sRet = alertLabels[pos];
                if(!sRet.contains("提醒")) sRet += "提醒";
            }
        }
        return sRet;
    }
    
    protected static String getAlertTime(String sBeginTime, String sEndTime, int alertTime){
        String sRet;
        if (alertTime == -1) {
            sRet = "";
        }else{
            // 获取分
            int[] beginTimes = LxyUtil.getTimes(sBeginTime);
            // The begin time is turned into minutes since midnight. For example, 09:00 with
            // alertTime 30 gives 540 - 30 = 510, which is "08:30".
            int alertDayMins = beginTimes[0] * 60 + beginTimes[1];
            alertDayMins = alertDayMins - alertTime;
            // An alert before midnight falls on the day before: 00:05 less 10 gives 23:55.
            alertDayMins = (alertDayMins + 24 * 60) % (24 * 60);
            int hour = alertDayMins/60;
            int minute = alertDayMins%60;
            sRet = formatTime(hour, minute);
        }
        return sRet;
    }
    
    protected static String getCurWeekChecks(){
        String defWeekChecks="0000000", weekChecks = defWeekChecks;
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // String concatenation turns the int 1 into "1". On a Wednesday, DAY_OF_WEEK 4 gives index
        // 3 and "0001000".
        weekChecks = weekChecks.substring(0, weekDay) + 1 + weekChecks.substring(weekDay + 1);
        return weekChecks;
    }
    
    /**
     * 格式化时间格式
     * */
    protected static ContentValues formatServiceDataToMobile(ContentValues cv, long lMaxTime){
        // lMaxTime 0 means use the current time as the cap. The ContentValues passed in is changed
        // in place and returned.
        if (lMaxTime == 0){
            lMaxTime = System.currentTimeMillis();
        }
        String[] fields = {"createtime", "updatetime"};
        for(int i=0; i<fields.length; i++){
            String field = fields[i];
            if(cv.containsKey(field)){
                // Stored values are seconds and become milliseconds: 1332919363 becomes
                // 1332919363000. A zero, or a time past the cap, is replaced by the cap.
                long lTime = cv.getAsLong(field) * 1000;
                if(lTime==0 || lTime > lMaxTime) lTime = lMaxTime;
                cv.put(field, lTime);
            }
        }
        return cv;
    }
    
    protected static String getMobileExt(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        String sImei = tm.getDeviceId();
        String sNumber = tm.getLine1Number();
        String sModel = Build.MODEL; 
        String sOs = Build.VERSION.RELEASE;
        
        // Each present value gets a tag prefix. Missing values become "", which implode then
        // drops, so the result may be "model_…,os_…" without leading commas.
        sImei = sImei == null || sImei.isEmpty() ? "" : "imei_"+sImei;
        sNumber = sNumber == null || sNumber.isEmpty() ? "" : "number_"+sNumber;
        sModel = sModel == null || sModel.isEmpty() ? "" : "model_"+sModel;
        sOs = sOs == null || sOs.isEmpty() ? "" : "os_"+sOs;
        
        String[] params = {sImei, sNumber, sModel, sOs};
        return LxyUtil.implode(",", params);
    }
    
    /**
     * 获取手机的信息串
     * @param context
     * @param isRefresh
     * @return 
     */
    protected static String getMobileExtFromLocal(Context context, boolean isRefresh){
        // The device string is cached under "mobile_info" and rebuilt only when isRefresh is set
        // or nothing is stored yet.
        String sMobileExt = getLocalKeyValue(context, "mobile_info");
        if (isRefresh || sMobileExt.isEmpty()){
            sMobileExt = getMobileExt(context);
            setLocalKeyValue(context, "mobile_info", sMobileExt);
        }
        return sMobileExt;
    }
    
    protected static String getWeekWhereByDate(String sDate){
        String defWeekWhere="_______", sWeekWhere;
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");  
            Date date = simpleDateFormat.parse(sDate);
            // Date.getDay() counts from 0 for Sunday in local time, matching the mask index.
            // "20160420" is a Wednesday, giving "___1___".
            int weekDay = date.getDay();
            
            sWeekWhere = defWeekWhere;
            // '_' matches any single character in SQL LIKE, so this pattern selects 7-character
            // week masks with '1' at that day. If parsing fails, the mask is returned with no
            // position set.
            sWeekWhere = sWeekWhere.substring(0,weekDay)+"1"+sWeekWhere.substring(weekDay+1);
            return sWeekWhere;
        }catch(Exception e){}
        return defWeekWhere;
    }
    
    /**
     * 获取计划表查询语句
     * */
    protected static Map<String, Object> getPlanCondsByDate(String sDate) {
        Map<String, Object> map = new HashMap<String, Object>();
        int i = 0;

        String cond ;
        String[] args = new String[6];

        // Local midnight at the start of sDate plus 24 hours, i.e. the start of the following day.
        long dateEndTime = LxyUtil.getTimeByDate(sDate, "yyyyMMdd") + 24*3600*1000; 
        
        cond = " and ( ";
        // Placeholders are bound in order, so the six args must stay aligned with the six '?'
        // below. The first pair matches datetype "1" on this exact date.
        cond += " (a.datetype=? and a.datevalue=?) ";
        args[i++] = "1";
        args[i++] = sDate;
        cond += " or ";
        cond += " (a.createtime<? and (";
        cond += " (a.datetype=?) or (a.datetype=? and a.dateValue like ?) ";
        cond += " )) ";
        args[i++] = dateEndTime+"";
        args[i++] = "3";
        args[i++] = "4";
        // The second branch needs createtime before the day ends, and then datetype "3", or
        // datetype "4" with a week mask checked for that weekday.
        args[i++] = LxyUtil.getWeekWhereByDate(sDate);
        cond += " ) ";
        
        map.put("cond", cond);
        map.put("args", args);
        return map;
    }
    
    /**
     * 取得分数
     * @param doneNum 已做数
     * @param todoNum 未做数
     * @return 满分100
     */
    protected static int getScore(int doneNum, int todoNum){
        // Integer division already truncates, so the floor changes nothing. Two done and one to do
        // gives 200 / 3 = 66. The zero check also returns 0 when both counts are 0 instead of
        // dividing by zero.
        return doneNum == 0 ? 0 : (int) Math.floor( (doneNum*100)/(doneNum + todoNum) );
    }
    
    /**
     * 显示的字体颜色
     * @param score 分数，满分100，良60
     * @return 字体颜色
     */
    protected static int getScoreColor(int score){
        // 100 and above, 60 to 99, and below 60 each get their own color resource.
        return score>=100 ? R.color.done_perfect : score>=60 ? R.color.done_great : R.color.todo_num;
    }
}
