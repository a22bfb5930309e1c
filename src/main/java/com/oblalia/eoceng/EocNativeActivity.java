/*
 * Cocos2d-x host activity for the native "game" library, which also runs the resource update flow.
 * `onCreate` stores the instance in a static field, and `CommonFunctions` routes native requests
 * through it. The update flow is a chain of messages in `mHandler`: `onUpdate` posts the first
 * step, and each `FileDownloadTask` posts the next one back. Every step is reported to native code
 * through `nativeCallback`. `Constants.GAME_STATE` is shared with `EocActivity`: `onCloseWindow`
 * sets it from native data and switches activities, and `onResume` consumes a zero state once. A
 * screen wake lock is held while the activity is resumed and released on pause.
 */
package com.oblalia.eoceng;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.oblalia.eoceng.data.Constants;
import com.oblalia.eoceng.update.EocFileManager;
import com.oblalia.eoceng.update.FileDownloadTask;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class EocNativeActivity extends Cocos2dxActivity {
	static {
	    // Loaded when the class is initialised, before any native method declared in
	    // `CommonFunctions` can be called from here.
	    System.loadLibrary("game");
	}

	/**
	 * Set in `onCreate`; `getInstance()` returns it and is null until the first `onCreate`.
	 */
	private static EocNativeActivity smInstance = null;
	/**
	 * Non-null exactly while the screen wake lock is held; only `onSetIdleTimer` changes it.
	 */
	protected PowerManager.WakeLock mWakeLock = null;
	/**
	 * Last percentage forwarded to native code. It is reset to 0 when a pending update run is
	 * found on resume.
	 */
	private int mUpdateProgress = 0;
	/**
	 * Set false when an update starts and true once a success or failure result has been reported
	 * to native code.
	 */
	private boolean mIsFinish = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		smInstance = this;

	    // Sent right after the instance is stored, so native code already has the app version when
	    // it first calls back.
	    CommonFunctions.nativeCallback(Constants.MSG_APP_VERSION, Constants.strAppVersion);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// While the keyguard restricts input, the method returns here. The wake lock and the
		// pending-message handling below are skipped until a later resume.
		if (myKM.inKeyguardRestrictedInputMode()) {
			Log.d("test", "locked");
			super.onPause();
			return;

		} else {
			Log.d("test", "unlocked");
		}

		super.onResume();

        // Takes the screen wake lock (`false` here means "keep the screen on").
        onSetIdleTimer(false);

		// Zero is the value `onCloseWindow` stores when native code closes the window with
		// `reservedData` 0. Setting 1 below makes this block run once per such hand-off.
		if (Constants.GAME_STATE == 0) {
			String strSoundFlag = "";
			// Two characters, music then effects. For example, music on and effects off gives
			// "10".
			if (Constants.BGM_FLAG)
				strSoundFlag += "1";
			else
				strSoundFlag += "0";

			if (Constants.EFS_FLAG)
				strSoundFlag += "1";
			else
				strSoundFlag += "0";

			// Send sound flags
			Constants.getAppVersionCode(this.getContext());
			CommonFunctions.nativeCallback(Constants.MSG_SOUND_FLAG, strSoundFlag);

			// Activity를 종료할때 Type, Message를 전달하여 여기서 처리하도록 한다.
			CommonFunctions.nativeCallback(Constants.MSG_ID, Constants.MSG_STRING);
			// `MSG_ID` is compared after it has been sent and before it is cleared below, so a
			// pending update request triggers the storage check.
			if (Constants.MSG_RUN_UPDATE == Constants.MSG_ID) {
				mUpdateProgress = 0;

				// 내장메모리 체크
		        boolean ret = checkInternalMemory();
		        if (ret == false) {
		        	Log.d("wtf", "내장메모리 에러");
		        }
			}

			Constants.GAME_STATE = 1;
			// Clears the pending message so a later resume does not resend it.
			Constants.MSG_ID = 0;
			Constants.MSG_STRING = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// onResume takes the wake lock again.
		onSetIdleTimer(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d("wtf", "onDestroy()");
	}

	/**
     * 내장 메모리의 상태를 체크한다.
     */
    private boolean checkInternalMemory()
    {
    	long tis = Constants.getTotalInternalStorage();
		long ais = Constants.getAvailableInternalStorage();
		Log.d("wtf", "내장 메모리 체크 [" + ais + "MB / " + tis + "MB ]");
		
		File file = new File(Constants.getEocRootPath());
		if (file.exists()) {
			if (!file.isDirectory()) {
				file.mkdirs();
			}
		} else {
	    	file.mkdirs();
	    }

		return true;
    }

    public void onUpdate() {
    	// Starts the update chain through the handler, which was created with the activity, rather
    	// than running the local file check directly here.
    	mIsFinish = false;

		Message msg = new Message();
		msg.what = Constants.MSG_CHECK_LOCAL_FILELIST_START;
		mHandler.sendMessage(msg);
    }

    private int extractUpdateFileList() {
    	// The result is -1 when the server file list could not be read. Otherwise it is the count
    	// returned by `makeUpdateFileList`, where 0 means nothing needs downloading.
    	int updateFileSize;
    	
		int serverFileSize = EocFileManager.getInstance().setServerFileList();
		// A negative size from `setServerFileList` means an error. The local list and the diff are
		// built only after the server list loads.
		if (serverFileSize < 0) {
			// Server file list error
			Toast.makeText(this, "Failed update.", Toast.LENGTH_LONG).show();
            // On an error the exit is started here. The handler case that receives -1 also shows
            // its own failure toast.
            exitWithDelayTime(3000);

			updateFileSize = -1;

		} else {
			int localFileSize = EocFileManager.getInstance().setLocalFileList();
			updateFileSize = EocFileManager.getInstance().makeUpdateFileList();
			Log.e("eoc_log", "serverFileSize : localFileSize == " + serverFileSize + " : " + localFileSize);
			Log.e("eoc_log", "updateFileSize == " + updateFileSize);
		}

		return updateFileSize;
    }

    public void showToastMessage(String msg) {
    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Finishes the activity and kills the process. Only the no-connection path and the exception
     * path wait `delayTime` ms. With a connection, the exit happens at once and the delay is
     * ignored. For example, with WiFi off, no mobile data and 3000, the process exits about 3 s
     * later.
     */
    public void exitWithDelayTime(int delayTime) {
    	try {
	        WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo wInfo = wManager.getConnectionInfo();
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean is3G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	    	if ((!wManager.isWifiEnabled() || wInfo.getSSID() == null) && !is3G) {
	    		// 연결 취소
	    		Toast.makeText(this, Constants.TEXT_WIFI_ERROR[1], Toast.LENGTH_LONG).show();

	    		Handler handlerTimer = new Handler();
	    		handlerTimer.postDelayed(new Runnable() {
	    		    public void run() {
	    		    	Log.d("wtf", "EXIT!!!!!!!!!!!!!!!! : ");
	    				if (getInstance() != null) {
	    					getInstance().finish();
	    				}
	    				android.os.Process.killProcess(android.os.Process.myPid());
	    		    }
	    		}, delayTime);
	    	} else {
	    		// Connected over mobile data only: shows the first WiFi warning text before
	    		// exiting at once.
	    		if (is3G && (!wManager.isWifiEnabled() || wInfo.getSSID() == null)) {
	    			Toast.makeText(this, Constants.TEXT_WIFI_ERROR[0], Toast.LENGTH_LONG).show();
	    		}

	    		if (getInstance() != null) {
	    			getInstance().finish();
	    		}
				// `finish` alone would leave the process alive; killing it ends the native
				// library's state too.
				android.os.Process.killProcess(android.os.Process.myPid());
	    	}
    	} catch (Exception e) {
    		Log.d("wtf", "exception while testing wifi connection. : " + e.getMessage());
    		// 연결 취소
    		Toast.makeText(this, Constants.TEXT_WIFI_ERROR[1], Toast.LENGTH_LONG).show();
    		
    		Handler handlerTimer = new Handler();
    		handlerTimer.postDelayed(new Runnable() {
    		    public void run() {
    		    	Log.d("wtf", "EXIT2!!!!!!!!!!!!!!!! : ");
    				if (getInstance() != null) {
    					getInstance().finish();
    				}
    				android.os.Process.killProcess(android.os.Process.myPid());
    		    }
    		}, delayTime);
    	}
    }

    // The Handler that gets information back from the FileDownloadTask
 	@SuppressLint("HandlerLeak")
 	private Handler mHandler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			
 			switch (msg.what) {
	 			case Constants.MSG_CHECK_LOCAL_FILELIST_START: {
					new FileDownloadTask(EocNativeActivity.this, mHandler).execute(Constants.TYPE_CHECK_LOCAL_FILE);
					CommonFunctions.nativeCallback(Constants.MSG_CHECK_LOCAL_FILELIST, null);
					break;
				}

	 			case Constants.MSG_DOWNLOAD_SERVER_FILELIST_START: {
	        		new FileDownloadTask(EocNativeActivity.this, mHandler).execute(Constants.TYPE_DOWNLOAD_FILELIST);
	        		CommonFunctions.nativeCallback(Constants.MSG_DOWN_SERVER_FILELIST, null);
                    break;
                }

	 			case Constants.MSG_DOWNLOAD_SERVER_FILELIST_SUCCESS: {
	    			// Three outcomes: a positive count starts the file download, -1 exits after 3
	    			// s, and 0 reports success straight away without a download.
	    			int updateFilesize = extractUpdateFileList();
				    if (updateFilesize > 0) {
				    	new FileDownloadTask(EocNativeActivity.this, mHandler).execute(Constants.TYPE_DOWNLOAD_UPDATEFILE);
				    	CommonFunctions.nativeCallback(Constants.MSG_FINISHED_DOWN_FILELIST, null);

				    } else if (updateFilesize < 0) {
				    	Toast.makeText(EocNativeActivity.this, "Failed update.", Toast.LENGTH_LONG).show();
				    	exitWithDelayTime(3000);

				    } else {
			    		CommonFunctions.nativeCallback(Constants.MSG_SUCCESS_UPDATE, null);
                        mIsFinish = true;
				    }
					break;
				}

				// update progress
				case Constants.MSG_FILE_UPDATE_PROGRESS: {
					// `arg1` carries a percentage, and only changed values reach native code. For
					// example, 40, 40, 41 produces two callbacks.
					int nProgress = msg.arg1;

					if (mUpdateProgress != nProgress) {
						mUpdateProgress = nProgress;
						Log.e("wtf", "update files " + nProgress + "%");

						// Sent to native code as the decimal string of the percentage.
						String strProgress = "" + nProgress; 
						CommonFunctions.nativeCallback(Constants.MSG_UPDATE_PROGRESS, strProgress);
			    	}
					break;
				 }

				case Constants.MSG_FILE_UPDATE_SUCCESS: {
					CommonFunctions.nativeCallback(Constants.MSG_SUCCESS_UPDATE, null);
                    mIsFinish = true;

					Toast.makeText(EocNativeActivity.this, "Update complete.", Toast.LENGTH_LONG).show();
					break;
				 }

				 // Failure is reported to native code before the delayed exit, so native code is
				 // told before the process ends.
				 case Constants.MSG_FILE_UPDATE_FAILED: {
					 CommonFunctions.nativeCallback(Constants.MSG_FAILD_UPDATE, null);
                     mIsFinish = true;

                     Toast.makeText(EocNativeActivity.this, "Failed update.", Toast.LENGTH_LONG).show();
		    		 exitWithDelayTime(3000);
					 break;
				 }

				 case Constants.MSG_DOWNLOAD_SERVER_FILELIST_FAILED: {
					 CommonFunctions.nativeCallback(Constants.MSG_FAILD_UPDATE, null);
                     mIsFinish = true;

                     Toast.makeText(EocNativeActivity.this, "Could not connect to server.", Toast.LENGTH_LONG).show();
					 exitWithDelayTime(3000);
					 break;
				 }

				default:
					break;
 			}
 		}
 	};

	/**
	 * Opens a mail composer with fixed recipient and subject. The body is the user's message
	 * followed by app name and version, device product name, OS release and API level, the app ID
	 * in hex, and the store name. With the `CommonFunctions` stubs shown, the version is "null"
	 * and the app ID is "0".
	 */
	public void onShowMailView(int nMailType, String strMessage) {
 		this.getApplication().getPackageName();
 		String strAppName = this.getResources().getString(R.string.app_name);
 		String strAppVer = CommonFunctions.getAppVersion();
 		long appID = CommonFunctions.AppGUID();
 		String strHexAppID = Long.toHexString(appID);
 		
		String strMsg = "\n" + strMessage + "\n\n" + 
						"\nAppName : " + strAppName + " v" + strAppVer +
						"\nDevice Name : " + android.os.Build.PRODUCT + 
						"\nPlatform : " + android.os.Build.VERSION.RELEASE + "  (API Level : " + android.os.Build.VERSION.SDK_INT + ")" +
		 				"\nAppID : " + strHexAppID +
		 				"\n" + "Store : " + "googleplay" + 
		 				"\n";
		
        Uri uri = Uri.parse("mailto:support@feedback.example");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Android");     
        it.putExtra(Intent.EXTRA_TEXT, strMsg);
        // Shows a toast instead of crashing when no app handles the mail intent.
        try {
        	startActivity(it);
        } catch (ActivityNotFoundException e) {
        	showToastMessage("No mail app found.");
        }
	}

	/**
	 * `false` keeps the screen on (dim) by acquiring a wake lock; `true` releases it so the screen
	 * can sleep. The null checks make repeated calls harmless: a second acquire or release does
	 * nothing.
	 */
	public void onSetIdleTimer(boolean enableFlag) {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (enableFlag == false) {
            // 화면이 꺼지지 않도록 유지
            if (mWakeLock == null) {
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eoc_battle_power_tag");
                mWakeLock.acquire();
            }
        } else {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
	}

	/**
	 * Always returns the same resource string, whatever `index` and `reservedData` are.
	 */
	public String onGetStringByIndex(int index, long reservedData) {
		return this.getResources().getString(R.string.S0000);
	}

	public static EocNativeActivity getInstance() {
		return smInstance;
	}

	/**
	 * Stores native code's value as `GAME_STATE` and brings `EocActivity` forward.
	 * `REORDER_TO_FRONT` reuses an existing instance. The `int` cast keeps only the low 32 bits of
	 * `reservedData`.
	 */
	public void onCloseWindow(long reservedData) {	
		Log.d("wtf", "onCloseWindow : " + reservedData);

        // 작업값을 저장하고 EocActivity로 전환한다.
        Constants.GAME_STATE = (int)reservedData;
		
        Intent intent = new Intent(this, EocActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
	}

	public String getJSONString() {
		return Constants.JSONSTRING;
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		if (focus) {
			onResume();
			Log.d("test", "onWindowFocusChanged() - true");
		} else {
			onPause();
			Log.d("test", "onWindowFocusChanged() - false");
		}
	}

	public void onShowHtmlView(String strUrl) {
		// Opens the URL in whatever app handles `ACTION_VIEW` for it.
		Uri uri = Uri.parse(strUrl);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
