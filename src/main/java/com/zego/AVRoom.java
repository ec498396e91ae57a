package com.zego;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/*
@page AVRoom
@brief room control module
*/

public class AVRoom {
	static { 
		// All native methods below resolve against these libraries, loaded once when the class is
		// initialised; a missing library fails class loading with UnsatisfiedLinkError.
		System.loadLibrary("ae35");
		System.loadLibrary("zegosdk");
		System.loadLibrary("zegoapp");
	}
	
	public static final int AVROOM_LOG_LEVEL_GRIEVOUS = 0; //grievous
	public static final int AVROOM_LOG_LEVEL_ERROR = 1; //errors
	public static final int AVROOM_LOG_LEVEL_WARNING = 2; //warnings
	public static final int AVROOM_LOG_LEVEL_GENERIC = 3; //generic log
	public static final int AVROOM_LOG_LEVEL_DEBUG = 4; //Debug
	
	/**
	 * nCode is the value passed to GetInRoomN as the network type.
	 */
	public enum NetType {
		NETTYPE_LINE(1),
		NETTYPE_WIFI(2),  
		NETTYPE_2G(3), //2G
		NETTYPE_3G(4),  //3G
		NETTYPE_4G(5),  //4G
		NETTYPE_UNKNOWN(32);
		
		int nCode = 0;

		NetType(int _nCode) {
			this.nCode = _nCode;
		}
	};
	
	int mNAppId = 0;
	byte[] mSzAppSignature = null;
	Context mContext; // Context
	boolean mbNeedInitBeforeGetin = false;
	boolean mbPhoneComingPause = false;
	boolean mbPhoneCallHasReg = false;
	private boolean mbHeadsetHasReg = false;
	
	//Log config
	private final String s_strLogLevelKey = "LOGLEVEL";
	/**
	 * 100 means no level was read from the config file; any other value overrides the level passed
	 * to SetLogLevel.
	 */
	int mNLogLevelFromConfig = 100;
	/**
	 * 3 MiB, i.e. 3,145,728 bytes, is the size a log file may reach before rotation moves on.
	 */
	final long lLogFileMax = 1024 * 1024 * 3;
	
	// callback receiver
	private AVRoomCallback mAVRoomCallback = null;
	
