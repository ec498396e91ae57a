/*
 * Acts as the host once under Robolectric and prints what happens. It sets JGPush's push options,
 * puts two AVRoom users into room 42, sends a text from one to the other and has both leave. Each
 * return value is printed, and a proxy callback per user prints every callback with its arguments.
 */
import android.app.Application;

import com.lorvilor.pushPlugin.JGPush;
import com.zego.AVRoom;
import com.zego.AVRoomCallback;
import com.zego.RoomUser;
import com.zego.TextMsg;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * An example, not a test: it does the host's part (the game's Java side) under Robolectric and
 * prints each result and callback. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		// Sends Android log lines to standard output, so JPushInterface's debug lines and JGPush's
		// own results show up beside the prints.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();

		JGPush.init(app);
		JGPush.setName("player_1");
		// The duplicate red should collapse into one tag, and "not valid!" below should be
		// filtered out, as JGPushTest checks.
		JGPush.setGroups("red", "blue", "red");
		JGPush.setAliasAndTags("player_1", new HashSet<>(Arrays.asList("vip", "not valid!")));
		JGPush.setPushTime(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), 9, 21);
		JGPush.stopPush();
		JGPush.runPush();
		JGPush.onResume(app);
		JGPush.onPause(app);

		AVRoom alice = new AVRoom();
		System.out.println("alice Init: " + alice.Init(1, new byte[] {1}, app));
		// The callback is set before GetInRoom so the join's own callbacks are printed too.
		alice.SetCallback(printer("alice"));
		System.out.println("alice GetInRoom: " + alice.GetInRoom(42, user("alice")));
		AVRoom bob = new AVRoom();
		System.out.println("bob Init: " + bob.Init(1, new byte[] {1}, app));
		bob.SetCallback(printer("bob"));
		System.out.println("bob GetInRoom: " + bob.GetInRoom(42, user("bob")));
		System.out.println("alice SendBroadcastTextMsg: " + alice.SendBroadcastTextMsg("hello bob"));
		System.out.println("alice GetRoomUsers: " + str(alice.GetRoomUsers()));
		// Bob leaves first so alice's printer shows him going; after her own leave the key is
		// expected to read 0.
		bob.LeaveRoom();
		alice.LeaveRoom();
		System.out.println("alice GetRoomKey after LeaveRoom: " + alice.GetRoomKey());
	}

	private static RoomUser user(String name) {
		RoomUser user = new RoomUser();
		user.strID = name + "_id";
		user.strName = name;
		return user;
	}

	/** A callback that prints each call it gets. */
	private static AVRoomCallback printer(String who) {
		// Every method returns null, so OnAuxCallback gives the engine no aux data. Methods
		// without parameters receive null args, which is why the empty array is used.
		return (AVRoomCallback) Proxy.newProxyInstance(AVRoomCallback.class.getClassLoader(),
				new Class<?>[] {AVRoomCallback.class}, (proxy, method, args) -> {
					StringBuilder line = new StringBuilder(who + " callback " + method.getName() + ":");
					for (Object arg : args == null ? new Object[0] : args)
						line.append(' ').append(str(arg));
					System.out.println(line);
					return null;
				});
	}

	private static String str(Object o) {
		if (o instanceof RoomUser)
			return ((RoomUser) o).strName;
		if (o instanceof TextMsg)
			return "\"" + ((TextMsg) o).Msg + "\" from " + str(((TextMsg) o).SendUser);
		// A byte[] from OnRecorderCallback is not an Object[], so it prints as its default
		// identity string.
		if (o instanceof Object[])
			return Arrays.toString(Arrays.stream((Object[]) o).map(Example::str).toArray());
		return String.valueOf(o);
	}
}
