/*
 * Static helpers shared across the app: a connectivity check, launchers for email, dialer, map and
 * browser intents that show a toast when the launch fails, string and boolean access to the
 * default shared preferences, SHA-256 hex hashing, and a background task that saves a Badge. Every
 * helper except the intent launchers takes its context from the App singleton, so callers need no
 * Context for those.
 */
package com.alrarex.qbeacon.sweden2014.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.BadgeDatabaseHelper;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.model.Badge;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.holoeverywhere.widget.Toast;

public class AppUtils {

	/**
	 * Returns true only when a ConnectivityManager exists and it reports an active network that is
	 * currently connected; a missing manager or no active network both give false.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean networkAvailable = false;
		if (connectivity != null) {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			networkAvailable = (networkInfo != null && networkInfo.isConnected());
		}
		return networkAvailable;
	}

	public static void sendEmail(Context context, String toEmail, String subject, String content) {
		Intent email = new Intent(Intent.ACTION_SENDTO);
		// A null recipient becomes an empty mailto address, so the chooser still opens and the
		// user types the address.
		email.setData(Uri.fromParts("mailto", toEmail != null ? toEmail : "", null));
		if (subject != null) {
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (content != null) {
			email.putExtra(Intent.EXTRA_TEXT, content);
		}
		try {
			// The chooser lets the user pick a mail app; if no activity can take the intent, the
			// exception is turned into a long toast.
			context.startActivity(Intent.createChooser(email, context.getString(R.string.send_email)));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(App.getInstance(), context.getString(R.string.no_application_found),
					Toast.LENGTH_LONG).show();
		}
	}

	public static void dialPhone(Context context, String phoneNumber) {
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
		// A null number becomes an empty tel URI, so the dialer opens with nothing filled in.
		phoneIntent.setData(Uri.fromParts("tel", phoneNumber != null ? phoneNumber : "", null));
		try {
			context.startActivity(Intent.createChooser(phoneIntent, context.getString(R.string.call_phone)));
		} catch (android.content.ActivityNotFoundException ex) {
			App.reportException(ex);
			Toast.makeText(App.getInstance(), context.getString(R.string.no_application_found),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a geo URI that centres on the point and also queries it with the label; for example
	 * 59.33, 18.06 and label Hall give geo:59.33,18.06?q=59.33,18.06(Hall).
	 */
	public static void openDirections(Context context, double latitude, double longitude, String label) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String
					.format(AppConstants.usLocale, "geo:%s,%s?q=%s,%s(%s)",
							Double.toString(latitude), Double.toString(longitude),
							Double.toString(latitude),
							Double.toString(longitude), label))));
		} catch (Exception e) {
			App.reportException(e);
			Toast.makeText(App.getInstance(), context.getString(R.string.error_getting_directions),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The URL is parsed as given, so it needs its own scheme for a browser to match the intent.
	 */
	public static void openUrl(Context context, String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(browserIntent);
		} catch (android.content.ActivityNotFoundException ex) {
			App.reportException(ex);
			Toast.makeText(context, context.getString(R.string.no_application_found), Toast.LENGTH_LONG)
					.show();
		}
	}

	public static String getStringPreference(String key, String defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
		return prefs.getString(key, defaultValue);
	}

	public static void putStringPreference(String key, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		editor.commit();
	}

	public static boolean getBooleanPreference(String key, boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
		return prefs.getBoolean(key, defaultValue);
	}

	public static void putBooleanPreference(String key, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Hashes a string using SHA-256 algorithm.
	 * 
	 * @param hashString The string to be hashed.
	 * @return The hash of the input string encoded as a hexadecimal string.
	 */
	public static String sha256(String hashString) {
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			// The string is turned into bytes with the platform default charset before hashing, so
			// the digest depends on that charset for non-ASCII input.
			result = toHex(digest.digest(hashString.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			App.reportException(e);
			result = hashString.toLowerCase(AppConstants.usLocale);
		}
		return result;
	}

	/**
	 * Converts an array of bytes to a hexadecimal string.
	 * 
	 * @param array Array of bytes.
	 * @return Hexadecimal string.
	 */
	public static String toHex(byte[] array) {
		// BigInteger with signum 1 reads the bytes as an unsigned number, and the zero-padded
		// width of two digits per byte keeps leading zeros; for example the bytes 00 0f give 15,
		// formatted with width 4 as 000f.
		return String.format("%0" + (array.length * 2) + "x", new BigInteger(1, array));
	}
	
	
	/**
	 * Run with execute(context, badge): the database update happens off the UI thread, and the
	 * outcome is shown as a toast on the UI thread afterwards.
	 */
	public static class SaveBadgeTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Set on the worker thread when the update fails; onPostExecute reads it after the
		 * background step ends to choose which toast to show.
		 */
		private Exception error = null;
		private Context context;

		@Override
		protected Void doInBackground(Object... params) {
			// The arguments must come in this order and with these types; a wrong cast throws
			// before the try block, so it is not reported or turned into a toast.
			context = (Context) params[0];
			Badge badge = (Badge) params[1];
			try {
				BadgeDatabaseHelper db = new BadgeDatabaseHelper(context);
				db.updateBadge(badge);
			} catch (Exception e) {
				App.reportException(e);
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A recorded error gives the failure toast; otherwise the success toast is shown.
			if (error != null) {
				Toast.makeText(context, context.getString(R.string.edit_badge_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, context.getString(R.string.edit_badge_success), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