	/**
	    @brief initialize with the app id and signature
	    @see  GetInRoom SetLogLevel
	    @note call before GetInRoom
	    @param nAppId app id
	    @param szAppSignature
	    @param ctx Context
	    @return int
	*/
	@SuppressLint({"HandlerLeak", "NewApi"})
	public int Init(int nAppId, byte[] szAppSignature, Context ctx) {
		// A null context returns 1 and leaves all stored state untouched.
		if (ctx == null)
			return 1;

		mNAppId = nAppId;
		mSzAppSignature = szAppSignature;
		mContext = ctx;
		
	    //config
	    String strLogLevel = GetConfig(ctx, s_strLogLevelKey);
	    // An empty value means there is no config file or no such key. A non-numeric value is
	    // skipped, so the default level stays. The field is set before SetLogLevel so that the
	    // config level wins there.
	    if (!strLogLevel.isEmpty()) {
	    	try {
	    		mNLogLevelFromConfig = Integer.parseInt(strLogLevel.trim());
	    		SetLogLevel(ctx, mNLogLevelFromConfig, "");
	    	} catch (NumberFormatException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
		// Any current room is left before the native layer is initialised again.
		if (GetRoomKeyN() != 0) {
			LeaveRoom();
		}
		
		// LeaveRoom above may have set this flag. InitN runs now, so GetInRoom need not repeat it.
		mbNeedInitBeforeGetin = false;
		
		return InitN(nAppId, szAppSignature, ctx);
	}
	
	/**
	    @brief GetIn.
	    @note callback OnGetInRoomResult
	    @param nRoomKey key for room
	    @param roomUser RoomUser.
	*/
	@SuppressLint("NewApi")
	public boolean GetInRoom(int nRoomKey, RoomUser roomUser) {
		// Returns false until Init has stored a context.
		if (mContext == null)
			return false;
		
		if (GetRoomKeyN() != 0) {
			LeaveRoom();
		}
		
		// Set by LeaveRoom and OnKickOut. The native layer is re-initialised with the id and
		// signature stored by Init. This check must follow LeaveRoom, because LeaveRoom sets the
		// flag.
		if (mbNeedInitBeforeGetin) {
			InitN(mNAppId, mSzAppSignature, mContext);
		}
		
		// The native call gets empty strings instead of nulls. The caller's RoomUser is modified
		// in place and must itself be non-null.
		if (roomUser.strID == null) roomUser.strID = "";
		if (roomUser.strName == null) roomUser.strName = "";
		
		// The network type is sampled once, at entry.
		return GetInRoomN(nRoomKey, roomUser.strID, roomUser.strName, GetNetType().nCode);
	}
	
	public void LeaveRoom() {
		// Does nothing when no room is joined (key 0), so receivers are only removed while in a
		// room.
		if (GetRoomKeyN() != 0) {
			mbNeedInitBeforeGetin = true;
			
			//Unregist the broadcast receiver
			if( mPhonecallReceiver != null && mContext != null && mbPhoneCallHasReg) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. It is caught here so the flag below is still cleared.
				try {
					mContext.unregisterReceiver(mPhonecallReceiver);
				}catch (IllegalArgumentException e) {
					
				}
				mbPhoneCallHasReg = false;
			}
			if( headsetPlugReceiver != null && mContext != null && mbHeadsetHasReg) {
				try {
					mContext.unregisterReceiver(headsetPlugReceiver);
				}catch (IllegalArgumentException e) {
					
				}
				mbHeadsetHasReg = false;
			}
			
			// The native leave runs after both receivers are removed.
			LeaveRoomN();
		}
	}
	
	/**
	    @brief roomUsers.
	*/
	public RoomUser[] GetRoomUsers() {
		return GetRoomUsersN();
	}

	/**
	    @brief RoomKey.
	*/
	public int GetRoomKey() {
		return GetRoomKeyN();
	}
	
	/**
	    @brief Speaker.
	    @note Use it after GetIn
	    @param bOpenSpeaker Speaker
	*/
	public void EnableSpeaker(boolean bOpenSpeaker) {
		EnableSpeakerN(bOpenSpeaker);
	}
	
	
	/**
	    @brief mute
	    @note Use it after GetIn
	    @param bMute 
	*/
	public void EnableMute(boolean bMute) {
		EnableMuteN(bMute);
	}
	
	/**
	    @brief bluetooth mode
	    @note Use it after GetIn
	    @param bOn switch bluetooth mode
	*/
	public void SetBluetoothOn(boolean bOn) {
		SetBluetoothOnN(bOn);
	}
	
	/**
	    @brief speaker
	    @note Use it after GetIn
	    @return bool
	*/
	public boolean GetSpeakerState() {
		return GetSpeakerStateN();
	}
	
	/**
	    @brief  mic
	    @note Use it after GetIn
	    @param bEnable 
	*/
	public void EnableMic(boolean bEnable) {
		EnableMicN(bEnable);
	}

	/**
	    @brief mic
	    @note Use it after GetIn
	    @return boolean
	*/
	public boolean GetMicState() {
		return GetMicStateN();
	}
	
	/**
	    @brief audio state
	    @note Use it after GetIn
	    @return int audio state
	*/
	public int GetAudioState() {
		return GetAudioStateN();
	}
	
	/**
	    @brief broadcast messages indoors
	    @note Use it after GetIn
	    @param strMsg text messages
	*/
	public long SendBroadcastTextMsg(String strMsg) {
		return SendBroadcastTextMsgN(strMsg);
	}
	
	/**
	    @brief  callback
	    @param classCallback callback receiver
	*/
	public void SetCallback(AVRoomCallback classCallback) {
		mAVRoomCallback = classCallback;
	}
	
	/**
	    @brief get in the room again
	*/
	public void ReGetInRoom() {
		ReGetInRoomN();
	}
	
	/**
	    @brief stop audio data
	    @note Use it after GetInRoom
	*/
	public void PauseAudio() {
		PauseAudioN();
	}
	
	/**
	    @brief hear audio data
	    @note Use it after PauseAudio
	*/
	public void ResumeAudio() {
		ResumeAudioN(mContext);
	}
	
	/**
	    @brief testing
	    @param strIP ip
	    @param nPort port
	    @param bEnable enable the test server
	*/
	public void SetTestServer(String strIP, int nPort, boolean bEnable) {
		SetTestServerN(strIP, nPort, bEnable);
	}
	
	/**
	    @brief external (aux) audio source
	    @param bEnable enable the aux source
	*/
	public void EnableAux(boolean bEnable) {
		EnableAuxN(bEnable);
	}
	
	/**
	    @brief recorder
	    @param bEnable 
	*/
	public void EnableRecorder(boolean bEnable) {
		EnableRecorderN(bEnable);
	}
	
		/**
	    @brief aux volume
	    @param [in] int volume
	*/
	public void SetAuxVolume(int volume) {
		SetAuxVolumeN(volume);
	}
	
	protected native int InitN(int nAppId, byte[] szAppSignature, Context ctx);//native function
	protected native boolean GetInRoomN(int nRoomKey, String strID, String strName,
			int nNetType); //native function
	protected native void LeaveRoomN(); //native function
	protected native RoomUser[] GetRoomUsersN(); //native function
	protected native int GetRoomKeyN(); //native function
	protected native void EnableSpeakerN(boolean bOpenSpeaker); //native function
    protected native void EnableMuteN(boolean bMute); //native function
    protected native void SetBluetoothOnN(boolean bOn);
	protected native boolean GetSpeakerStateN(); //native function
	protected native void EnableMicN(boolean bEnable); //native function
	protected native boolean GetMicStateN(); //native function
	protected native int GetAudioStateN(); //native function
	protected native long SendBroadcastTextMsgN(String strMsg); //native function
	protected native void ReGetInRoomN(); // native function
	protected native void PauseAudioN(); // native function
	protected native void ResumeAudioN(Context ctx); // native function
	protected native void SetTestServerN(String strIP, int nPort, boolean bEnable); // native function
	protected native void EnableAuxN(boolean bEnable); // native function
	protected native void EnableRecorderN(boolean bEnable); // native function
	protected native void SetLogLevelN(int nLevel, String strLogFullPath); // native function
	protected native void SetAuxVolumeN(int volume); // native function

	//--------------------callbacks from native code
	/**
	    @brief getIN callback
	    @param nResult getIN result 0 success, !0 fail
	    @param uRoomKey key for room
	*/
	public void OnGetInRoomResult(int nResult, int uRoomKey) {
		// Receivers are registered only on success. The flags keep repeated results from
		// registering twice, and LeaveRoom unregisters them.
		if (nResult == 0) {
			if( !mbPhoneCallHasReg) {
				// Register Broadcast Receive
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.PHONE_STATE");
				filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
				mContext.registerReceiver(mPhonecallReceiver, filter);
				mbPhoneCallHasReg = true;
			}
			
			if( !mbHeadsetHasReg){
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.HEADSET_PLUG");
				filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
				mContext.registerReceiver(headsetPlugReceiver, filter);
				mbHeadsetHasReg = true;
			}
		}

		// check whether wire-connected
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// A wired headset turns the speaker off; otherwise the speaker state is left as it is
		// here.
		if(audioManager.isWiredHeadsetOn())
			EnableSpeaker(false);
        
		//check whether bluetooth-connected
		if(IsConnectBluetoothHeadset())
			SetBluetoothOnN(true);
        else
        	SetBluetoothOnN(false);
		
		// The app callback runs after routing is set.
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnGetInResult(nResult, uRoomKey);
		}
	}
	
