package com.nordanix.plugins;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

/**
 * This class manages creating, scheduling and clearing local notifications, along with the repeating server check alarms.
 */
public class ANotificationManager {

	/**
	 * Kept only as a value written to the debug log in Init.
	 */
	private static final String VERSION = "2.2.2";

	// 1 hour
	private static final long TIME_MILLIS_HOUR = ( 3600 * 1000 );
	// 1 day
	private static final long TIME_MILLIS_DAY = ( TIME_MILLIS_HOUR * 24 );

	// Shared preferences file name and keys
	public static final String SHAREDPREF_NAME = "anm";
	/**
	 * Renaming any of these key values leaves entries already stored on a device unread under the
	 * new key.
	 */
	public static final String SHAREDPREF_KEY_LAST_UPDATE = "LAST_UPDATE";
	public static final String SHAREDPREF_KEY_ENABLED = "ENABLED";
	public static final String SHAREDPREF_KEY_LOG = "LOG";
	public static final String SHAREDPREF_KEY_DEBUG = "DEBUG";
	public static final String SHAREDPREF_KEY_BUILD_TYPE = "BUILD_TYPE";
	public static final String SHAREDPREF_KEY_GW_STORE = "GW_STORE";
	public static final String SHAREDPREF_KEY_GW_SKU = "GW_SKU";
	public static final String SHAREDPREF_KEY_GW_URL = "GW_URL";
	public static final String SHAREDPREF_KEY_GW_FREQUENCY = "GW_FREQUENCY";
	public static final String SHAREDPREF_KEY_GW_LAST_UPDATE = "GW_LAST_UPDATE";
	public static final String SHAREDPREF_KEY_SERVERURL = "SERVERURL";

	// Repeat interval of the s3 check
	public static final long S3_CHECK_FREQUENCY = TIME_MILLIS_HOUR;
	// Repeat interval of the gwallet frequency check
	public static final long GWALLET_FRQ_CHECK_FREQUENCY = TIME_MILLIS_HOUR;
	// Default repeat interval of the gwallet check
	public static final long GWALLET_CHECK_FREQUENCY = TIME_MILLIS_DAY;

	// DEBUG builds of games will check the servers every minute
	public static final long DEBUG_S3_CHECK_FREQUENCY = ( 60 * 1000 );
	public static final long DEBUG_GWALLET_FRQ_CHECK_FREQUENCY = ( 60 * 1000 );
	public static final long DEBUG_GWALLET_CHECK_FREQUENCY = ( 60 * 1000 );

	// Push server URL, stored under PUSH_URL
	public static String pushURL = "";

	/**
	 * Selects the one-minute check intervals in ScheduleServerChecks and enables stack traces in
	 * Init.
	 */
	private static boolean DEBUG = false;
	// "secret" override for DEBUG.  only set during the initial call to init
	private static boolean TRUE_DEBUG = false;

	/**
	 * Every public entry point loads this from the current Unity activity when null, so any of
	 * them may run before Init.
	 */
	private static SharedPreferences sprefs;

	// Request codes of the server check alarms
	public static final int INDEX_LEGACY = 0;
	/**
	 * Request codes of the repeating checks. Alarms are cancelled by request code, so these values
	 * must stay distinct and unchanged between releases.
	 */
	public static final int INDEX_S3 = 1;
	public static final int INDEX_GWALLET = 2;
	public static final int INDEX_GWALLET_FRQ = 3;

