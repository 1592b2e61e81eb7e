package com.alrarex.qbeacon.sweden2014.android;

import static com.alrarex.qbeacon.sweden2014.android.AppConstants.contestEndDate;
import static com.alrarex.qbeacon.sweden2014.android.AppConstants.promoWindow1End;
import static com.alrarex.qbeacon.sweden2014.android.AppConstants.promoWindow1Start;
import static com.alrarex.qbeacon.sweden2014.android.AppConstants.promoWindow2End;
import static com.alrarex.qbeacon.sweden2014.android.AppConstants.promoWindow2Start;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.CodeValidity;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.DialogType;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.LoadingMode;
import com.alrarex.qbeacon.sweden2014.android.AppConstants.PromotionType;
import com.alrarex.qbeacon.sweden2014.android.activity.Promotion;
import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.alrarex.qbeacon.sweden2014.android.events.ContestEndEvent;
import com.alrarex.qbeacon.sweden2014.android.events.PointHolder;
import com.alrarex.qbeacon.sweden2014.android.events.PointsHolder;
import com.alrarex.qbeacon.sweden2014.android.model.Point;
import com.alrarex.qbeacon.sweden2014.android.model.Points;
import com.alrarex.qbeacon.sweden2014.android.model.Registration;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.android.util.DateAdapter;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;
import com.alrarex.qbeacon.sweden2014.android.ws.BackendApiClient;
import com.alrarex.qbeacon.sweden2014.android.ws.response.BackendResponse;
import com.alrarex.qbeacon.sweden2014.android.ws.response.SentPointsResponse;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.RangeNotifier;
import com.radiusnetworks.ibeacon.Region;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.app.Application;
import org.holoeverywhere.widget.Toast;

/**
 * App main class
 * 
 */
public class App extends Application implements IBeaconConsumer {
    /**
     * The manager is obtained at field initialisation, before onCreate runs, so it depends only on
     * this object and not on state set up later in onCreate.
     */
    private final IBeaconManager beaconManager = IBeaconManager.getInstanceForApplication(this);

    /** The beacon region. */
    private Region beaconRegion;

    /**
     * Set once in onCreate; every static helper in this class dereferences it, so none of them may
     * be called before the application object is created.
     */
    private static App instance;

    private String apiUrl;

    private boolean debugMode;

    /**
     * Single monitor guarding every read-modify-write of the NEW_CODES and SENT_CODES preferences,
     * so that adding, sending and listing points never interleave.
     */
    private static final Object lock = new Object();

    private EventBus eventBus;

    private BackendApiClient webService;

    private Gson gson;

    private boolean bluetoothLeSupported;

    /** The last scan time. */
    private long lastScanTime;

