/*
 * Stand-in for the JPush Android client's JPushInterface, which no registry here serves: a small
 * working replacement with only the members that JGPush calls. There is no push server behind it;
 * the stopped flag and the push time are kept in the app's SharedPreferences, and alias and tag
 * requests are answered at once from their inputs and the network state.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS = "cn.jpush.android";
	private static final int CODE_OK = 0;
	private static final int CODE_NO_NETWORK = 6002;
	private static final int CODE_INVALID_ALIAS = 1;
	private static final int CODE_INVALID_TAG = 2;

	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
		log("setDebugMode " + debug);
	}

	/**
	 * Unlike the JPush client, whose init starts its push service, this stub only logs the call.
	 */
	public static void init(Context context) {
		log("init");
	}

	public static boolean isPushStopped(Context context) {
		boolean stopped = prefs(context).getBoolean("stopped", false);
		log("isPushStopped " + stopped);
		return stopped;
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
		log("stopPush");
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
		log("resumePush");
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		Set<String> days = new HashSet<String>();
		for (Integer day : weekDays)
			days.add(day.toString());
		prefs(context).edit().putStringSet("push_days", days).putInt("push_start", startHour)
				.putInt("push_end", endHour).apply();
		log("setPushTime " + weekDays + " " + startHour + "-" + endHour);
	}

	public static Set<String> filterValidTags(Set<String> tags) {
		Set<String> valid = validTags(tags);
		log("filterValidTags " + tags + ": " + valid);
		return valid;
	}

	private static Set<String> validTags(Set<String> tags) {
		Set<String> valid = new LinkedHashSet<String>();
		for (String tag : tags) {
			if (isValid(tag))
				valid.add(tag);
		}
		return valid;
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		answer(context, alias, null, callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		answer(context, null, tags, callback);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		answer(context, alias, tags, callback);
	}

	public static void onResume(Context context) {
		log("onResume " + context);
	}

	public static void onPause(Context context) {
		log("onPause " + context);
	}

	/**
	 * The JPush client sends alias and tag requests to its server and calls back later. This stub
	 * picks the code at once from the network state and name checks, and calls back before
	 * returning.
	 */
	private static void answer(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		int code = CODE_OK;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			code = CODE_NO_NETWORK;
		} else if (alias != null && !isValid(alias)) {
			code = CODE_INVALID_ALIAS;
		} else if (tags != null && !validTags(tags).equals(tags)) {
			code = CODE_INVALID_TAG;
		}
		log("alias " + alias + ", tags " + tags + ": " + code);
		callback.gotResult(code, alias, tags);
	}

	private static boolean isValid(String name) {
		return name != null && name.matches("[\\p{L}\\p{Nd}_]{1,40}");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void log(String msg) {
		if (debugMode)
			Log.d(TAG, msg);
	}
}
