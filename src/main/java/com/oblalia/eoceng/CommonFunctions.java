/*
 * Static bridge between the native game library and Android. The two `native` methods send calls
 * the other way: `nativeCallback` passes a call type plus a string payload into native code. Many
 * methods are empty stubs that return 0 or null. The rest delegate to the `EocNativeActivity`
 * singleton, so they depend on that activity's `onCreate` having stored its instance first.
 * `addEvent` goes to `Constants` instead.
 */
package com.oblalia.eoceng;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.oblalia.eoceng.data.Constants;

import java.io.File;

public class CommonFunctions
{
	/**
	 * Entry point into native code: a numeric call type (one of the `Constants.MSG_*` values used
	 * by the activity) plus an optional string payload, which may be null.
	 */
	public static native void nativeCallback(int callType, String jsonData);		//역호출 하기 위한 함수
	public static native boolean verifyPurchase(String strPurchaseData, String strSignature);

	private static final String TAG = "CommonFunctions";

	public static void end(){
		Log.e(TAG, "CommonFunctions::end");
	}
	public static void setLight(boolean isEnalbled ){

	}

	public static void dismissHtmlView(){}

	public static void shareNewRecord(int nSocial, String strMessage){}
	public static void logoutShare(){}

	// SMS
	public static void showSMSView(int nSMSType, String strMessage){}

	// 코드 인증
	public static void showRedeemCodeView(){}
	public static void dismissRedeemView(){}

	public static void showLeaderboards(String strLeaderboard){}
	public static void showAchievements(){}
	public static void submitScore(String strLeaderboardID, long score){}

	// 업적 해제
	public static int unlockAchievement(int unlockID){ return 0; }
	public static void resetAchievements(){}

	// 인앱 결재
	public static void buyFeature(String strProductID, long reservedData){}
	public static int getInAppPurchaseState(){return 0;}

	// 메시지 알림창
	public static void showSimpleAlert(String strTitle, String strMessage){}
	public static void showTimerAlert(String strTitle, String strMessage, float aliveTime) {}
	public static int dismissMessageAlert(){return 0;}

	public static void setHiddenAdView(boolean bHidden) {}
	public static long AppGUID() {return 0;}
	public static String getAppVersion() {return null;}
	public static int getRootingFlag() {return 0;}

	//html view
	public static void showHtmlView(String strUrl) {
		EocNativeActivity.getInstance().onShowHtmlView(strUrl);
	}

	// update
	public static void onUpdate() {
		EocNativeActivity.getInstance().onUpdate();
	}

	// mail
	public static void showMailView(int nMailType, String strMessage) {
		EocNativeActivity.getInstance().onShowMailView(nMailType, strMessage);
	}

	public static void print(String str){
		Log.d("jni", str);
	}

	/**
	 * Returns the activity's string resource; `index` and `reservedData` are passed along
	 * unchanged.
	 */
	public static String getStringByIndex(int index, long reservedData){
		return EocNativeActivity.getInstance().onGetStringByIndex(index, reservedData);
	}

	public static void setIdleTimer(boolean enableFlag) {
		EocNativeActivity.getInstance().onSetIdleTimer(enableFlag);
	}

	/**
	 * Ends with a separator so a caller can append a bare file name to the app's private files
	 * directory.
	 */
	public static String getAppDataFullPath() {
		File f = EocNativeActivity.getInstance().getApplicationContext().getFilesDir();
		return f.getAbsolutePath() + File.separator;
	}

	public static void closeWindow(long reservedData) {
		EocNativeActivity.getInstance().onCloseWindow(reservedData);
	}

	public static String getJSONString() {
		return EocNativeActivity.getInstance().getJSONString();
	}

	// 0: 연결 없음, 1: WiFi, 2: 3G
	public static int getConnectStatus() {
		// Mobile data takes priority: if WiFi is up with an SSID and mobile is also connected or
		// connecting, the result is 2, not 1.
		int connectStatus = 0;
		try {
			Context context = EocNativeActivity.getInstance().getContext();

			WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wManager.getConnectionInfo();
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean is3G = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
			// No connection only when WiFi is disabled or has no SSID, and mobile data is not
			// connected or connecting.
			if ((!wManager.isWifiEnabled() || wInfo.getSSID() == null) && !is3G) {
				connectStatus = 0;
			} else if (is3G) {
				connectStatus = 2;
			} else {
				connectStatus = 1;
			}
		} catch (Exception e) {
			Log.d("wtf", "exception while testing wifi connection. : " + e.getMessage());
			// Any failure while querying the system services is reported as WiFi (1).
			connectStatus = 1;
		}

		return connectStatus;
	}

	public static void addEvent(String strEvent, String strKey, String strValue) {
		// The `false` flag is passed through unchanged to `Constants.logEvent`.
		Constants.logEvent(strEvent, strKey, strValue, false);
	}
}