    /**
     * While a user is logged in and the clock is inside an event window, any attempt to switch
     * Bluetooth off is answered by switching it back on and re-posting the control notification.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // BluetoothAdapter.ERROR is the fallback when the extra is missing; it matches no
                // case, so such an intent is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                boolean isWithinEventWindow = isWithinEventWindow(System.currentTimeMillis());
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // SHUT DOWN BT, AND TRY TO TURN ON AGAIN
                        if (App.isLoggedIn() && isWithinEventWindow) {
                            enableBluetooth();
                            showBluetoothNotification(true);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // SHUT DOWN BT, AND TRY TO TURN ON AGAIN
                        if (App.isLoggedIn() && isWithinEventWindow) {
                            enableBluetooth();
                            showBluetoothNotification(true);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        eventBus = EventBus.getDefault();

        // api_url names another string resource, which is looked up by that name, so the endpoint
        // can be switched by changing one resource value.
        apiUrl = getString(getResources().getIdentifier(getString(R.string.api_url),
                "string", getPackageName()));

        debugMode = getString(R.string.debug_mode).equalsIgnoreCase("true");

        // Registers this object with the event bus so that onEventMainThread receives PointHolder
        // events posted by addPoint.
        eventBus.register(this);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateAdapter());
        gson = gsonBuilder.create();

        // Backend web service module.
        webService = BackendApiClient.getInstance(this, apiUrl);

        // Set the beacon region.
        beaconRegion = new Region("com.alrarex.qbeacon.sweden2014.android",
                getString(R.string.beacon_uuid), null, null);

        // Scan periods in milliseconds: 10 s while in the background, 5 s in the foreground.
        beaconManager.setBackgroundScanPeriod(10 * 1000);
        beaconManager.setForegroundScanPeriod(5 * 1000);

        // LE scanning needs API 18 or newer and the hardware feature; every Bluetooth and
        // notification helper below checks this flag first.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothLeSupported = true;
        }
        else {
            bluetoothLeSupported = false;
        }
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Schedule a repeating alarm every 15 mins
        final AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Request code 666 keeps this repeating alarm separate from the one-off alarm in
        // scheduleAlarm, which uses 999. Cancelling first stops a second repeating alarm being
        // added each time the process starts.
        PendingIntent pi = PendingIntent.getBroadcast(this, 666, new Intent(this, AlarmReceiver.class), 0);
        mgr.cancel(pi);
        // ELAPSED_REALTIME does not wake the device, so a repeat that falls due during sleep is
        // delivered at the next wake. The interval is 15 min = 900000 ms.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000 * 60 * 15,
                1000 * 60 * 15,
                pi);
    }

    /**
     * This method is executed whenever a new {@link Point} is received.
     * 
     * When this method is executed, a toast message with the code is displayed if the
     * app is in the foreground, and a notification is always posted.
     * 
     * @param holder New {@link Point} event.
     */
    public void onEventMainThread(PointHolder holder) {
        if (isAppInForeground()) {
            Toast.makeText(instance, String.format(AppConstants.usLocale, getString(R.string.point_received), holder.getPoint()), Toast.LENGTH_SHORT).show();
        }

        // The point's hash serves as both the notification id and the PendingIntent request code,
        // so each distinct point gets its own notification; equal hashes replace one another.
        int notificationId = holder.getPoint().hashCode();
        Intent intent = new Intent(instance, TabInterface.class);
        intent.putExtra("tab_index", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(instance)
                .setSmallIcon(R.drawable.ic_stat_qbeacon).setContentTitle(instance.getString(R.string.app_name))
                .setContentText(String.format(AppConstants.usLocale, getString(R.string.point_received), holder.getPoint()))
                .setSound(notificationSound);
        // The request code differs per point so that each PendingIntent stays distinct and is not
        // merged with another.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(instance, notificationId, intent, 0));
        NotificationManager notificationMgr = (NotificationManager)instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel: the notification is dismissed when it is tapped.
        notificationBuilder.setAutoCancel(true);
        notificationMgr.notify(notificationId, notificationBuilder.build());
    }

    /**
     * This method enables the bluetooth LE scanner and also displays the bluetooth
     * control notification when within the event window.
     */
    public static void startScanning() {
        if (isBluetoothLeSupported()) {
            instance.enableBluetooth();
            // Binding only when not already bound keeps repeated calls idempotent; binding leads
            // to onIBeaconServiceConnect, which starts ranging.
            if (!instance.beaconManager.isBound(instance)) {
                instance.beaconManager.bind(instance);
            }

            // The control notification is shown only inside an event window; outside one, this
            // call cancels it.
            showBluetoothNotification(isWithinEventWindow(System.currentTimeMillis()));
        }
    }

    /**
     * This method disables the bluetooth LE scanner and stops any notification bubble
     * that was generated.
     */
    public static void stopScanning() {
        if (instance.beaconManager.isBound(instance)) {
            instance.beaconManager.unBind(instance);
        }
        showBluetoothNotification(false);
    }

    /**
     * This method enables bluetooth if bluetooth LE is supported.
     */
    @SuppressLint("NewApi")
    public void enableBluetooth() {
        if (bluetoothLeSupported) {
            BluetoothManager manager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = manager.getAdapter();
            // Turns the adapter on without asking the user. This runs only when LE support was
            // detected, so BluetoothManager is available.
            bluetoothAdapter.enable();
        }
    }

    /**
     * Shows the bluetooth control notification, if the bluetooth LE scanner is to
     * be disabled, then the notification is cancelled/hidden.
     * 
     * @param show Flag to check if the scanner is to be enabled.
     */
    public static void showBluetoothNotification(boolean show) {
        if (isBluetoothLeSupported()) {
            NotificationManager notificationMgr = (NotificationManager)instance.getSystemService(Context.NOTIFICATION_SERVICE);

            if (show) {
                Intent intent = new Intent(instance, TabInterface.class);
                intent.putExtra("tab_index", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(instance)
                        .setSmallIcon(R.drawable.ic_stat_qbeacon).setContentTitle(instance.getString(R.string.app_name))
                        .setContentText(instance.getString(R.string.bt_control))
                        .setSound(notificationSound);
                // The fixed id 1337 lets the same notification be replaced when shown again and
                // cancelled in the else branch.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(instance, 1337, intent, 0));
                // Together these flags post an ongoing, alert-once style control notification, as
                // set through the support builder.
                notificationBuilder.setOngoing(true);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationMgr.notify(1337, notificationBuilder.build());
            }
            else {
                notificationMgr.cancel(1337);
            }
        }
    }

    /**
     * Returns the App instance.
     * 
     * @return App instance.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * Returns a singleton web service instance.
     * 
     * @return The backend api client.
     */
    public static BackendApiClient getWebService() {
        return instance.webService;
    }

    /**
     * Returns a flag indicating whether the app is running in debug mode.
     * 
     * @return Boolean flag, true if running in debug mode.
     */
    public static boolean isDebugMode() {
        return instance.debugMode;
    }

    /**
     * Sends the caught exception to BugSense for error logging if enabled and also prints
     * the stack trace locally.
     * 
     * @param ex Exception which was caught.
     */
    public static void reportException(Exception ex) {
        // The flag is compared case-sensitively with "true", unlike debug_mode, which ignores
        // case.
        if (instance.getString(R.string.bugsense_enabled).equals("true")) {
            BugSenseHandler.sendException(ex);
        }
        ex.printStackTrace();
    }

    /**
     * Returns the event bus for this instance.
     * 
     * @return The event bus instance.
     */
    public static EventBus getEventBus() {
        return instance.eventBus;
    }

    /**
     * Returns the application's unique package name string. Ex: com.myapps.test
     * 
     * @return The application's package name.
     */
    public static String getAppPackageName() {
        return instance.getApplicationContext().getPackageName();
    }

    /**
     * Returns a list of all points which haven't been sent yet.
     * 
     * @return List of new codes.
     */
    public static Points getNewCodes() {
        synchronized (lock) {
            String codeStr = AppUtils.getStringPreference(AppConstants.NEW_CODES, "");
            // An empty or missing preference parses to null, and that case becomes an empty list
            // tagged with the current email, so callers never receive null.
            Points points = getGson().fromJson(codeStr, Points.class);
            if (points == null) {
                points = new Points();
                points.setEmail(AppUtils.getStringPreference(AppConstants.EMAIL, ""));
                points.setPoints(new ArrayList<Point>());
            }
            return points;
        }
    }

    /**
     * Updates the sent and new points lists.
     * 
     * @param sentPoints List of points which were sent.
     * @param acceptedPoints List of points which were accepted by server for processing.
     */
    public static void updateSentCodes(Points sentPoints, ArrayList<Point> acceptedPoints) {
        // Merges a server reply. The accepted points are appended to the sent list, and every
        // point that was submitted is removed from the new list, whether it was accepted or not.
        synchronized (lock) {
            final String sentCodesString = AppUtils.getStringPreference(AppConstants.SENT_CODES, "");
            Points sentCodes = getGson().fromJson(sentCodesString, Points.class);
            if (sentCodes == null) {
                sentCodes = new Points();
                sentCodes.setEmail(AppUtils.getStringPreference(AppConstants.EMAIL, ""));
                sentCodes.setPoints(new ArrayList<Point>());
            }
            String allPointsString = AppUtils.getStringPreference(AppConstants.NEW_CODES, "");
            Points allPoints = getGson().fromJson(allPointsString, Points.class);
            if (allPoints == null) {
                allPoints = new Points();
                allPoints.setEmail(AppUtils.getStringPreference(AppConstants.EMAIL, ""));
                allPoints.setPoints(new ArrayList<Point>());
            }

            for(Point point: acceptedPoints) {
                point.setSent(true);
            }
            sentCodes.getPoints().addAll(acceptedPoints);

            // Points are keyed by timestamp. Two points with the same millisecond collapse into
            // one, and a LinkedHashMap keeps the original order.
            Map<Long, Point> pointsMap = new LinkedHashMap<Long, Point>(allPoints.getPoints().size());
            for(Point point: allPoints.getPoints()) {
                pointsMap.put(point.getTimestampMillis(), point);
            }

            // Points recorded after the send started are not in sentPoints, so they survive in the
            // new list.
            for(Point point: sentPoints.getPoints()) {
                pointsMap.remove(point.getTimestampMillis());
            }

            allPoints.setPoints(new ArrayList<Point>(pointsMap.values()));

            // Both preferences are written while the lock is still held, so readers never see a
            // point in both lists or missing from both.
            AppUtils.putStringPreference(AppConstants.NEW_CODES, getGson().toJson(allPoints));
            AppUtils.putStringPreference(AppConstants.SENT_CODES, getGson().toJson(sentCodes));
        }
    }

    /**
     * Adds a point to the list of new points. This method first looks at the list of
     * sent points and ensures that the point was not accepted before.
     * 
     * @param point {@link Point} to be added to the list.
     */
    public static void addPoint(Point point) {
        synchronized (lock) {
            final String sentCodesString = AppUtils.getStringPreference(AppConstants.SENT_CODES, "");
            Points sentCodes = getGson().fromJson(sentCodesString, Points.class);
            if (sentCodes == null) {
                sentCodes = new Points();
                sentCodes.setEmail(AppUtils.getStringPreference(AppConstants.EMAIL, ""));
                sentCodes.setPoints(new ArrayList<Point>());
            }
            Map<Long, Point> sentPointsMap = new LinkedHashMap<Long, Point>(sentCodes.getPoints().size());
            for(Point toPoint: sentCodes.getPoints()) {
                sentPointsMap.put(toPoint.getTimestampMillis(), toPoint);
            }

            // A timestamp already in the sent list or already in the new list is ignored.
            // Otherwise the point is stored, the scan time is updated, the UI is notified and a
            // send is scheduled.
            if (!sentPointsMap.containsKey(point.getTimestampMillis())) {
                String allPointsString = AppUtils.getStringPreference(AppConstants.NEW_CODES, "");
                Points allPoints = getGson().fromJson(allPointsString, Points.class);
                if (allPoints == null) {
                    allPoints = new Points();
                    allPoints.setEmail(AppUtils.getStringPreference(AppConstants.EMAIL, ""));
                    allPoints.setPoints(new ArrayList<Point>());
                }
                Map<Long, Point> allPointsMap = new LinkedHashMap<Long, Point>(allPoints.getPoints().size());
                for(Point toPoint: allPoints.getPoints()) {
                    allPointsMap.put(toPoint.getTimestampMillis(), toPoint);
                }

                if (!allPointsMap.containsKey(point.getTimestampMillis())) {
                    allPointsMap.put(point.getTimestampMillis(), point);
                    allPoints.setPoints(new ArrayList<Point>(allPointsMap.values()));
                    AppUtils.putStringPreference(AppConstants.NEW_CODES, getGson().toJson(allPoints));
                    // This drives the one-hour cool-down in validateCode. The value is held only
                    // in memory, so it resets to 0 when the process restarts.
                    setLastScanTime(point.getTimestampMillis());

                    getEventBus().post(new PointHolder(point));

                    // Queues a send about 5 s later rather than sending inside the lock.
                    scheduleAlarm();
                }
            }
        }
    }

    /**
     * Returns a list of all sent codes.
     * 
     * @return The list of sent points.
     */
    public static Points getSentCodes() {
        synchronized (lock) {
            final String codeStr = AppUtils.getStringPreference(AppConstants.SENT_CODES, "");
            Points sentPoints = getGson().fromJson(codeStr, Points.class);
            if (sentPoints == null) {
                sentPoints = new Points();
                sentPoints.setEmail(AppUtils.getStringPreference(AppConstants.EMAIL, ""));
                sentPoints.setPoints(new ArrayList<Point>());
            }

            return sentPoints;
        }
    }

    /**
     * Returns all the points that the user currently holds. This is a combination
     * of sent and unsent points.
     * 
     * @return List of all points that this user currently possesses.
     */
    public static List<Point> getAllPoints() {
        synchronized (lock) {
            ArrayList<Point> newPoints = getNewCodes().getPoints();
            ArrayList<Point> sentPoints = getSentCodes().getPoints();
            ArrayList<Point> allPoints = new ArrayList<Point>(newPoints.size() + sentPoints.size());
            // Both lists are walked backwards, so the result puts the newest unsent points first,
            // then the sent points, also newest first.
            for(int i=newPoints.size()-1; i>=0; i--) {
                allPoints.add(newPoints.get(i));
            }
            for(int i=sentPoints.size()-1; i>=0; i--) {
                allPoints.add(sentPoints.get(i));
            }
            return allPoints;
        }
    }

    /**
     * Try to send all the points currently holding on to the server for processing.
     */
    public static void sendPendingPoints() {
        if (AppUtils.isNetworkAvailable() && isLoggedIn()) {
            final Points points = getNewCodes();
            // An empty list is not sent.
            if ((points.getPoints() == null) || (points.getPoints().size() <= 0)) {
                // Don't send an empty list.
                return;
            }

            getWebService().sendCodes(getInstance(),
                    LoadingMode.NONE, points, new Response.Listener<SentPointsResponse>() {
                        @Override
                        public void onResponse(SentPointsResponse result) {
                            if (result.isSuccess()) {
                                // The same points object that was sent is passed here, so any
                                // points added while the request was in flight remain in the new
                                // list.
                                App.updateSentCodes(points, result.getAccepted());
                                App.getEventBus().post(new PointsHolder(points));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            reportException(error);
                        }
                    });
        }
    }

    /**
     * Registers a user with the server.
     */
    public static void registerUser() {
        // Registration is attempted only until the server has confirmed it once; after that,
        // IS_CONFIRMED suppresses further calls.
        if (!AppUtils.getBooleanPreference(AppConstants.IS_CONFIRMED, false) && AppUtils.isNetworkAvailable()) {
            Registration registration = new Registration();
            registration.setName(AppUtils.getStringPreference(AppConstants.NAME, ""));
            registration.setSurname(AppUtils.getStringPreference(AppConstants.SURNAME, ""));
            registration.setEmail(AppUtils.getStringPreference(AppConstants.EMAIL, ""));

            getWebService().register(instance, LoadingMode.NONE,
                    registration, new Response.Listener<BackendResponse>() {
                        @Override
                        public void onResponse(BackendResponse result) {
                            if (result.isSuccess()) {
                                AppUtils.putBooleanPreference(AppConstants.IS_CONFIRMED, true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            reportException(error);
                        }
                    });
        }
    }

    /**
     * Schedules a one-off alarm in 5 seconds.
     */
    public static void scheduleAlarm() {
        Intent intent = new Intent(getInstance(), AlarmReceiver.class);
        // Request code 999 together with cancel keeps only one pending one-off alarm: bursts of
        // new points push the send back by 5 s each time, instead of stacking alarms.
        final PendingIntent pIntent = PendingIntent.getBroadcast(getInstance(), 999, intent, 0);
        final AlarmManager alarmMgr = (AlarmManager) getInstance().getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pIntent);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000 * 5, pIntent);
    }

    /**
     * Shows an error dialog, checked in order: no network first, then the listed volley error
     * types, then the given message or a generic one. With finishActivity set, the dialog closes
     * the activity. A null activity does nothing.
     */
    public static void showErrorDialog(BaseActivity activity, Exception e,
            boolean finishActivity, Integer errorMessageId) {
        if (activity != null) {
            DialogType type = DialogType.ERROR;
            if (finishActivity) {
                type = DialogType.ERROR_BACK;
            }

            if (!AppUtils.isNetworkAvailable()) {
                AlertDialogHolo.showDialog(activity,
                        activity.getString(R.string.app_name),
                        activity.getString(R.string.please_check_internet),
                        activity.getString(R.string.ok),
                        null,
                        type, null, true);
            } else if ((e instanceof NoConnectionError) || (e instanceof NetworkError)
                    || (e instanceof TimeoutError)) {
                AlertDialogHolo.showDialog(activity,
                        activity.getString(R.string.app_name),
                        activity.getString(R.string.network_problem),
                        activity.getString(R.string.ok),
                        null,
                        type, null, true);
            } else {
                AlertDialogHolo.showDialog(activity,
                        activity.getString(R.string.app_name), errorMessageId == null ? activity
                                .getString(R.string.there_was_an_error_in_the_system)
                                : activity.getString(errorMessageId),
                        activity.getString(R.string.ok),
                        null,
                        type, null, true);
            }
        }
    }

    /**
     * Returns a singleton JSON GSON object which can be used for serializing and deserializing.
     * @return JSON serializer/deserializer object.
     */
    public static Gson getGson() {
        return instance.gson;
    }

    /**
     * This method is called once the iBeacon manager service has connected and
     * we are now ready to start scanning for beacons.
     * 
     */
    @Override
    public void onIBeaconServiceConnect() {
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
                // Pick out the very first.

                /*
                 * only proceed if user is logged in
                 * check for code validity
                 * check for event window
                 */

                if (isLoggedIn()) {
                    if (iBeacons.size() > 0) {
                        // Only the first beacon in the ranged set is used; the others in the same
                        // callback are ignored.
                        IBeacon beacon = iBeacons.iterator().next();
                        // The code is major then minor, each zero-padded to 5 digits. For example,
                        // major 12 and minor 345 give "0001200345".
                        String beaconCode = String.format(AppConstants.usLocale, "%05d%05d", beacon.getMajor(),
                                beacon.getMinor());

                        if((validateCode(beaconCode) == CodeValidity.VALID) &&
                                (isWithinEventWindow(System.currentTimeMillis()))) {
                            // The promotion check runs before addPoint, so it runs even if the
                            // point turns out to be a duplicate.
                            showPromotion();

                            Point point = new Point(System.currentTimeMillis(), beaconCode);
                            addPoint(point);
                        }
                    }
                }
            }
        });
        try {
            beaconManager.startRangingBeaconsInRegion(beaconRegion);
        }
        catch (RemoteException e) {
            reportException(e);
        }
    }

