package com.tordalor.plan;

/**
 * 配置文件
 */
public class LxyConfig {

    // 是否测试状态
    public static final boolean istest = false;                        

    // 用户编号
	public static String curUid = "0";
	
    // 是否同步状态
	public static boolean isSyncing = false;
	
	// 最近一次更新计划表的时间
	public static long lastUpdatePlanTime = 0;
	
	// 最近一次更新备注表的时间
	public static long lastUpdateNoteTime = 0;
	
    // 数据表名称
    public static final String planTableName = "plan_info";
    public static final String todoTableName = "todo_info";
    public static final String noteTableName = "note_info";
    
    // 数据状态常量
    public static final int DATA_STATUS_OK      = 1;    // 正常    1
    /**
     * data_status appears in every sync and download column list, so a row's OK (1) or DEL (2)
     * value is sent and received with the row.
     */
    public static final int DATA_STATUS_DEL     = 2;    // 删除    2
    
    // 默认开始和结束时间
    public static final String DEF_BEGIN_TIME 	= "00:00";
    /**
     * The default range covers the whole day in HH:mm form, from "00:00" through "23:59".
     */
    public static final String DEF_END_TIME 	= "23:59";
    
    // 用户自定义设置
    public static final String LOCAL_PLANLIST_DATETYPE          = "plan_list_datetype";         // 计划表列表的展开方式
    public static final String LOCAL_MOBILE_KEY                 = "mobile_key";                 // 激活码
    public static final String LOCAL_MOBILE_INFO                = "mobile_info";                // 手机信息 
    /**
     * Every key starting with this prefix is sent as a cookie by TordalorHttpPost, so no other
     * setting may use it.
     */
    public static final String LOCAL_COOKIE_PREFIX              = "cookie_";                    // cookie
    public static final String LOCAL_LAST_SYNCTIME              = "last_synctime";              // 同步时间
    public static final String LOCAL_LAST_SYNCTIME_LOCAL        = "last_synctime_local";        // 同步时间
    /**
     * LxyStat keeps its JSON map from event code to count under this key.
     */
    public static final String LOCAL_KEY_STAT_INFO              = "stat_info";                  // 用户行为记录    
    public static final String LOCAL_LAST_STAT_TIME             = "last_stat_time";             // 统计时间
    public static final String LOCAL_BOTTOM_CUR_TAG             = "bottom_cur_tag";             // 底部栏当前标签
    
    // 待办的状态
    public static final int TODO_STATUS_ALL                 = 0;
    public static final int TODO_STATUS_DONE                = 1;
    public static final int TODO_STATUS_TODO                = 2;

    // 待办的默认状态
    public static int todayTodoStatusDef = TODO_STATUS_TODO;
    
    // 待办的当前状态
    public static int todayTodoStatus = todayTodoStatusDef;

    // 是否当前时间
    public static boolean todayIsNow = false;
    
    // 当前选择的日期
    public static String todaySelDate = "";    
    
    // 计划类别
    public static final int PLAN_DATETYPE_DONE             = -1;    // 已完成
    /**
     * DONE is -1, outside the 1 to 6 range of the other plan types.
     */
    public static final int PLAN_DATETYPE_DATE             = 1;    	// 每日计划
    public static final int PLAN_DATETYPE_ONEDAY           = 2;    	// 仅本日提醒
    public static final int PLAN_DATETYPE_EVERYDAY  	   = 3;     // 每日提醒
    public static final int PLAN_DATETYPE_WEEK             = 4;     // 每周提醒
    public static final int PLAN_DATETYPE_MONTH         	= 5;     // 每月提醒
    public static final int PLAN_DATETYPE_YEAR             = 6;     // 每年提醒

    // 计划表列表参与同步的列
    public static final String[] planTableSyncColumns = 
    	{ "_id", "gid", "title", "datetype", "datevalue", "begintime", "endtime", "alerttime", "createtime", "updatetime", "data_status"};

    // 代办列表参与同步的列
    public static final String[] todoTableSyncColumns = 
        { "a.planid", "b.gid", "a.date", "a.status", "a.updatetime", "a.data_status"};

    // 备注列表参与同步的列
    public static final String[] noteTableSyncColumns = 
    	{ "a._id", "a.gid", "b._id", "b.gid", "a.content", "a.createtime", "a.updatetime", "a.data_status", "a.istop"};
    
    
    // 计划表列表参与下载的列
    public static final String[] planTableDownloadColumns = 
    	{ "gid", "title", "datetype", "datevalue", "begintime", "endtime", "alerttime", "createtime", "updatetime", "data_status"};

    // 代办列表参与下载的列
    public static final String[] todoTableDownloadColumns = 
        { "planid", "date", "status", "updatetime", "data_status"};

    // 备注列表参与下载的列
    public static final String[] noteTableDownloadColumns = 
    	{"gid", "planid", "content", "createtime", "updatetime", "data_status", "istop"};
	
    
    // 语音识别appid
    public static final String KDXF_APPID = "YOUR_KDXF_APPID";
    	
    // 服务器地址，可由系统属性plan.server替换
    public static final String serverUrl = System.getProperty("plan.server", "https://api.server.example");

    /**
     * All endpoints are on the one host of serverUrl.
     */
    public static final String syncAllUrl  			= serverUrl + "/msync/all";  			// 同步链接
    /**
     * Each URL is joined when the class loads, so the plan.server property is read once; setting
     * it later does not change these strings.
     */
    public static final String statUrl  			= serverUrl + "/mstat/upload"; 			// 统计链接
    public static final String loginUrl  			= serverUrl + "/muser/login";  			// 登录链接
    public static final String logoutUrl  			= serverUrl + "/muser/logout";  			// 注销链接
    public static final String registerUrl  		= serverUrl + "/muser/register"; 		// 注册链接
    public static final String findpwdUrl  			= serverUrl + "/muser/findpwd"; 			// 找回密码链接
    public static final String chgnameUrl  			= serverUrl + "/muser/chgname"; 			// 修改用户姓名链接
    public static final String chgpwdUrl  			= serverUrl + "/muser/chgpwd"; 			// 修改密码链接
}
