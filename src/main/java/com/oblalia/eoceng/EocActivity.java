/*
 * The web UI: a Cordova activity that loads Constants.DEFAULT_URL, whose pages reach the app through
 * the EocEvent plugin. It shows the footer menu over the page, switches to the native screens and
 * the video player, saves the sound settings in the forms MainActivity reads on the next start,
 * and asks the billing and sign-in services for the page.
 */
package com.oblalia.eoceng;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.oblalia.eoceng.base.NcActivity;
import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;

import java.io.FileOutputStream;

import org.json.JSONObject;

import billing.BillingService;
import signin.SignInService;

public class EocActivity extends NcActivity
{
	private static final String TAG = "EocActivity";

	/** Table id of the purchase in progress; a verified purchase is saved under it in "IapData". */
	public int mIapDbTableId = 0;

	private View mFooterMenu = null;
	private ViewGroup mFooterItems = null;
	private View mNewMessage = null;
	private int mUserType = 0;
	private int mWarType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Constants.preLoadEffectSounds();
		loadUrl(Constants.DEFAULT_URL);

		// The footer menu lies over the bottom of the page; a tap tells the page which item it was.
		mFooterMenu = getLayoutInflater().inflate(R.layout.footer_menu, null);
		addContentView(mFooterMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mFooterItems = mFooterMenu.findViewById(R.id.footer_items);
		mNewMessage = mFooterMenu.findViewById(R.id.footer_new_message);
		for (int i = 0; i < mFooterItems.getChildCount(); i++) {
			final int index = i;
			mFooterItems.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callPage("onFooterMenu(" + index + "," + mUserType + "," + mWarType + ")");
				}
			});
		}
	}

	private void callPage(String script)
	{
		appView.loadUrl("javascript:" + script);
	}

	public void setFooterMenuVisible(boolean visible, int groupCode)
	{
		mFooterMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
		for (int i = 0; i < mFooterItems.getChildCount(); i++)
			mFooterItems.getChildAt(i).setSelected(i == groupCode);
	}

	public void setNewMessage(boolean newMessage)
	{
		mNewMessage.setVisibility(newMessage ? View.VISIBLE : View.GONE);
	}

	public void setUserType(int userType)
	{
		mUserType = userType;
	}

	public void setWarType(int warType)
	{
		mWarType = warType;
	}

	/** Hands msgId and msgString to the engine screen, which sends them on when it resumes. */
	public void startBattleActivity(int msgId, String msgString)
	{
		Constants.GAME_STATE = 0;
		Constants.MSG_ID = msgId;
		Constants.MSG_STRING = msgString;

		Intent intent = new Intent(this, EocNativeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/** Plays the video first; EocPlayer starts the battle when the video ends. */
	public void startBattleActivityWithPlayVideo(int video, int msgId, String msgString)
	{
		Intent intent = new Intent(this, EocPlayer.class);
		intent.putExtra("fileIndex", video);
		intent.putExtra("battleMsgID", msgId);
		intent.putExtra("battleMsgString", msgString);
		startActivity(intent);
	}

	public void playVideo(int index)
	{
		Intent intent = new Intent(this, EocPlayer.class);
		intent.putExtra("fileIndex", index);
		startActivity(intent);
	}

	/** layerType picks the screen: 0 decks, 2 evolution, 3 enhancement (MSG_RUN_DECKS + layerType * 1000). */
	public void startDeckManagement(int layerType, String msg)
	{
		startBattleActivity(Constants.MSG_RUN_DECKS + layerType * 1000, msg);
	}

	public void startItemManagement(String msg)
	{
		startBattleActivity(Constants.MSG_RUN_INVENTORY, msg);
	}

	public void startMapView(String msg)
	{
		startBattleActivity(Constants.MSG_RUN_MAP, msg);
	}

	/**
	 * Saves the music and effect flags where the next start reads them: the "Options" preferences
	 * (bBGM, bEFS), Constants' flags, and the characters '1'/'0' in the first two bytes of eoc.data.
	 */
	public void saveSoundState()
	{
		Constants.BGM_FLAG = NcHelper.sMusicEnabled;
		Constants.EFS_FLAG = NcHelper.sSoundEnabled;

		getSharedPreferences("Options", MODE_PRIVATE).edit()
			.putBoolean("bBGM", NcHelper.sMusicEnabled)
			.putBoolean("bEFS", NcHelper.sSoundEnabled)
			.apply();

		try {
			FileOutputStream out = openFileOutput("eoc.data", MODE_PRIVATE);
			out.write(new byte[] { (byte) (NcHelper.sMusicEnabled ? '1' : '0'), (byte) (NcHelper.sSoundEnabled ? '1' : '0') });
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "saveSoundState failed", e);
		}
	}

	public void onBackEvent()
	{
		if (appView.canGoBack())
			appView.backHistory();
	}

	public void sendNewVersion()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	public void copyToTheClipboard(String text)
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("invite code", text));
	}

	/** value is "url|id|token|key"; the player id becomes the analytics user id when setUserId. */
	public void selectedServerUrl(String value, boolean setUserId)
	{
		CommonFunctions.nativeCallback(Constants.MSG_SELECTED_SERVER_URL, value);
		if (setUserId) {
			FlurryAgent.setUserId(Constants.g_player_id);
			Log.d(TAG, "analytics user id : " + Constants.g_player_id);
		}
	}

	public void onLogout()
	{
		Constants.g_strEocServerUrl = "";
		Constants.g_player_id = "";
		Constants.g_player_token = "";
		Constants.g_player_key = "";

		loadUrl(Constants.DEFAULT_URL);
	}

	/** A purchase counts only once the engine has verified it; then it is kept until the server confirms. */
	public void onBuyFeature(int itemId)
	{
		BillingService.Purchase purchase = BillingService.purchase(itemId);
		if (purchase != null && CommonFunctions.verifyPurchase(purchase.data, purchase.signature)) {
			getSharedPreferences("IapData", MODE_PRIVATE).edit().putString(String.valueOf(mIapDbTableId), purchase.data).apply();
			callPage("onPaymentResult(" + mIapDbTableId + "," + JSONObject.quote(purchase.data) + "," + JSONObject.quote(purchase.signature) + ")");
		} else {
			Toast.makeText(this, "Purchase failed.", Toast.LENGTH_LONG).show();
		}
	}

	public void clearAllIapData()
	{
		getSharedPreferences("IapData", MODE_PRIVATE).edit().clear().apply();
	}

	public void FacebookLogin()
	{
		login("facebook");
	}

	public void GooglePlayLogin()
	{
		login("googleplay");
	}

	private void login(String provider)
	{
		String account = SignInService.account(provider);
		if (account == null) {
			Toast.makeText(this, "Login failed.", Toast.LENGTH_LONG).show();
		} else {
			callPage("onLogin(" + JSONObject.quote(provider) + "," + JSONObject.quote(account) + ")");
		}
	}
}