    /**
     * Validate the code. The code is considered inactive within an hour of the last scan,
     * otherwise valid if the sha256 hash of the code matches the hash in the resource file.
     * 
     * @param code String to be checked.
     * @return CodeValidity
     */
    public static CodeValidity validateCode(String code) {
        CodeValidity valid = CodeValidity.INVALID;
        if (TextUtils.isEmpty(code)) {
            return valid;
        }
        // Time check
        long nextScan = getLastScanTime() + 1000 * 60 * 60;
        if (System.currentTimeMillis() >= nextScan) {
            String codeHash = getInstance().getString(R.string.code_hash);
            String tempHash = AppUtils.sha256(code);
            // Only codes whose sha256 equals the code_hash resource count as valid, so a single
            // beacon code is accepted.
            if (tempHash.equals(codeHash)) {
                valid = CodeValidity.VALID;
            }
        }
        else {
            valid = CodeValidity.INACTIVE;
        }
        return valid;
    }

    /**
     * Boolean flag to check if the device has bluetooth LE capabilities.
     * @return Boolean flag, true if bluetooth le is supported.
     */
    public static boolean isBluetoothLeSupported() {
        return instance.bluetoothLeSupported;
    }

    /**
     * Check if user is logged in or not.
     * 
     * @return true if user is logged in.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppUtils.getStringPreference(AppConstants.EMAIL, ""));
    }

    /**
     * Returns a flag indicating if the supplied date/time in milliseconds falls within one of
     * the two acceptable windows.
     * 
     * @param timeMillis Date/Time to be checked.
     * @return Boolean flag, true if date/time falls within valid window.
     */
    public static boolean isWithinEventWindow(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        // Either promo is current
        return (then.after(promoWindow1Start) && then.before(promoWindow1End)) ||
        // Or duplicate promo is current
                (then.after(promoWindow2Start) && then.before(promoWindow2End));
    }

