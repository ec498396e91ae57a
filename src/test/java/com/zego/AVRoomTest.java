/*
 * Runs AVRoom against ShadowAVRoom, an in-process engine whose rooms are shared by every AVRoom
 * here, so several users can meet in one room. Each room from newRoom records its callbacks into
 * one shared events list as "id: method args", so a test can check the order of callbacks across
 * users. setUp makes user a's room, and joined reuses it. @After leaves every room so no member
 * carries over through the engine's static room map.
 */
package com.zego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AVRoomTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<AVRoom> rooms = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	/**
	 * What every room's OnAuxCallback returns; null until a test sets it.
	 */
	private AuxData aux;
	/**
	 * The last TextMsg passed to any room's callback.
	 */
	private TextMsg received;
	private AVRoom room;

	@Before
	public void setUp() {
		room = newRoom("a");
	}

	@After
	public void leaveAll() {
		rooms.forEach(AVRoom::LeaveRoom);
	}

	/** An initialised AVRoom whose callback records each call as "user: method args". */
	private AVRoom newRoom(String id) {
		AVRoom r = new AVRoom();
		rooms.add(r);
		r.SetCallback((AVRoomCallback) Proxy.newProxyInstance(AVRoomCallback.class.getClassLoader(),
				new Class<?>[] {AVRoomCallback.class}, (proxy, method, args) -> {
					String call = id + ": " + method.getName();
					for (Object arg : args == null ? new Object[0] : args) {
						call += " " + str(arg);
						if (arg instanceof TextMsg)
							received = (TextMsg) arg;
					}
					events.add(call);
					// Only OnAuxCallback needs a value; null serves every void method.
					return method.getName().equals("OnAuxCallback") ? aux : null;
				}));
		assertEquals(0, r.Init(1, new byte[] {2}, app));
		return r;
	}

	private static String str(Object o) {
		if (o instanceof RoomUser)
			return ((RoomUser) o).strID + "/" + ((RoomUser) o).strName;
		if (o instanceof TextMsg)
			return str(((TextMsg) o).SendUser) + " " + ((TextMsg) o).Msg;
		if (o instanceof Object[])
			return Arrays.stream((Object[]) o).map(AVRoomTest::str).collect(Collectors.toList()).toString();
		if (o instanceof byte[])
			return "pcm" + Arrays.toString(Arrays.copyOf((byte[]) o, 4));
		return String.valueOf(o);
	}

	private static RoomUser user(String id) {
		RoomUser u = new RoomUser();
		u.strID = id;
		u.strName = id.toUpperCase();
		return u;
	}

	private AVRoom joined(String id, int key) {
		// Id a always means setUp's room, so repeated joined("a", ...) calls re-enter with the
		// same AVRoom; any other id gets a fresh room each time.
		AVRoom r = id.equals("a") ? room : newRoom(id);
		assertTrue(r.GetInRoom(key, user(id)));
		return r;
	}

	/**
	 * Gives the ShadowAVRoom behind an AVRoom, whose package-private fields netType, mute,
	 * bluetooth and logPath the tests read directly.
	 */
	private static ShadowAVRoom engine(AVRoom r) {
		return Shadow.extract(r);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Robolectric delivers the broadcast on the main looper; idling it lets the receivers act
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void phone(String state) {
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	private static void bluetoothHeadset() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
	}

	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void initChecksTheContextReadsTheConfigLevelAndLeavesTheRoom() throws Exception {
		assertEquals(1, new AVRoom().Init(1, null, null));
		// External storage is mounted first so the config can be written there; the comment line
		// in it is expected to be skipped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File config = new File(Environment.getExternalStorageDirectory(), "avroom/config.txt");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "# levels\nLOGLEVEL=4\n".getBytes());
		// Init on a room that is in room 1 is expected to take it out, so the key reads 0
		// afterwards.
		joined("a", 1);
		assertEquals(0, room.Init(1, null, app));
		assertEquals(0, room.GetRoomKey());
		// With an empty path the log is expected at external storage, package folder,
		// zegolog1.txt, and the rejoin below must be written there.
		room.SetLogLevel(app, AVRoom.AVROOM_LOG_LEVEL_GRIEVOUS, "");
		joined("a", 1);
		File log = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/zegolog1.txt");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("join 1 as a"));
		AVRoom other = new AVRoom();
		// A value that is not a number must not make Init fail. The trailing space below is
		// expected to be trimmed, giving 4.
		Files.write(config.toPath(), "LOGLEVEL=x\n".getBytes());
		assertEquals(0, other.Init(1, null, app));
		Files.write(config.toPath(), "LOGLEVEL=4 \n".getBytes());
		assertEquals(0, other.Init(1, null, app));
		assertEquals(4, other.mNLogLevelFromConfig);
	}

	@Test
	public void getInRoomRegistersReceiversOnceAndRoutesAudio() {
		// Without Init the engine has no session, so entering fails.
		assertFalse(new AVRoom().GetInRoom(1, user("x")));
		// Both a wired and a Bluetooth headset are present at entry, so the speaker is expected
		// off and audio routed to Bluetooth.
		audio().setWiredHeadsetOn(true);
		bluetoothHeadset();
		joined("a", 2);
		// A second entry result is passed on to the app again but must not register the receivers
		// twice.
		room.OnGetInRoomResult(0, 2);
		assertEquals(2, shadowOf(app).getRegisteredReceivers().size());
		assertFalse(room.GetSpeakerState());
		assertTrue(engine(room).bluetooth);
		assertEquals(Arrays.asList("a: OnGetInResult 0 2", "a: OnRoomUserUpdateAll [a/A]", "a: OnGetInResult 0 2"), events);
	}

	@Test
	public void theNetworkTypeIsSampledAtEntry() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row gives the connection type, the mobile subtype and the netType AVRoom is
		// expected to pass the engine. LTE gives 5, HSPA 4, EDGE 3 and Wi-Fi 2. NR, Ethernet and,
		// below, no network at all give 32.
		int[][] cases = {{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 5},
				{ConnectivityManager.TYPE_WIFI, 0, 2}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, 4},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 3},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, 32}, {ConnectivityManager.TYPE_ETHERNET, 0, 32}};
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
			// Each pass re-enters room 3, so the type must be read at every entry, not once.
			joined("a", 3);
			assertEquals(c[2], engine(room).netType);
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		joined("a", 3);
		assertEquals(32, engine(room).netType);
	}

	@Test
	public void leaveRoomRemovesTheReceiversAndTheNextGetInInitsAgain() {
		joined("a", 4);
		room.LeaveRoom();
		assertEquals(0, room.GetRoomKey());
		assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
		// ShadowAVRoom ends its session on leave, so this entry succeeds only if AVRoom runs Init
		// again itself.
		assertTrue(room.GetInRoom(4, user("a")));
		assertEquals(4, room.GetRoomKey());
	}

	@Test
	public void roomKeyAndUsersComeFromTheRoom() {
		joined("a", 5);
		joined("b", 5);
		assertEquals(5, room.GetRoomKey());
		// Users come in join order, and user() names each one with its id in capitals.
		assertEquals("[a/A, b/B]", str(room.GetRoomUsers()));
	}

	@Test
	public void speakerMicMuteAndBluetoothAreKept() {
		joined("a", 6);
		room.EnableSpeaker(false);
		room.EnableMic(false);
		room.EnableMute(true);
		room.SetBluetoothOn(true);
		assertFalse(room.GetSpeakerState());
		assertFalse(room.GetMicState());
		// Mute and Bluetooth are read from the engine's fields, as no getter for them is used.
		assertTrue(engine(room).mute);
		assertTrue(engine(room).bluetooth);
	}

	@Test
	public void textMessagesReachTheOthersInTheRoom() {
		// b joins first so that a's message has someone to reach.
		joined("b", 7);
		joined("a", 7);
		events.clear();
		// Sent at 1_800_000_000_500 ms. ShadowAVRoom passes whole seconds, 1_800_000_000, so
		// SendTime reads 1_800_000_000_000 ms with the 500 ms dropped.
		SystemClock.setCurrentTimeMillis(1_800_000_000_500L);
		assertEquals(1, room.SendBroadcastTextMsg("hi"));
		// The result 1 is this engine's first sequence number; the receiver hears before the
		// sender gets its result.
		assertEquals(Arrays.asList("b: OnReceiveBroadcastTextMsg a/A hi", "a: OnSendBroadcastTextMsgResult 0 hi 1"), events);
		assertEquals(1_800_000_000_000L, received.SendTime.toMillis(false));
	}

	@Test
	public void usersHearOfOthersComingAndGoing() {
		joined("a", 8);
		AVRoom b = joined("b", 8);
		b.LeaveRoom();
		// b's entry gives b the full list and gives a an update with b as new; b leaving gives a
		// an update with b as left.
		assertEquals(Arrays.asList("a: OnGetInResult 0 8", "a: OnRoomUserUpdateAll [a/A]", "b: OnGetInResult 0 8",
				"b: OnRoomUserUpdateAll [a/A, b/B]", "a: OnRoomUsersUpdate [b/B] []", "a: OnRoomUsersUpdate [] [b/B]"), events);
	}

	@Test
	public void aPhoneCallPausesRunningAudioAndItsEndResumesIt() {
		joined("a", 9);
		room.PauseAudio();
		// GetAudioState reads ShadowAVRoom's state, where 1 is running and 2 paused.
		assertEquals(2, room.GetAudioState());
		room.ResumeAudio();
		assertEquals(1, room.GetAudioState());
		// Ringing pauses, and the return to idle, a missed call, resumes.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(2, room.GetAudioState());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, room.GetAudioState());
		// The outgoing-call broadcast carries only the number; the off-hook that follows is the
		// call itself.
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "123"));
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(2, room.GetAudioState());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, room.GetAudioState());
		// An answered call: ringing then off-hook keeps audio paused until idle.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(2, room.GetAudioState());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, room.GetAudioState());
	}

	@Test
	public void aPauseMadeByTheAppOutlastsACall() {
		joined("a", 10);
		room.PauseAudio();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		// The call's end must not undo a PauseAudio made before the call.
		assertEquals(2, room.GetAudioState());
	}

	@Test
	public void headsetAndBluetoothBroadcastsRouteTheAudio() {
		joined("a", 11);
		audio().setWiredHeadsetOn(true);
		// Plugging in a wired headset turns the speaker off; unplugging turns it back on, with
		// Bluetooth still off.
		broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
		assertFalse(room.GetSpeakerState());
		audio().setWiredHeadsetOn(false);
		broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
		assertTrue(room.GetSpeakerState());
		assertFalse(engine(room).bluetooth);
		audio().setWiredHeadsetOn(true);
		bluetoothHeadset();
		// Once a Bluetooth headset connects, audio is expected to go to Bluetooth and the speaker
		// state to read on, though the wired headset is still plugged in.
		broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
		assertTrue(engine(room).bluetooth);
		assertTrue(room.GetSpeakerState());
	}

	@Test
	public void reGetInRoomDisconnectAndKickOut() {
		AVRoom b = joined("b", 12);
		joined("a", 12);
		events.clear();
		// ReGetInRoom is expected to leave and re-enter the same room: a hears b go and come back,
		// and b, now last, gets the full list.
		b.ReGetInRoom();
		assertEquals(12, b.GetRoomKey());
		room.OnDisconnected(3);
		engine(room).LeaveRoomN(); // the engine drops a kicked-out user, then tells AVRoom
		room.OnKickOut(4, "twice");
		assertTrue(room.GetInRoom(12, user("a")));
		// Only the first seven events are checked, since the entry just above adds more.
		assertEquals(Arrays.asList("a: OnRoomUsersUpdate [] [b/B]", "b: OnGetInResult 0 12", "b: OnRoomUserUpdateAll [a/A, b/B]",
				"a: OnRoomUsersUpdate [b/B] []", "a: OnDisconnected 3", "b: OnRoomUsersUpdate [] [a/A]", "a: OnKickOut 4 twice"),
				events.subList(0, 7));
	}

	@Test
	public void talkingEventsReachTheApp() {
		room.OnSelfBeginTalking();
		room.OnSelfKeepTalking();
		room.OnSelfEndTalking();
		// The engine reports other users by id and name, and the app is expected to get them as
		// one RoomUser.
		room.OnOthersBeginTalking("b", "B");
		room.OnOthersKeepTalking("b", "B");
		room.OnOthersEndTalking("b", "B");
		assertEquals(Arrays.asList("a: OnSelfBeginTalking", "a: OnSelfKeepTalking", "a: OnSelfEndTalking",
				"a: OnOthersBeginTalking b/B", "a: OnOthersKeepTalking b/B", "a: OnOthersEndTalking b/B"), events);
	}

	@Test
	public void auxInputIsPulledAndScaledByItsVolume() {
		assertNull(new AVRoom().OnAuxCallback(640));
		aux = new AuxData();
		// Two stereo frames of little-endian 16-bit samples: left 1000 (0x03e8), right -1000
		// (0xfc18), then silence.
		aux.DataBuf = new byte[] {(byte) 0xe8, 0x03, 0, 0, 0x18, (byte) 0xfc, 0, 0};
		aux.DataLen = 8;
		aux.SampleRate = 32000;
		aux.Channels = 2;
		joined("a", 13);
		room.EnableAux(true);
		room.SetAuxVolume(50);
		room.EnableRecorder(true);
		events.clear();
		// Frames start 20 ms after the recorder is enabled, so exactly one arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// ShadowAVRoom maps output sample i to source frame i*32000/16000 = 2i and takes the left
		// channel. So sample 0 is 1000, halved by volume 50 to 500, bytes f4 01 (-12, 1). Sample 1
		// would start at byte 8, past DataLen 8, so the rest stays silent. 640 bytes is 20 ms of
		// 16 kHz mono 16-bit audio.
		assertEquals(Arrays.asList("a: OnAuxCallback 640", "a: OnRecorderCallback pcm[-12, 1, 0, 0] 640 16000 1 16"), events);
	}

	@Test
	public void theRecorderGetsAFrameEvery20msWhileAudioRuns() {
		joined("a", 14);
		room.EnableRecorder(true);
		events.clear();
		// Two silent frames arrive in 40 ms, since no aux data is set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		// A paused room gets no frames, so the second 40 ms adds nothing.
		room.PauseAudio();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertEquals(Arrays.asList("a: OnRecorderCallback pcm[0, 0, 0, 0] 640 16000 1 16",
				"a: OnRecorderCallback pcm[0, 0, 0, 0] 640 16000 1 16"), events);
	}

	@Test
	public void aTestServerKeepsItsRoomsApart() {
		AVRoom b = joined("b", 15);
		// With the test server on, room 15 there is kept apart from the room 15 where b is.
		room.SetTestServer("127.0.0.1", 8000, true);
		joined("a", 15);
		assertEquals("[a/A]", str(room.GetRoomUsers()));
		room.SetTestServer("127.0.0.1", 8000, false);
		// With the test server off again, a is expected back in b's room, listed after b.
		joined("a", 15);
		assertEquals("[b/B, a/A]", str(b.GetRoomUsers()));
	}

	@Test
	public void setLogLevelPicksAndRotatesThePackagesLogFiles() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		// An empty package name is expected to make SetLogLevel use a folder named zegosdk.
		Context noName = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "";
			}
		};
		File[] logs = new File[4];
		for (int i = 1; i <= 3; i++)
			logs[i] = new File(dir, "zegosdk/zegolog" + i + ".txt");
		String[] used = new String[5];
		room.SetLogLevel(noName, AVRoom.AVROOM_LOG_LEVEL_DEBUG, dir.getPath());
		used[0] = engine(room).logPath;
		logs[3].createNewFile();
		// full() makes a file 3 MiB long, which the test treats as full.
		full(logs[1]);
		room.SetLogLevel(noName, AVRoom.AVROOM_LOG_LEVEL_DEBUG, dir.getPath());
		used[1] = engine(room).logPath;
		assertFalse(logs[3].exists());
		full(logs[2]);
		room.SetLogLevel(noName, AVRoom.AVROOM_LOG_LEVEL_DEBUG, dir.getPath());
		used[2] = engine(room).logPath;
		room.SetLogLevel(noName, AVRoom.AVROOM_LOG_LEVEL_DEBUG, dir.getPath());
		used[3] = engine(room).logPath;
		full(logs[3]);
		room.SetLogLevel(noName, AVRoom.AVROOM_LOG_LEVEL_DEBUG, dir.getPath());
		used[4] = engine(room).logPath;
		String one = logs[1].getPath(), two = logs[2].getPath(), three = logs[3].getPath();
		// Expected picks: 1 when no file exists; 2 once 1 is full, removing 3; 3 once 2 is full
		// too; 3 again while it is not full; then 1, emptied, once all three are full, removing 2.
		assertEquals(Arrays.asList(one, two, three, three, one), Arrays.asList(used));
		assertEquals(0, logs[1].length());
		assertFalse(logs[2].exists());
		assertTrue(logs[3].exists());
		room.SetLogLevel(app, AVRoom.AVROOM_LOG_LEVEL_DEBUG, dir.getPath());
		// With a real package name the folder is named after the package.
		assertEquals(new File(dir, app.getPackageName() + "/zegolog1.txt").getPath(), engine(room).logPath);
	}

	private static void full(File file) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			f.setLength(3 * 1024 * 1024);
		}
	}
}
