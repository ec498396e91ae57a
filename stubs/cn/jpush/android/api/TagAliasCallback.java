/*
 * Stand-in for the JPush Android client's TagAliasCallback, which no registry here serves:
 * the answer to an alias or tag request.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