    /**
     * Shows a (static) promotion in the app if the appropriate conditions hold:
     * -You haven't received it before
     * -It's on the designated date/time
     */
    public static void showPromotion() {
        if (isLoggedIn()) {
            // Check what type of promotion needs to be shown:
            PromotionType promo = PromotionType.NO_PROMOTION;

            Calendar now = Calendar.getInstance();
            final int date = now.get(Calendar.DAY_OF_MONTH);
            final int month = now.get(Calendar.MONTH);// 0-indexed
            final int year = now.get(Calendar.YEAR);
            // Each promotion can fire only once: its flag is set on the first matching day whether
            // or not it fired.
            if (year == 2014 && month == Calendar.APRIL) {
                switch (date) {
                    case 2:
                        if (!AppUtils.getBooleanPreference(AppConstants.IS_PROMO_TEZZLE_AVAILABLE, false)) {
                            promo = PromotionType.TEZZLE;
                        }
                        AppUtils.putBooleanPreference(AppConstants.IS_PROMO_TEZZLE_AVAILABLE, true);
                        break;
                    case 3:
                        if (!AppUtils.getBooleanPreference(AppConstants.IS_PROMO_GALAPAGOS_AVAILABLE, false)) {
                            promo = PromotionType.GALAPAGOS;
                        }
                        AppUtils.putBooleanPreference(AppConstants.IS_PROMO_GALAPAGOS_AVAILABLE, true);
                        break;
                }
            }

            // Trigger!
            if (promo != PromotionType.NO_PROMOTION) {
                // The ordinal is both the notification id and the request code, so promotions of
                // different types do not replace one another.
                final int promoType = promo.ordinal();
                Intent intent = new Intent(instance, Promotion.class);
                intent.putExtra("promotion", promo.ordinal());
                intent.putExtra("tab_index", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isAppInForeground()) {
                    instance.startActivity(intent);
                }
                else {
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(instance)
                            .setSmallIcon(R.drawable.ic_stat_qbeacon).setContentTitle(instance.getString(R.string.app_name))
                            .setContentText(instance.getString(R.string.new_promotion_notification))
                            .setSound(notificationSound);
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(instance, promoType, intent, 0));
                    NotificationManager notificationMgr = (NotificationManager)instance.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder.setAutoCancel(true);
                    notificationMgr.notify(promoType, notificationBuilder.build());
                }
            }
        }
    }

    /**
     * Returns a boolean flag indicating whether the app is running in the foreground.
     * 
     * @return Boolean flag, true if the app is running in the foreground.
     */
    public static boolean isAppInForeground() {
        final String packageName = getAppPackageName();
        boolean isActivityFound = false;

        // Check to see if app is running.
        ActivityManager am = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // The process name is compared with the package name, so only the app's main process
        // counts. A process with a different name is not matched.
        for(ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) &&
                    (appProcess.processName.equals(packageName))) {
                isActivityFound = true;
            }
        }

        return isActivityFound;
    }

    /**
     * Show a notification that the contest has ended.
     */
    public static void showContestEndNotification() {
        // The IS_CONTEST_END_NOTIFICATION_SHOWN flag makes this notification fire at most once per
        // install, and only after contestEndDate.
        if (App.isLoggedIn() && !AppUtils.getBooleanPreference(AppConstants.IS_CONTEST_END_NOTIFICATION_SHOWN, false)) {
            Calendar now = Calendar.getInstance();
            if (now.after(contestEndDate)) {
                // The current time truncated to int gives a fresh id and request code for this
                // notification.
                int notificationId = (int) System.currentTimeMillis();
                Intent intent = new Intent(instance, TabInterface.class);
                intent.putExtra("tab_index", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(instance)
                        .setSmallIcon(R.drawable.ic_stat_qbeacon).setContentTitle(instance.getString(R.string.app_name))
                        .setContentText(instance.getString(R.string.contest_end_notification))
                        .setSound(notificationSound);
                notificationBuilder.setContentIntent(PendingIntent.getActivity(instance, notificationId, intent, 0));
                NotificationManager notificationMgr = (NotificationManager)instance.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder.setAutoCancel(true);
                notificationMgr.notify(notificationId, notificationBuilder.build());

                AppUtils.putBooleanPreference(AppConstants.IS_CONTEST_END_NOTIFICATION_SHOWN, true);
                // Posted as a sticky event (postSticky), so a subscriber that registers later still
                // receives it.
                App.getEventBus().postSticky(new ContestEndEvent());
            }
        }
    }

    public static long getLastScanTime() {
        return instance.lastScanTime;
    }

    public static void setLastScanTime(long lastScanTime) {
        instance.lastScanTime = lastScanTime;
    }
}
