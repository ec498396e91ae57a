/*
 * Wraps the JPush SDK in static methods that share one stored Context, so init must run first:
 * runPush, stopPush, setPushTime, setName, setGroups and setAliasAndTags all pass that stored
 * Context, while onResume and onPause take their own. Alias and tag calls report through one
 * shared callback that only logs the result.
 */
package com.lorvilor.pushPlugin;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class JGPush {
	public static final String TAG ="JGPush";
	private static Context _context = null;
	/**
	 * Shared by setName, setGroups and setAliasAndTags. Code 0 and 6002 are logged at info level,
	 * and any other code is logged at error level with its value.
	 */
	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        String logs ;
        switch (code) {
        case 0:
            logs = "Set tag and alias success";
            Log.i(TAG, logs);
            break;

        case 6002:
            logs = "No network";
            Log.i(TAG, logs);
            break;

        default:
            logs = "Failed with errorCode = " + code;
            Log.e(TAG, logs);
        }
    }
};
	public static void init(Context cxt)
	{
		_context = cxt;
		 JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
	     JPushInterface.init(cxt);     		// 初始化 JPush		
         // When push is stopped, it is resumed here, the same check that runPush makes.
         boolean isStop = JPushInterface.isPushStopped(cxt);//判断是否已停止状态
         if(isStop)
         {
             JPushInterface.resumePush(_context);
         }
	}
	public static void runPush()
	{
		boolean isStop = JPushInterface.isPushStopped(_context);//判断是否已停止状态
        if(isStop)
        {
            JPushInterface.resumePush(_context);
        }
	}
	public static void stopPush()
	{
		JPushInterface.stopPush(_context);
	}
	public static void setPushTime(Set<Integer> days, int startTime, int endTime)
	{
		// 推送消息起止时间设置
		JPushInterface.setPushTime(_context, days, startTime, endTime);
	}
	public static void setName(String name)
	{
		//设置用户名
		JPushInterface.setAlias(_context, name, mAliasCallback);
	}
	public static void setGroups(String g1, String g2, String g3)
	{
		// A HashSet drops duplicates, so passing the same group twice sends fewer than three tags.
		Set<String> set = new HashSet<String>();
		set.add(g1);
		set.add(g2);
		set.add(g3);
		JPushInterface.setTags(_context, set, mAliasCallback);
	}
	public static void setAliasAndTags(String name, Set<String> groups)
	{
		 // Set tag and alias
		 Set<String> tags =JPushInterface.filterValidTags(groups);
		 JPushInterface.setAliasAndTags(_context,name,tags,mAliasCallback);
	}	
	public static void	onResume(Context cxt)
	{
		JPushInterface.onResume(cxt);
	}
	public static void onPause(Context cxt)
	{
		JPushInterface.onPause(cxt);
	}
	
}