	/**
	 * Stores the configuration, clears shown notifications and, unless disabled, schedules the
	 * server check alarms. UnityPlayer.currentActivity must be non-null.
	 */
	public static void Init( String pushURL, boolean debug, String buildType, String gwStore, String gwSKU, String gwURL, String serverURL ) {

		// The parameter shadows the static field, hence the qualified assignment.
		ANotificationManager.pushURL = pushURL;

		TRUE_DEBUG = debug;
		DEBUG = debug;

		// KEY_ENABLED will be set to true by default.
		// KEY_LOG will be empty by default
		if( sprefs == null ) {
			sprefs = UnityPlayer.currentActivity.getSharedPreferences( SHAREDPREF_NAME, Context.MODE_PRIVATE );
		}

		Log( "Init( " + debug + ", " + buildType + ", " + gwStore + ", " + gwSKU + ", " + gwURL + ", " + serverURL + " )" );
		Log( "ANotificationManager Version: " + VERSION );
		Log( "ANDROID_ID: " + Settings.Secure.getString( UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID ) );

		// All changes go through one editor and one commit below, so an exception in the version
		// lookup does not drop the earlier puts.
		SharedPreferences.Editor edit = sprefs.edit();
		if( TRUE_DEBUG ) {
			edit.putBoolean( SHAREDPREF_KEY_DEBUG, TRUE_DEBUG );
		}
		else {
			edit.remove( SHAREDPREF_KEY_DEBUG );
		}
		edit.putString( SHAREDPREF_KEY_BUILD_TYPE, buildType );
		edit.putString( SHAREDPREF_KEY_GW_STORE, gwStore );
		edit.putString( SHAREDPREF_KEY_GW_SKU, gwSKU );
		edit.putString( SHAREDPREF_KEY_GW_URL, gwURL );
		// Stored under a literal key rather than one of the SHAREDPREF_ constants.
		edit.putString( "PUSH_URL", pushURL );

		// A null or empty server URL removes any stored override.
		if( serverURL != null && !serverURL.equals( "" ) ) {
			// The override is kept only when versionName is not "1.0.0" and versionCode is above
			// 100.
			try {
				// Only allow URL override if this is an update
				if( !UnityPlayer.currentActivity.getPackageManager().getPackageInfo( UnityPlayer.currentActivity.getPackageName(), 0 ).versionName.equals(
						"1.0.0" )
						&& UnityPlayer.currentActivity.getPackageManager().getPackageInfo( UnityPlayer.currentActivity.getPackageName(), 0 ).versionCode > 100 ) {

					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "**********                WARNING                **********" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "Using legacy URL override." );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );

					edit.putString( SHAREDPREF_KEY_SERVERURL, serverURL );
				}
				else {
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "**********                WARNING                **********" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "Attempted to use URL override on initial release, ignoring." );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
					LogError( "***********************************************************" );
				}
			}
			catch( Exception e ) {
				if( DEBUG ) {
					e.printStackTrace();
				}
				// If the package lookup throws, the override is stored anyway.
				edit.putString( SHAREDPREF_KEY_SERVERURL, serverURL );
			}
		}
		else {
			edit.remove( SHAREDPREF_KEY_SERVERURL );
		}

		// commit() writes synchronously before returning, unlike apply().
		edit.commit();
		ClearActiveNotifications();

		// A missing ENABLED value counts as true, so a fresh install schedules the checks.
		if( sprefs.getBoolean( SHAREDPREF_KEY_ENABLED, true ) ) {
			ScheduleServerChecks();
		}
	}

	/**
	 * Schedule a notification the given number of seconds from now.
	 */
	public static void ScheduleNotificationSecFromNow( int secondsFromNow, String message, String url ) {
		Log( "ScheduleNotificationSecFromNow( " + secondsFromNow + ", " + message + ", " + url + " )" );
		// The 1000L keeps the product long. With an int, anything above about 2,147,483 seconds
		// would overflow. For example, 3600 seconds adds 3,600,000 ms.
		ScheduleNotificationMillisFromEpoch( System.currentTimeMillis() + ( secondsFromNow * 1000L ), message, url );
	}

	/**
	 * Schedule a notification via the AlarmManager, delivered to NotificationReceiver.
	 */
	public static void ScheduleNotificationMillisFromEpoch( long timeMillisFromEpoch, String message, String url ) {
		Log( "ScheduleNotificationMillisFromEpoch( " + timeMillisFromEpoch + ", " + message + ", " + url + " )" );

		// While disabled, nothing is scheduled or logged.
		if( IsEnabled() ) {
			Intent intent = new Intent( UnityPlayer.currentActivity, NotificationReceiver.class );
			intent.putExtra( "time", timeMillisFromEpoch );
			intent.putExtra( "message", message );
			intent.putExtra( "url", url );
			// The "game" tag marks the entries ClearScheduledNotifications cancels.
			intent.putExtra( "source", "game" );

			// The request code derived from the time keeps each notification's PendingIntent distinct
			PendingIntent pendingIntent = PendingIntent.getBroadcast( UnityPlayer.currentActivity, (int) timeMillisFromEpoch, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

			AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService( Context.ALARM_SERVICE );
			// An alarm set with a PendingIntent equal to an existing one replaces it, so two
			// notifications for the same millisecond leave only the later one.
			alarmManager.set( AlarmManager.RTC_WAKEUP, timeMillisFromEpoch, pendingIntent );

			if( sprefs == null ) {
				sprefs = UnityPlayer.currentActivity.getSharedPreferences( SHAREDPREF_NAME, Context.MODE_PRIVATE );
			}

			// Record the notification in the log so it can be cancelled later
			String log = sprefs.getString( SHAREDPREF_KEY_LOG, "" );
			// Entry format is time|message|url|game followed by ';', e.g. "5000|Hi|u|game;". The
			// time must come before the first '|': ClearScheduledNotifications splits the log at
			// each ';' that the next entry's time or the end follows.
			log += timeMillisFromEpoch + "|" + message + "|" + url + "|game" + ";";

			SharedPreferences.Editor edit = sprefs.edit();
			edit.putString( SHAREDPREF_KEY_LOG, log );
			edit.commit();
		}
	}

	/**
	 * Cancel all active notifications
	 */
	public static void ClearActiveNotifications() {
		Log( "ClearActiveNotifications()" );
		try {
			NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService( Context.NOTIFICATION_SERVICE );
			// This removes only notifications already shown. Scheduled alarms stay.
			notificationManager.cancelAll();
		}
		catch( Exception e ) {
		}
	}

	/**
	 * Cancel the scheduled game notifications in the log, or all of them when notifications are disabled.
	 */
	public static void ClearScheduledNotifications() {
		Log( "ClearScheduledNotifications()" );

		try {

			if( sprefs == null ) {
				sprefs = UnityPlayer.currentActivity.getSharedPreferences( SHAREDPREF_NAME, Context.MODE_PRIVATE );
			}

			Intent intent = new Intent( UnityPlayer.currentActivity, NotificationReceiver.class );
			AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService( Context.ALARM_SERVICE );

			// A null log means nothing is recorded, and then nothing is cancelled.
			String log = sprefs.getString( SHAREDPREF_KEY_LOG, null );

			// Make sure there's a Log to read from
			if( log != null ) {
				// Used to write new Log
				String newLog = "";

				// A ';' inside a message stays in its entry, and split drops the trailing empty
				// string, so "1|a;b|c|game;2|c|d|game;" yields exactly two entries.
				String[] aLog = log.split( ";(?=\\d+\\||$)" );

				// Go through all notifications in log and get them off alarmManager
				for( int i = 0; i < aLog.length; i++ ) {
					// If an entry has no '|', substring throws and the outer catch ends the pass
					// without rewriting the log.
					int firstPipe = aLog[i].indexOf( "|" );
					// Get the time from the String in the Log's array
					long time = Long.parseLong( aLog[i].substring( 0, firstPipe ) );

					// Game notifications are cancelled, all of them when notifications are disabled
					if( !sprefs.getBoolean( SHAREDPREF_KEY_ENABLED, true ) || aLog[i].endsWith( "game" ) ) {
						// Create pending intent and cancel
						PendingIntent pendingIntent = PendingIntent.getBroadcast( UnityPlayer.currentActivity, (int) time, intent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
						// The intent carries no extras, but extras take no part in PendingIntent
						// matching. The component and the request code (int) time do, so this
						// matches the scheduled one.
						alarmManager.cancel( pendingIntent );
					}
					else {
						// Keep notifications that aren't cancelled
						newLog += aLog[i] + ";";
					}
				}

				// Write back the remaining log
				SharedPreferences.Editor edit = sprefs.edit();
				// An empty remainder removes the key instead of storing an empty string.
				if( newLog.equals( "" ) ) {
					edit.remove( SHAREDPREF_KEY_LOG );
				}
				else {
					edit.putString( SHAREDPREF_KEY_LOG, newLog );
				}

				edit.commit();
			}
		}
		catch( Exception e ) {
		}
	}

	/**
	 * Return KEY_ENABLED value
	 */
	public static boolean IsEnabled() {
		Log( "IsEnabled()" );

		if( sprefs == null ) {
			sprefs = UnityPlayer.currentActivity.getSharedPreferences( SHAREDPREF_NAME, Context.MODE_PRIVATE );
		}

		return sprefs.getBoolean( SHAREDPREF_KEY_ENABLED, true );
	}

	/**
	 * Set the KEY_ENABLED value
	 */
	public static void SetEnabled( boolean enable ) {
		Log( "SetEnabled(" + enable + ")" );

		if( sprefs == null ) {
			sprefs = UnityPlayer.currentActivity.getSharedPreferences( SHAREDPREF_NAME, Context.MODE_PRIVATE );
		}

		// XOR is true only when the stored value differs from the request. For example, stored
		// true with enable false gives true. Repeating the same call neither reschedules nor
		// cancels.
		boolean toggle = sprefs.getBoolean( SHAREDPREF_KEY_ENABLED, true ) ^ enable;

		SharedPreferences.Editor edit = sprefs.edit();
		edit.putBoolean( SHAREDPREF_KEY_ENABLED, enable );
		// ENABLED is written before the branches below, which read it.
		edit.commit();

		if( toggle ) {
			if( enable ) {
				ScheduleServerChecks();
			}
			else {
				CancelServerChecks();
				// This runs after ENABLED is saved as false, so every logged entry is cancelled,
				// not only game ones.
				ClearScheduledNotifications();
			}
		}

	}

	/**
	 * Schedule the repeating server check alarms.
	 */
	private static void ScheduleServerChecks() {
		// Each alarm reuses a fixed request code and intent, so calling this again replaces the
		// existing alarms instead of adding more.
		Log( "ScheduleServerChecks()" );

		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService( Context.ALARM_SERVICE );

		// s3 check
		Intent s3Intent = new Intent( UnityPlayer.currentActivity, NotificationReceiver.class );
		s3Intent.putExtra( "message", "s3check" );
		PendingIntent pi = PendingIntent.getBroadcast( UnityPlayer.currentActivity, INDEX_S3, s3Intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		// First triggers are 1, 3 and 5 seconds from now, so the three checks start in that order.
		alarmManager.setInexactRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, DEBUG ? DEBUG_S3_CHECK_FREQUENCY : S3_CHECK_FREQUENCY, pi );

		// gwallet check, at the stored frequency if there is one
		Intent gwIntent = new Intent( UnityPlayer.currentActivity, NotificationReceiver.class );
		gwIntent.putExtra( "message", "gwalletcheck" );
		pi = PendingIntent.getBroadcast( UnityPlayer.currentActivity, INDEX_GWALLET, gwIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		// A stored GW_FREQUENCY, in milliseconds, takes precedence over both the debug and release
		// defaults.
		long frequency = sprefs.getLong( SHAREDPREF_KEY_GW_FREQUENCY, DEBUG ? DEBUG_GWALLET_CHECK_FREQUENCY : GWALLET_CHECK_FREQUENCY );
		alarmManager.setInexactRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, frequency, pi );

		// gwallet frequency check
		Intent gwfrqIntent = new Intent( UnityPlayer.currentActivity, NotificationReceiver.class );
		gwfrqIntent.putExtra( "message", "gwalletfrequencycheck" );
		pi = PendingIntent.getBroadcast( UnityPlayer.currentActivity, INDEX_GWALLET_FRQ, gwfrqIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		alarmManager.setInexactRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, DEBUG ? DEBUG_GWALLET_FRQ_CHECK_FREQUENCY
				: GWALLET_FRQ_CHECK_FREQUENCY, pi );
	}

	/**
	 * Cancel the server check alarms.
	 */
	private static void CancelServerChecks() {
		Log( "CancelServerChecks()" );

		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService( Context.ALARM_SERVICE );

		// One intent without extras serves all four cancels, since only the component and request
		// code must match. Code 0 covers an alarm that this class no longer schedules.
		Intent intent = new Intent( UnityPlayer.currentActivity, NotificationReceiver.class );
		PendingIntent pendingIntent = PendingIntent.getBroadcast( UnityPlayer.currentActivity, INDEX_LEGACY, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		alarmManager.cancel( pendingIntent );
		pendingIntent = PendingIntent.getBroadcast( UnityPlayer.currentActivity, INDEX_S3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		alarmManager.cancel( pendingIntent );
		pendingIntent = PendingIntent.getBroadcast( UnityPlayer.currentActivity, INDEX_GWALLET, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		alarmManager.cancel( pendingIntent );
		pendingIntent = PendingIntent.getBroadcast( UnityPlayer.currentActivity, INDEX_GWALLET_FRQ, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		alarmManager.cancel( pendingIntent );
	}

	private static void Log( String message ) {
	}

	private static void LogError( String message ) {
	}
}