	public void OnSendBroadcastTextMsgResult(int nResult,String strMsg,long nMsgSeq) {
		
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSendBroadcastTextMsgResult(nResult, strMsg, nMsgSeq);
		}
	}
	
	public void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers) {
		
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnRoomUsersUpdate(arrNewUsers, arrLeftUsers);
		}
	}
	
	public void OnRoomUserUpdateAll(RoomUser[] arrUsers) {
		
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnRoomUserUpdateAll(arrUsers);
		}
	}
	
	public void OnReceiveBroadcastTextMsg(String strID, String strName, String strMsg, int nTime) {
		TextMsg textMsg = new TextMsg();
		textMsg.SendUser.strID = strID;
		textMsg.SendUser.strName = strName;
		
		textMsg.Msg = strMsg;
		// Seconds to milliseconds. The cast comes first because the int product overflows:
		// 1,500,000,000 s gives 1,500,000,000,000 ms, far above the int maximum of 2,147,483,647.
		long lTime = ((long)nTime) * 1000;
		textMsg.SendTime.set(lTime);
		
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnReceiveBroadcastTextMsg(textMsg);
		}
	}
	
	public void OnDisconnected(int nErrorCode) {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnDisconnected(nErrorCode);
		}
	}
	
	public void OnError(int nErrorCode, String strDesc) {
		
	}
	
	public void OnSelfBeginTalking() {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSelfBeginTalking();
		}
	}
	
	public void OnSelfKeepTalking() {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSelfKeepTalking();
		}
	}
	
	public void OnSelfEndTalking() {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSelfEndTalking();
		}
	}
	
	public void OnOthersBeginTalking(String strID, String strName) {
		RoomUser roomUser = new RoomUser();
		roomUser.strID = strID;
		roomUser.strName = strName;
		
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnOthersBeginTalking(roomUser);
		}
	}
	
	public void OnOthersKeepTalking(String strID, String strName) {
		RoomUser roomUser = new RoomUser();
		roomUser.strID = strID;
		roomUser.strName = strName;

		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnOthersKeepTalking(roomUser);
		}
	}
	
	public void OnOthersEndTalking(String strID, String strName) {
		RoomUser roomUser = new RoomUser();
		roomUser.strID = strID;
		roomUser.strName = strName;

		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnOthersEndTalking(roomUser);
		}
	}
	
	public void OnKickOut(int nReason, String strMsg) {
		// The next GetInRoom re-initialises the native layer before joining.
		mbNeedInitBeforeGetin = true;
		
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnKickOut(nReason, strMsg);
		}
	}
	/** 
	    @brief aux audio data request
	    @param nLenData requested data length
	*/
	public AuxData OnAuxCallback(int nLenData) {
		// With no callback set, null is returned to the native caller.
		if (mAVRoomCallback != null) {
			return mAVRoomCallback.OnAuxCallback(nLenData);
		}
		return null;
	}
	
	public void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth) {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnRecorderCallback(buffer, bufLength, sampleRate, channels, bitDepth);
		}
	}
	
	//--------------------tool function
	private NetType GetNetType() {
		// Stays UNKNOWN when there is no active or connecting network. NETTYPE_LINE is never
		// returned here.
		NetType nNetType = NetType.NETTYPE_UNKNOWN;
		
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting()) {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				nNetType = NetType.NETTYPE_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				// Only LTE maps to 4G; any mobile subtype not listed maps to UNKNOWN.
				switch (ni.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					nNetType = NetType.NETTYPE_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					nNetType = NetType.NETTYPE_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					nNetType = NetType.NETTYPE_4G;
					break;
				default:
					nNetType = NetType.NETTYPE_UNKNOWN;
				}
				break;
			default:
				nNetType = NetType.NETTYPE_UNKNOWN;
			}
		}
		
		return nNetType;
	}
	
	/**
	    @brief Get config file  value
	    @note reads "avroom/config.txt" on external storage, lines of key=value
	    @param [in] ctx  Context
	    @param [in] strKey   key
	    @return String   value
	*/
	private String GetConfig(Context ctx, String strKey) {
		// Returns "" when storage is not mounted, the directory or file is missing, the key is
		// absent, or reading throws IOException.
		String strRet = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File avDir = new File(Environment.getExternalStorageDirectory(), "avroom");
			if (avDir.exists()) {
				File confFile = new File(avDir, "config.txt");
				if (confFile.exists()) {
				    try {
				        InputStream instream = new FileInputStream(confFile);
				        if (instream != null) {
				            InputStreamReader inputreader = new InputStreamReader(instream);
				            BufferedReader buffreader = new BufferedReader(inputreader);
				            String line = "";
				            String key = strKey + "=";
				            int keyIndex = -1;
				            while ((line = buffreader.readLine()) != null) { 
				            	// The key may appear anywhere in a line. The first matching line
				            	// wins, and its value is the rest of that line, untrimmed:
				            	// "LOGLEVEL=4" gives "4".
				            	keyIndex = line.indexOf(key);
				            	if (keyIndex != -1) {
				            		strRet = line.substring(keyIndex + key.length());
				            		break;
				            	}
				            }
				            
				            buffreader.close();
				            inputreader.close();
				            instream.close();
				        }
				    }
				    catch (IOException e) {
				        e.printStackTrace();
				    }
				}
			}
		}
		
		return strRet;
	}
	
	@SuppressLint("NewApi")
	private boolean IsConnectBluetoothHeadset(){
		// A device without a Bluetooth adapter, or with it disabled, counts as not connected.
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if(ba != null && ba.isEnabled()){        
            if(ba.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED){  
                return true;
              } 
          }
        return false;
	}
	 
	/**
	 * Runs on headset plug and Bluetooth connection changes. Bluetooth takes priority; with a
	 * wired headset the speaker goes off; with neither, the speaker goes back on.
	 */
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			if(IsConnectBluetoothHeadset()){
				SetBluetoothOnN(true);
			}else if (audioManager.isWiredHeadsetOn()) //wired head-set 
            {
                EnableSpeaker(false);
                SetBluetoothOnN(false);
            }else {
				EnableSpeaker(true);
				SetBluetoothOnN(false);
			}
		}
		
	};
	
	/**
	 * A call pauses audio only when GetAudioState() returns 1, and its end resumes audio only when
	 * the state is 2 and mbPhoneComingPause shows the pause came from a call. A pause made by the
	 * app is therefore not undone when a call ends.
	 */
	PhonecallReceiver mPhonecallReceiver = new PhonecallReceiver() {
		@Override
	    protected void  onIncomingCallStarted(Context ctx, String number, Date start) {
			super.onIncomingCallStarted(ctx, number, start);
			if(GetAudioState() == 1) {
				PauseAudio();
				mbPhoneComingPause = true;
			}
		}
		
		@Override
	    protected void  onOutgoingCallStarted(Context ctx, String number, Date start) {
			super.onOutgoingCallStarted(ctx, number, start);
			if(GetAudioState() == 1) {
				PauseAudio();
				mbPhoneComingPause = true;
			}
		}
		
		@Override
	    protected void  onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
			super.onIncomingCallEnded(ctx, number, start, end);
			if(GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		}
		
		@Override
	    protected void  onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
			super.onOutgoingCallEnded(ctx, number, start, end);
			if(GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		}
		
		@Override
	    protected void  onMissedCall(Context ctx, String number, Date start){
			if(GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		}
		
	};
	
	/**
	    @brief  SetLogLevel
	    @note logs go to a package-named directory under strLogDir (or external storage), rotating zegolog1/2/3.txt
	    @param [in] int nLevel
	    @param [in] String strLogDir  "" 
	*/

 	@SuppressLint("NewApi")
	public void SetLogLevel(Context ctx, int nLevel, String strLogDir) {
        // "zegosdk" names the log directory when the package name is empty.
        String packageName = ctx.getPackageName();
        if (packageName == null || packageName.isEmpty())
            packageName = "zegosdk";
        
		int nLevelTemp = nLevel;
		
		//config
		if (mNLogLevelFromConfig != 100) {
			nLevelTemp = mNLogLevelFromConfig;
		}
		
		File avDir = null;
		
		// A null or empty strLogDir puts the log directory under the external storage root.
		if (strLogDir != null && !strLogDir.isEmpty()) {
		    avDir = new File(strLogDir, packageName);
		    if (!avDir.exists()) {
		        avDir.mkdirs();
		    }
		} else {
		    avDir = new File(Environment.getExternalStorageDirectory(), packageName);
		    if (!avDir.exists()) {
		        avDir.mkdirs();
		    }
		}
		
		// If the directory could not be made, no log file is chosen and the native level is not
		// set.
		if (avDir.exists()) {
		    String strLogFullPath = "";
		    // Rotation uses the first of zegolog1, zegolog2 and zegolog3 that is missing or under
		    // lLogFileMax, creating it if needed. Starting or using zegolog2 deletes zegolog3.
		    // When all three are full, zegolog1 and zegolog2 are deleted and zegolog1 is
		    // recreated; zegolog3 is kept until zegolog2 is used again.
		    File file1 = new File(avDir, "zegolog1.txt");
		    if (!file1.exists()) {
		        try {
		            file1.createNewFile();
		        } catch (Exception e) {
		        }if (file1.exists()) {
                    strLogFullPath = file1.toString();
                }
		    } else if (file1.length() < lLogFileMax) {
                strLogFullPath = file1.toString();
            } else {
                File file2 = new File(avDir, "zegolog2.txt");
                if (!file2.exists()) {
                    try {
                        file2.createNewFile();
                    } catch (Exception e) {
                    }
                    if (file2.exists()) {
                        strLogFullPath = file2.toString();
                    }
                    File file3 = new File(avDir, "zegolog3.txt");
                    if (file3.exists()) {
                        file3.delete();
                    }
                } else if (file2.length() < lLogFileMax) {
                    strLogFullPath = file2.toString();
                    File file3 = new File(avDir, "zegolog3.txt");
                    if (file3.exists()) {
                        file3.delete();
                    }
                } else {
                    File file3 = new File(avDir, "zegolog3.txt");
                    if (!file3.exists()) {
                        try {
                            file3.createNewFile();
                        } catch (Exception e) {
                        }
                        if (file3.exists()) {
                            strLogFullPath = file3.toString();
                        }
                    } else if (file3.length() < lLogFileMax) {
                        strLogFullPath = file3.toString();
                    } else {
                        file1.delete();
                        file2.delete();
                        try {
                            file1.createNewFile();
                        } catch (Exception e) {
                        }
                        if (file1.exists()) {
                            strLogFullPath = file1.toString();
                        }
                    }
                }
            }
		    // An empty path means every create attempt failed, so the native level is left
		    // unchanged.
		    if (!strLogFullPath.isEmpty()) {
		        SetLogLevelN(nLevelTemp, strLogFullPath);
		    }
		}
	}
	
}
