/*
 * Receives Google Cloud Messaging callbacks for the app and turns them into user-visible
 * notifications. Registration, unregistration and errors are only logged. An incoming message is
 * shown as a notification and also rebroadcast inside the app, and a deleted-messages report
 * becomes a basic notification. The notification builders all follow one pattern: tapping opens
 * MainActivity with clear-top and single-top flags, and each posts under notification id 0, so
 * every new notification replaces whichever one from this class is showing.
 */
package com.oblalia.eoceng;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService 
{
	/**
	 * Handed to the base service through the no-argument constructor as the sender it registers
	 * for.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "gcm";
	
	public GCMIntentService(){
		super(SENDER_ID);
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);	
	}
	
	/**
	 * Delivers the message text to in-app receivers that listen for the action string
	 * "GCM_RECEIVED_ACTION" and read the text from the "gcm" extra; the action and extra key here
	 * must match those receivers.
	 */
	private void sendGCMIntent(Context _context, String _msg){
		Intent _intent = new Intent();
		
		_intent.setAction("GCM_RECEIVED_ACTION");
		_intent.putExtra("gcm", _msg);
		
		_context.sendBroadcast(_intent);
	}

	@Override
	protected void onRegistered( Context context, String registrationId ) 
	{
		Log.i(TAG, "Device registered");
	}

	@Override
	protected void onUnregistered( Context context, String registrationId ) 
	{
		Log.i(TAG, "Device unregistered");
		// Both branches only log; the registration state is read but nothing is changed either
		// way.
		if(GCMRegistrar.isRegisteredOnServer(context))
		{
			Log.d( "wtf", "registered on server" );
		} 
		else 
		{
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// The count of messages the server discarded fills the gcm_deleted format string; for
		// example, total 3 is formatted into that string and posted through sendBasicNotification.
		String message = getString(R.string.gcm_deleted, total);
		sendBasicNotification(context, message);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Defers to the base class, whose boolean result the library uses to decide whether to
		// retry.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent ) 
	{
		Log.i( TAG, "Received message"); 
		
		String style = intent.getStringExtra("style");
		// Only the "message" extra is used further; if the payload lacks it, msg is null and flows
		// into both the notification text and the broadcast.
		String msg = intent.getStringExtra("message");		
		String imgURL = intent.getStringExtra("image");
		
		// The notification is posted before the in-app broadcast, so the user sees it even when no
		// receiver is listening.
		generateNotification( context, msg );
		sendGCMIntent(context, msg);
	}
	
	private static void generateNotification(Context context, String message)
	{
		int icon = R.drawable.small_icon;
		String title = context.getString( R.string.app_name );
		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent(context, MainActivity.class );
		notificationIntent.setFlags( 	Intent.FLAG_ACTIVITY_CLEAR_TOP |
										Intent.FLAG_ACTIVITY_SINGLE_TOP );
		
		// Request code 0 and flags 0 are shared by every method here, so equal MainActivity
		// intents resolve to the same pending intent.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		notification.setLatestEventInfo(context, title, message, intent);
		// Dismisses the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Fixed id 0 means a new message replaces the previous notification rather than stacking.
		notificationManager.notify(0, notification);
	}	
	
	@SuppressLint("NewApi")
	public void sendBasicNotification(Context _context, String _msg){
		int _iconId = R.drawable.small_icon;
		String _title = _context.getString(R.string.app_name);
		String _secTitle = _context.getString(R.string.sub_title);
		int _secIconId = 0;
		
		Intent _notiIntent = new Intent(_context, MainActivity.class);
		_notiIntent.setFlags( 	Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP );
		
		PendingIntent _pIntent = PendingIntent.getActivity(_context, 0, _notiIntent, 0);
		
		// The builder takes this service as its context while strings come from _context. Unlike
		// the other builders, no auto-cancel is set, so the notification stays after a tap. The
		// action uses icon 0 and the sub_title label and opens the same MainActivity intent.
		@SuppressWarnings("deprecation")
		Notification.Builder _builder = new Notification.Builder(this)
		.setContentTitle(_title)
		.setContentText(_msg)
		.setSmallIcon(_iconId)
		.addAction(_secIconId, _secTitle, _pIntent);
		
        Notification _noti = _builder.build();
                
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, _noti);
	}
	
	@SuppressLint("NewApi")
	public void sendBigTextStyleNotification(Context _context, String _msg){
		int _iconId = R.drawable.small_icon;
		String _title = _context.getString(R.string.app_name);
		String _secTitle = _context.getString(R.string.sub_title);
		int _secIconId = 0;
		
		Intent _notiIntent = new Intent(_context, MainActivity.class);
		_notiIntent.setFlags( 	Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP );
		
		PendingIntent _pIntent = PendingIntent.getActivity(_context, 0, _notiIntent, 0);
		
		@SuppressWarnings("deprecation")
		Notification.Builder _builder = new Notification.Builder(this);
		_builder.setContentTitle(_title).setContentText(_msg)
		.setSmallIcon(_iconId)
		.addAction(_secIconId, _secTitle, _pIntent)
		.setAutoCancel(true);		
		
		// BigTextStyle repeats _msg as the expanded text, so long messages are shown in full when
		// the notification is expanded.
		Notification _noti = new Notification.BigTextStyle(_builder ).bigText(_msg).build();
                
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, _noti);
	}	
	
	@SuppressLint("NewApi")
	public void sendBigPictureStyleNotification(Context _context, String _msg, int resImage)
	{
		int _iconId = R.drawable.small_icon;
		String _title = _context.getString(R.string.app_name);
		String _secTitle = _context.getString(R.string.sub_title);
		int _secIconId = R.drawable.ic_launcher;
		
		String share = "Share";
		int shareIcon = R.drawable.ic_launcher_share;
		
		Intent _notiIntent = new Intent(_context, MainActivity.class);
		_notiIntent.setFlags( 	Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP );
				
		PendingIntent _pIntent = PendingIntent.getActivity(_context, 0, _notiIntent, 0);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);		
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out Empire Of Chaos at: \n https://play.google.com/store/apps/details?id=com.oblalia.eoceng");
		shareIntent.setType("text/plain");
		// The share action uses ACTION_SEND with plain-text type and fixed share text, built
		// with a null options bundle from the application context.
		PendingIntent shareNotiIntent = PendingIntent.getActivity(getApplicationContext(), 0, shareIntent, 0, null);
		
		@SuppressWarnings("deprecation")
		Notification.Builder _builder = new Notification.Builder(this);
		_builder.setContentTitle(_title).setContentText(_msg)
		.setSmallIcon(_iconId)
		.addAction(_secIconId, _secTitle, _pIntent)
		.addAction(shareIcon, share, shareNotiIntent);
		
		// resImage must be a drawable resource id in this service's resources; it is decoded to a
		// bitmap for the expanded picture, and auto-cancel is set on the built notification.
		Notification _noti = new Notification.BigPictureStyle(_builder).bigPicture(BitmapFactory.decodeResource(getResources(), resImage)).build();
		_noti.flags |= Notification.FLAG_AUTO_CANCEL;
                
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, _noti);
	}
	
	@SuppressLint("NewApi")
	public void sendInboxStyleNotification(Context _context, String _msg)
	{
		int _iconId = R.drawable.small_icon;
		String _title = _context.getString(R.string.app_name);
		long _whenToShowNoti = System.currentTimeMillis();
		
		int _secIconId = R.drawable.ic_launcher;
		String _secTitle = _context.getString(R.string.sub_title);
		
		Intent _notiIntent = new Intent(_context, MainActivity.class);
		_notiIntent.setFlags( 	Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP );
				
		PendingIntent _pIntent = PendingIntent.getActivity(_context, 0, _notiIntent, 0);

		@SuppressWarnings("deprecation")
		Notification.Builder _builder = new Notification.Builder(this)
		.setContentTitle(_title)
		.setContentText(_msg)
		.setSmallIcon(_iconId)
		.addAction(_secIconId, _secTitle, _pIntent);
		
		// The inbox lines and the "+2 more" summary are fixed text; _msg only appears as the
		// collapsed content text.
		Notification _noti = new Notification.InboxStyle( _builder )
		.addLine("First message").addLine("Second message").addLine("Thrid message").addLine("Fourth Message").setSummaryText("+2 more").build();
		_noti.flags |= Notification.FLAG_AUTO_CANCEL;
                
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, _noti);
	}	
}
