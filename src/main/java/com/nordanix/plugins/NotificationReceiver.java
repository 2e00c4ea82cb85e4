package com.nordanix.plugins;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Receives every alarm ANotificationManager sets: a game or s3 notification is shown, and the extra
 * "message" s3check, gwalletcheck or gwalletfrequencycheck runs that server check instead.
 */
public class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "ANotificationManager";

	// Channel of the notifications on API 26+
	private static final String CHANNEL_ID = "anm";

	@Override
	public void onReceive( final Context context, final Intent intent ) {
		final String message = intent.getStringExtra( "message" );
		Log.d( TAG, "onReceive( " + message + " )" );

		if( "s3check".equals( message ) || "gwalletcheck".equals( message ) || "gwalletfrequencycheck".equals( message ) ) {
			// The checks fetch from the network, which must not run on the main thread.
			final PendingResult result = goAsync();
			new Thread( new Runnable() {
				public void run() {
					try {
						SharedPreferences sprefs = context.getSharedPreferences( ANotificationManager.SHAREDPREF_NAME, Context.MODE_PRIVATE );
						if( message.equals( "s3check" ) ) {
							S3Check( context, sprefs );
						}
						else {
							GWalletCheck( context, sprefs, message.equals( "gwalletfrequencycheck" ) );
						}
					}
					catch( Exception e ) {
						// A failed fetch changes nothing.
						Log.w( TAG, message + " failed: " + e );
					}
					finally {
						result.finish();
					}
				}
			} ).start();
		}
		else {
			long time = intent.getLongExtra( "time", System.currentTimeMillis() );
			Show( context, (int) time, message, intent.getStringExtra( "url" ) );
		}
	}

	/**
	 * Fetch the push list (time|message|url per line) from SERVERURL, else PUSH_URL, and schedule
	 * each notification still ahead that the log doesn't hold yet, logged with the source "s3".
	 */
	private static void S3Check( Context context, SharedPreferences sprefs ) throws Exception {
		String url = sprefs.getString( ANotificationManager.SHAREDPREF_KEY_SERVERURL, "" );
		if( url.equals( "" ) ) {
			url = sprefs.getString( "PUSH_URL", "" );
		}
		String list = Fetch( url );
		long now = System.currentTimeMillis();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		String log = sprefs.getString( ANotificationManager.SHAREDPREF_KEY_LOG, "" );
		for( String line : list.split( "\n" ) ) {
			String[] fields = line.trim().split( "\\|", -1 );
			if( fields.length != 3 || !fields[0].matches( "\\d+" ) ) {
				continue;
			}
			long time = Long.parseLong( fields[0] );
			String entry = time + "|" + fields[1] + "|" + fields[2];
			if( time <= now || ( ";" + log ).contains( ";" + entry + "|" ) ) {
				continue;
			}

			Intent intent = new Intent( context, NotificationReceiver.class );
			intent.putExtra( "time", time );
			intent.putExtra( "message", fields[1] );
			intent.putExtra( "url", fields[2] );
			intent.putExtra( "source", "s3" );
			PendingIntent pendingIntent = PendingIntent.getBroadcast( context, (int) time, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
			alarmManager.set( AlarmManager.RTC_WAKEUP, time, pendingIntent );
			log += entry + "|s3" + ";";
		}

		SharedPreferences.Editor edit = sprefs.edit();
		if( !log.equals( "" ) ) {
			edit.putString( ANotificationManager.SHAREDPREF_KEY_LOG, log );
		}
		edit.putLong( ANotificationManager.SHAREDPREF_KEY_LAST_UPDATE, now );
		edit.commit();
	}

	/**
	 * Ask GW_URL for the wallet answer of GW_STORE and GW_SKU and show a non-empty one, or with
	 * frequency=1 for the interval of the gwallet check, which is stored and, when it changed, set.
	 */
	private static void GWalletCheck( Context context, SharedPreferences sprefs, boolean frequency ) throws Exception {
		String url = sprefs.getString( ANotificationManager.SHAREDPREF_KEY_GW_URL, "" );
		url += ( url.contains( "?" ) ? "&" : "?" ) + "store=" + URLEncoder.encode( sprefs.getString( ANotificationManager.SHAREDPREF_KEY_GW_STORE, "" ), "UTF-8" )
				+ "&sku=" + URLEncoder.encode( sprefs.getString( ANotificationManager.SHAREDPREF_KEY_GW_SKU, "" ), "UTF-8" );
		long now = System.currentTimeMillis();

		if( !frequency ) {
			String answer = Fetch( url ).trim();
			if( !answer.equals( "" ) ) {
				Show( context, ANotificationManager.INDEX_GWALLET, answer, null );
			}
			sprefs.edit().putLong( ANotificationManager.SHAREDPREF_KEY_GW_LAST_UPDATE, now ).commit();
			return;
		}

		long interval = Long.parseLong( Fetch( url + "&frequency=1" ).trim() );
		boolean changed = interval != sprefs.getLong( ANotificationManager.SHAREDPREF_KEY_GW_FREQUENCY, -1 );
		sprefs.edit().putLong( ANotificationManager.SHAREDPREF_KEY_GW_FREQUENCY, interval ).commit();
		if( changed ) {
			// The same intent and request code as ScheduleServerChecks, so this replaces its alarm.
			Intent gwIntent = new Intent( context, NotificationReceiver.class );
			gwIntent.putExtra( "message", "gwalletcheck" );
			PendingIntent pi = PendingIntent.getBroadcast( context, ANotificationManager.INDEX_GWALLET, gwIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
			AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
			alarmManager.setInexactRepeating( AlarmManager.RTC_WAKEUP, now + interval, interval, pi );
		}
	}

	/**
	 * Post a notification with the message under the app's label; a tap opens the url when there is
	 * one, else starts the app.
	 */
	private static void Show( Context context, int id, String message, String url ) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		CharSequence label = context.getApplicationInfo().loadLabel( context.getPackageManager() );

		Notification.Builder builder;
		if( Build.VERSION.SDK_INT >= 26 ) {
			notificationManager.createNotificationChannel( new NotificationChannel( CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT ) );
			builder = new Notification.Builder( context, CHANNEL_ID );
		}
		else {
			builder = new Notification.Builder( context );
		}
		builder.setSmallIcon( context.getResources().getIdentifier( "anm_notification", "drawable", context.getPackageName() ) );
		builder.setContentTitle( label );
		builder.setContentText( message );
		builder.setAutoCancel( true );

		Intent tap;
		if( url != null && !url.equals( "" ) ) {
			tap = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		}
		else {
			tap = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		}
		if( tap != null ) {
			builder.setContentIntent( PendingIntent.getActivity( context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
		}

		notificationManager.notify( id, builder.build() );
	}

	/**
	 * The body of a GET of the url, as text; throws when the fetch fails.
	 */
	private static String Fetch( String url ) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		try {
			if( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
				throw new Exception( "HTTP " + connection.getResponseCode() + " from " + url );
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for( int n; ( n = in.read( buffer ) ) > 0; ) {
				out.write( buffer, 0, n );
			}
			return out.toString( "UTF-8" );
		}
		finally {
			connection.disconnect();
		}
	}
}
