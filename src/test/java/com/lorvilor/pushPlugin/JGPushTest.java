/*
 * Checks JGPush against a JPushInterface that keeps its stopped flag and push time in
 * SharedPreferences and answers alias and tag requests at once. Each test reads that preferences
 * file and the Robolectric log. JGPush's results appear under JGPush.TAG. The push interface's
 * calls appear under "JPushInterface" and are written only in debug mode, which init is expected
 * to turn on.
 */
package com.lorvilor.pushPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JGPushTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		JGPush.init(app);
		// The lines from setUp's own init are cleared, so each test sees only the lines it causes.
		ShadowLog.clear();
	}

	private SharedPreferences prefs() {
		// The same preferences file JPushInterface keeps its state in.
		return app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
	}

	/** The lines logged under a tag, as "level message". */
	private static List<String> logs(String tag) {
		// type is the log priority as a number, so a debug line reads like "3 init".
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.type + " " + l.msg).collect(Collectors.toList());
	}

	@Test
	public void initTurnsOnDebugLoggingAndResumesAStoppedPush() {
		JGPush.stopPush();
		// init after stopPush is expected to resume the push.
		JGPush.init(app);
		assertFalse(prefs().getBoolean("stopped", true));
		assertTrue(logs("JPushInterface").containsAll(Arrays.asList(Log.DEBUG + " init", Log.DEBUG + " resumePush")));
	}

	@Test
	public void stopPushStopsAndRunPushResumesOnlyWhenStopped() {
		JGPush.runPush();
		// When push is not stopped, runPush only asks; no resumePush line follows.
		assertEquals(Arrays.asList(Log.DEBUG + " isPushStopped false"), logs("JPushInterface"));
		JGPush.stopPush();
		assertTrue(prefs().getBoolean("stopped", false));
		JGPush.runPush();
		assertFalse(prefs().getBoolean("stopped", true));
	}

	@Test
	public void setPushTimeKeepsTheDaysAndHours() {
		JGPush.setPushTime(new HashSet<>(Arrays.asList(1, 5)), 8, 22);
		// The days are stored as strings.
		assertEquals(new HashSet<>(Arrays.asList("1", "5")), prefs().getStringSet("push_days", null));
		assertEquals(8, prefs().getInt("push_start", -1));
		assertEquals(22, prefs().getInt("push_end", -1));
	}

	@Test
	public void theCallbackLogsSuccessNoNetworkAndFailure() {
		JGPush.setName("player_1");
		// The invalid name should get a nonzero error code. Then, with no active network, the
		// answer is the no-network code, which JGPush is expected to log as "No network" at info
		// level.
		JGPush.setName("not valid!");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		JGPush.setName("player_1");
		List<String> logs = logs(JGPush.TAG);
		assertEquals(3, logs.size());
		assertEquals(Log.INFO + " Set tag and alias success", logs.get(0));
		assertTrue(logs.get(1).matches(Log.ERROR + " Failed with errorCode = [1-9][0-9]*"));
		assertEquals(Log.INFO + " No network", logs.get(2));
	}

	@Test
	public void setGroupsCollapsesDuplicateTags() {
		JGPush.setGroups("red", "blue", "red");
		// A set's order is not fixed, so either order is accepted; the trailing 0 is the success
		// code.
		assertTrue(logs("JPushInterface").get(0).matches(".*tags \\[(red, blue|blue, red)\\]: 0"));
	}

	@Test
	public void setAliasAndTagsFiltersInvalidTagsFirst() {
		JGPush.setAliasAndTags("player_1", new HashSet<>(Arrays.asList("ok_tag", "bad tag", "")));
		// The first logged line is the filterValidTags call. The request itself comes second and
		// carries only ok_tag, since "bad tag" has a space and "" is empty. So it succeeds and
		// JGPush logs one success line.
		assertEquals(Log.DEBUG + " alias player_1, tags [ok_tag]: 0", logs("JPushInterface").get(1));
		assertEquals(Arrays.asList(Log.INFO + " Set tag and alias success"), logs(JGPush.TAG));
	}

	@Test
	public void onResumeAndOnPauseReportTheLifecycle() {
		JGPush.onResume(app);
		JGPush.onPause(app);
		// Each call logs the Context it was given, through its toString.
		assertEquals(Arrays.asList(Log.DEBUG + " onResume " + app, Log.DEBUG + " onPause " + app), logs("JPushInterface"));
	}
}
