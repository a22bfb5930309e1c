/*
 * Bridges JavaScript calls from the Cordova web layer to the native game activity: execute matches
 * the action name and reads its positional arguments from the JSON array. Most branches copy
 * arguments into final locals and post a Runnable to the UI thread, which casts the host activity
 * to EocActivity and calls into it, or into NcHelper for sound. Only getSdCardPath and battleStart
 * send a result back through returnData. The other handled actions answer nothing. Several
 * branches read and write shared static state in Constants and NcHelper, and an unknown action
 * returns false to tell Cordova it is not handled.
 */
package com.oblalia.eoceng.plugins;

import android.util.Log;

import com.oblalia.eoceng.EocActivity;
import com.oblalia.eoceng.EocNativeActivity;
import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;

import java.io.File;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EocEvent extends CordovaPlugin {
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

		Log.e("plugin", "action : "+action);

		if (action.equals("getSdCardPath")) {
			// The web layer gets the www folder under the game root path plus identity and locale
			// values, all packed into one JSON object.
			String sdcardPath = Constants.getEocRootPath() + File.separator + "www";
			Log.e("plugin", "plugin sdcardPath : " + sdcardPath);

			JSONObject jsonObj = new JSONObject();

			jsonObj.put("path", sdcardPath);
			jsonObj.put("regid", Constants.strRegId);
			jsonObj.put("type", Constants.OS_TYPE);
			jsonObj.put("server", Constants.SERVER_TYPE);
			jsonObj.put("country", Constants.COUNTRY_CODE);
			jsonObj.put("lang", Constants.strLanguage);
			jsonObj.put("ver", Constants.strAppVersion);
			jsonObj.put("deviceid", Constants.strDeviceId);

			// Concatenating with an empty string turns the JSONObject into its JSON text, which is
			// never empty, so returnData sends it via success.
			returnData(jsonObj + "", callbackContext);
			return true;
		} else if (action.equals("menuVisible")) {
			args.getString(0);
			// First argument is the visibility flag, second the footer group code.
			final boolean visible = args.getBoolean(0);
			final int groupCode = args.getInt(1);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).setFooterMenuVisible(visible, groupCode);
				}
			});
			return true;
		} else if (action.equals("bgmControl")) {
			int nNumSound = -1;
			// The sound number arrives wrapped in a nested array, as in [[2]], when there is at
			// most one argument, or as the first element itself, as in [2, x]. With [[2]] the
			// length is 1, so the inner array yields 2, the combat map track. An empty array makes
			// getJSONArray(0) throw JSONException out of execute.
			if (args.length() <= 1) {
				JSONArray aBGMArgs = args.getJSONArray(0);
				nNumSound = aBGMArgs.getInt(0);
			} else {
				nNumSound = args.getInt(0);
			}

			// Captured before the switch so that a change made by case 0 here, or by
			// setEnableMusic(true) later on the UI thread, can be detected and persisted via
			// saveSoundState.
			final boolean prevBGMFlag = NcHelper.sMusicEnabled;

			final int iNumSound = nNumSound;
			String strBGMPath = "";
			// Case 0 turns music off, cases 1 to 6 choose a track under the sound path, and any
			// other number leaves the path empty, so nothing plays and no state changes.
			switch (iNumSound) {
                case 0:
                    NcHelper.stopBackgroundMusic();
                    NcHelper.setEnableMusic(false);
                    break;
                case 1:
                    strBGMPath = Constants.getSoundPath() + Constants.PATH_BGM_ACCOUNT_GAMESTART;
                    break;
                case 2:
                    strBGMPath = Constants.getSoundPath() + Constants.PATH_BGM_COMBAT_MAP;
                    break;
                case 3:
                    strBGMPath = Constants.getSoundPath() + Constants.PATH_BGM_COMBAT_MAP_BOSS;
                    break;
                case 4:
                    strBGMPath = Constants.getSoundPath() + Constants.PATH_BGM_KINGDOM_MAIN;
                    break;
                case 5:
                    strBGMPath = Constants.getSoundPath() + Constants.PATH_BGM_KINGDOM_WARFARE;
                    break;
                case 6:
                    strBGMPath = Constants.getSoundPath() + Constants.PATH_BGM_MAIN;
                    break;
                default:
                    break;
			}

			// Reached for 0 and unknown numbers. Only case 0 can alter the music flag, so the
			// sound state is saved just when music was on before.
			if (strBGMPath.isEmpty()) {
				if (prevBGMFlag != NcHelper.sMusicEnabled) {
					((EocActivity)  cordova.getActivity()).saveSoundState();
				}
				return true;
			}

			final String strBGMSound = strBGMPath;

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// Playing a track re-enables music, so picking a track after music was turned
					// off flips the flag and saves the new state before playback starts.
					NcHelper.setEnableMusic(true);

					if (prevBGMFlag != NcHelper.sMusicEnabled) {
						((EocActivity) cordova.getActivity()).saveSoundState();
					}

					NcHelper.playBackgroundMusic(strBGMSound, true);

					Log.d("plugin", "" + iNumSound + ": play bgm : " + strBGMSound);
				}
			});

			return true;
		} else if (action.equals("soundControlByIndex")) {
			final int soundIndex = args.getInt(0);
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					NcHelper.playEffect(soundIndex, false);
					Log.e("plugin", "playEffect : "+soundIndex);
				}

			});
			return true;
		}
		else if(action.equals("effSountControl")){
			final boolean bEFS = args.getBoolean(0);

			// The effect flag is sampled before the UI-thread update, so the comparison inside the
			// Runnable saves the sound state only when the requested value differs from the old
			// one.
			final boolean prevEFSFlag = NcHelper.sSoundEnabled;

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					NcHelper.setEnableEffect(bEFS);

					if (prevEFSFlag != NcHelper.sSoundEnabled) {
						((EocActivity) cordova.getActivity()).saveSoundState();
					}

					Log.e("plugin",""+action+" : "+bEFS);
				}

			});
			return true;
		} else if (action.equals("backButton")) {
			final boolean bMenuBackButton = args.getBoolean(0);

			// A false flag is accepted but does nothing.
			if( bMenuBackButton == true){
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						((EocActivity)  cordova.getActivity()).onBackEvent();
					}
				});
			}
			return true;

		}else if(action.equals("isNewMessage")){
			final boolean bNewMessage = args.getBoolean(0);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity)  cordova.getActivity()).setNewMessage(bNewMessage);
				}
			});
			return true;
		} else if(action.equals("sendFinish")){
			final boolean bFinish = args.getBoolean(0);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Closes the native activity if one is live, then the host activity, then ends
					// the whole process. A false flag does nothing.
					if(bFinish){
						if(EocNativeActivity.getInstance() != null){
							EocNativeActivity.getInstance().finish();
						}

						((EocActivity)cordova.getActivity()).finish();

						android.os.Process.killProcess(android.os.Process.myPid());
						Log.d("wtf", "sendFinish!!!!!!!!");
					}
				}
			});
			return true;
		}else if(action.equals("playVideo")){
			final int videoIndex = args.getInt(0);

			Log.d("wtf", "playVideo - " + videoIndex);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity)cordova.getActivity()).playVideo(videoIndex);
				}
			});
			return true;
		}else if (action.equals("battleStart")) {
			Log.e("plugin", "args.length : " + args.length());
			// The first argument is a JSON string whose AREA object carries the numeric id and an
			// optional field id. The raw string is also handed on unchanged to the battle
			// activity.
			JSONObject jsonObj = new JSONObject(args.getString(0));

			JSONObject area = jsonObj.getJSONObject("AREA");
			int id = area.getInt("id");
			int fieldID = id;

			// When AREA has no field entry, getInt throws and fieldID keeps the area id, so
			// {"id":5} logs field 5.
			try{
				fieldID = area.getInt("field");
			}catch (Exception e){
				e.printStackTrace();
			}

			// Areas 10001 and 20001 start the battle behind an extra video, while every other id
			// starts it directly. Unlike most branches, these activity calls run on the calling
			// thread rather than through runOnUiThread.
			if( 10001 == id){
				((EocActivity) cordova.getActivity()).startBattleActivityWithPlayVideo(Constants.INDEX_VIDEO_ADDITIONAL_100, Constants.MSG_RUN_BATTLE, args.getString(0));
			}else if(  20001 == id) {
				((EocActivity) cordova.getActivity()).startBattleActivityWithPlayVideo(Constants.INDEX_VIDEO_ADDITIONAL_101, Constants.MSG_RUN_BATTLE, args.getString(0));
			}
			else{
				((EocActivity) cordova.getActivity()).startBattleActivity(Constants.MSG_RUN_BATTLE, args.getString(0));
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id+"");
			params.put("field", fieldID+"");
			// Analytics parameters are sent as strings, for example id "10001" and field "10001"
			// when no field was given.
			Constants.logEvent("Battle Start", params);

			// The web layer receives "1" as the success payload, and control then falls through to
			// the final return true.
			returnData("1", callbackContext);
		}else if(action.equals("menuTypeSetting")){
			args.getString(0);

			final int nType = args.getInt(0);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).setUserType(nType);
				}
			});

			return true;
		}else if(action.equals("paymentRequest")){
			args.getString(0);

			final int nItemID = args.getInt(0);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).onBuyFeature(nItemID);
				}
			});

			return true;
		}else if(action.equals("sendLogout")){
			args.getString(0);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).onLogout();
				}
			});

			return true;
		} else if (action.equals("showCoupon")) {
			args.getString(0);
			return true;
		}else if (action.equals("sendWemeLeave")) {
			args.getString(0);
			return true;
		}else if(action.equals("reqWemeInfo")){
			args.getString(0);
			return true;
		}else if (action.equals("initWebPage")) {
			Log.d("wtf", "initWebPage!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			args.getString(0);
			return true;
		} else if (action.equals("paymentRequestInit")) {
			final int nItemID = args.getInt(0);
			final int dbTableId = args.getInt(1);

			Log.d("wtf2", "paymentRequestInit - " + dbTableId);

			// The table id is stored on the activity before onBuyFeature runs in the same
			// Runnable, so it is already set when the purchase starts.
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).mIapDbTableId = dbTableId;
					((EocActivity) cordova.getActivity()).onBuyFeature(nItemID);
				}
			});
		} else if (action.equals("paymentRequestResult")) {
			final boolean bResult = args.getBoolean(0);

			Log.d("wtf2", "paymentRequestResult - " + bResult);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Only a successful result clears the stored in-app purchase data. A failure
					// just logs.
					if (bResult == true) {
						((EocActivity) cordova.getActivity()).clearAllIapData();
						Log.d("wtf2", "인앱결제 성공 응답메시지 - 임시 저장목록 삭제");
					} else {
						Log.d("wtf2", "인앱결제 실패 응답메시지 ");
					}
				}
			});
		}else if (action.equals("saveInviteCode")) {
			final String sInviteCode = args.getString(0);

			Log.d("wtf2", "saveInviteCode - " + sInviteCode);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Log.d("wtf2", "클립보드 복사 - " + sInviteCode);
					((EocActivity) cordova.getActivity()).copyToTheClipboard(sInviteCode);
				}
			});
		} else if (action.equals("FacebookLogin")) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).FacebookLogin();
				}
			});
		} else if (action.equals("GamecenterLogin")) {
			// not supported on this platform
		}else if (action.equals("GoogleplayLogin")) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).GooglePlayLogin();
				}
			});
		}  else if (action.equals("menuWarSetting")) {

			final int warFlag = args.getInt(0);
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).setWarType(warFlag);
				}
			});
		} else if ( action.equals("sendNewVersion")) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).sendNewVersion();
				}
			});
		}else if(action.equals("selectedServerUrl")){
			// Evaluated before g_player_id is overwritten, so it tells the activity whether no
			// player id was known before this call.
			final boolean bSetUserId = Constants.g_player_id.isEmpty();

			// Arguments are, in order, server URL, player id, token and key. They are written to
			// Constants on the calling thread before the Runnable reads them.
			Constants.g_strEocServerUrl = args.getString(0);
			Constants.g_player_id = args.getString(1);
			Constants.g_player_token = args.getString(2);
			Constants.g_player_key = args.getString(3);

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// The four values are joined with |, so "u","7","t","k" becomes "u|7|t|k".
					String strValue = Constants.g_strEocServerUrl + "|" + Constants.g_player_id + "|" + Constants.g_player_token + "|" + Constants.g_player_key;

					Log.d ("wtf", "g_strEocServerUrl:" + Constants.g_strEocServerUrl);
					Log.d ("wtf", "g_player_id:" + Constants.g_player_id);

					((EocActivity)  cordova.getActivity()).selectedServerUrl(strValue, bSetUserId);
				}
			});
		} else if (action.equals("startDeckManagement")) {
			final int layerType = args.getInt(0);
			// The management and map screens here and below are all opened with the string "0" as
			// their last argument.
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).startDeckManagement(layerType,"0");
				}
			});
		}else if (action.equals("startItemManagement")) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).startItemManagement("0");
				}
			});
		}else if (action.equals("startMapView")) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((EocActivity) cordova.getActivity()).startMapView("0");
				}
			});
		} else if (action.equals("logEvent")) {
			final String eventName = args.getString(0);
			final int paramCount = args.length();
			final HashMap<String, String> parameters = new HashMap<String, String>();

			// remaining arguments are key/value pairs
			if( paramCount > 1 ) {
				// Arguments after the event name are read as key/value pairs: at each even index
				// i, args[i-1] is the key and args[i] the value. For ["Open","a","1","b","2"],
				// pairs a=1 and b=2 are stored. An unpaired last element, as in a four-element
				// array, is dropped, and a repeated key keeps its last value.
				for (int i = 1; i < paramCount; i++) {
					if (i % 2 == 0) {
						String key = args.getString(i - 1);
						String value = args.getString(i);
						parameters.put(key, value);
					}
				}

			}

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// With only the event name, null is passed instead of the empty map.
					if( paramCount > 1 )
					{
						Constants.logEvent(eventName, parameters);
					}
					else{
						Constants.logEvent(eventName, null);
					}
				}
			});
		} else {
			Log.d("plugin", "plugin action : " + action);
			// Returning false tells Cordova this plugin does not handle the action.
			return false;
		}

		// Branches that did not return above end here as handled, and only battleStart among them
		// has sent a result to the callback.
		return true;
	}

	/**
	 * Sends a non-empty message as the success payload. A null or empty message reports the fixed
	 * error text instead.
	 */
	private void returnData(String message, CallbackContext callbackContext){

		Log.d("wtf", "returnData::message : "+message);
		if(message != null && message.isEmpty()==false ){
			callbackContext.success(message);
		}else{
			callbackContext.error("returnData error");
		}
	}
}
