/*
 * Sends one form-encoded POST on a background thread and reports the outcome to the owning
 * BaseActivity, tagged with the action code given at construction. start checks connectivity
 * first. The worker then adds an "act" field and the caller's parameters, attaches cookies saved
 * under LOCAL_COOKIE_PREFIX, and saves any cookies the server sets. It hands the trimmed body or a
 * failure to mHandler, which calls netSuccess or netFailed on the handler's thread.
 */
package com.tordalor.plan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class TordalorHttpPost {
    private BaseActivity mActivity;
    private int mAction;
    
    private static final int MSG_SUCCESS 		= 0;
    private static final int MSG_FAILURE 		= 1;
    
    private String mUrl;
    private Map<String, String> mReqParams;
    private Thread mThread;
    
    public TordalorHttpPost(BaseActivity activity, int action, String url, Map<String, String> reqParams) {
    	this.mActivity   = activity;
    	this.mAction	 = action;
    	this.mUrl  		 = url;
    	this.mReqParams  = reqParams;    	 
    }
	
    /**
     * 启动线程发送请求
     */
    public void start() {
    	
    	// 检测网络连接
		if (!LxyUtil.isNetworkAvailable(mActivity)) {
            // Without a network the failure is reported at once on the calling thread with
            // g_tip_nonet, and no thread is started.
            mActivity.netFailed(mAction, mActivity.getResources().getString(R.string.g_tip_nonet));
			return;
		}
		
		// Each call starts a new thread, so calling start twice sends the request twice.
		mThread = new Thread(runnable);
    	mThread.start();
    }
	
	
    /**
     * Created with the object, so it binds to the Looper of the thread that builds this instance,
     * the UI thread when built in a click listener; building it on a thread without a Looper
     * throws.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    mActivity.netSuccess(mAction, (String) msg.obj);
                    break;
                case MSG_FAILURE:
                	mActivity.netFailed(mAction, "");
                    break;
            }
        }
    };    
	
    
	/**
	 * 线程，发送请求
	 */
    Runnable runnable = new Runnable() {
        public void run() {
            // Prepares a looper so the worker thread has one if code running on it needs a
            // Handler; it is quit before loop() at the end, so the thread ends after the request.
            Looper.prepare();
            
            try {
		        // Set up the post
		        HttpPost request = new HttpPost(mUrl);
				request.setHeader("Range", "bytes=");
				
		        List <NameValuePair> params = new ArrayList <NameValuePair>();
		        // "act" goes first; a caller key named "act" adds a second pair rather than
		        // replacing it.
		        params.add(new BasicNameValuePair("act", "1"));
		        
		        // 参数数组
		        Iterator<String> iter = mReqParams.keySet().iterator();
		        while(iter.hasNext()){
		            String sKey = iter.next();
		            String sVal = mReqParams.get(sKey);
		            params.add(new BasicNameValuePair(sKey, sVal));
		        }
		        
		        request.setEntity(new UrlEncodedFormEntity(params, "utf8"));
		        
		        // 设置Cookie
				String sCookie = "";
				Map<String, ?> oCookies = LxyUtil.getLocalValuesByPrefix(mActivity, LxyConfig.LOCAL_COOKIE_PREFIX);
				for (Map.Entry<String, ?> entry : oCookies.entrySet()) {
					String sKey = entry.getKey();
					String sVal = entry.getValue().toString();
					// Stored cookies with empty values are left out; cookie_sid holding "abc" adds
					// "sid=abc;". The header is still set, to "", when no cookie remains.
					if (!sVal.isEmpty()) {
						sKey = sKey.substring(LxyConfig.LOCAL_COOKIE_PREFIX.length());
						sCookie += sKey + "=" + sVal + ";";
					}
				}
				request.setHeader("Cookie", sCookie);
	
		        DefaultHttpClient httpClient = new DefaultHttpClient();
		        // Ten seconds each for connecting and for waiting on data; a timeout throws into
		        // the catch below.
		        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				
		        // Execute HTTP Post Request
		        HttpResponse response = httpClient.execute(request);
		        
		    	// 错误处理
		    	if(response.getStatusLine().getStatusCode() >= 400){
	                // Every error status, 404 or 500 alike, is a failure, reported through mHandler.
	                httpClient.getConnectionManager().shutdown();
	                mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
					return;
		    	}
		    	
		    	// 记录cookie
	            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
	            // A new client starts with an empty cookie store, so only cookies the server set
	            // in this exchange are saved, overwriting stored values of the same name.
	            for(int i=0; i<cookies.size(); i++){
	            	String cookieKey = cookies.get(i).getName();
	            	String cookieVal = cookies.get(i).getValue();
	            	LxyUtil.setLocalKeyValue(mActivity, LxyConfig.LOCAL_COOKIE_PREFIX + cookieKey, cookieVal);
	            }
	    
				// Any status below 400 reaches here and counts as success.
				String sVal = EntityUtils.toString(response.getEntity()).trim();
				httpClient.getConnectionManager().shutdown();
			    mHandler.obtainMessage(MSG_SUCCESS, sVal).sendToTarget();
		    } catch (Exception e) {
		        e.printStackTrace();
		        // Through mHandler as well; netFailed shows g_tip_neterror for the empty message.
		        mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
		    }
            Looper.myLooper().quit();
            Looper.loop();
        }
    };

}
