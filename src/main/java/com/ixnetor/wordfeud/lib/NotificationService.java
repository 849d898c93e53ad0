/*
 * Polls the server for game notifications in the background on an alarm-driven back-off and shows
 * them in the status bar. startScheduling resets the stored interval index and arms a repeating
 * alarm that sends intents to this service. Each onHandleIntent advances the index, checks only
 * when no activity is running, and re-arms the alarm, so the gap grows from 30 s to a 16 min cap.
 * A check gives a new client the saved session cookie, fetches notifications, logs in once if the
 * server asks, retries connection failures and posts each entry through NotificationFactory.
 * Turning background notifications off makes the next run cancel the alarm.
 */
package com.ixnetor.wordfeud.lib;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends IntentService {

    private static final String TAG = "IntentService";
    
    /**
     * Every notification is posted under this one id, so each new one replaces the one shown
     * before.
     */
    public static final int NOTIFICATION_ID = 1234;
    
    private final static int WIFI_WAIT_COUNT    = 3;
    private final static int WIFI_WAIT_INTERVAL = 2000;

    private final static int RECONNECT_COUNT    = 2;
    private final static int RECONNECT_INTERVAL = 2000;

    private final static int LOGIN_ATTEMPTS = 1;
    
    /**
     * Back-off steps in seconds, indexed by the stored interval index; getInterval clamps larger
     * indexes to the last entry, so the gap stops growing at 960 s.
     */
    private static final int[] CHECK_NOTIFICATION_INTERVALS = new int[] {
        30, 30, 60, 60, 120, 240, 480, 960 //30sec, 30sec, 1min, 1min, 2min, 4min, 8min, 16min
    }; 
    
    /**
     * Milliseconds, compared against elapsedRealtime in checkNotifications to drop a check that
     * follows the previous one too closely.
     */
    private static final int MINIMUM_CHECK_INTERVAL = 15000; //15sec

    private WebFeudClient mClient;
    /**
     * Login budget for one check; it is set before the retry loop, so all passes share it rather
     * than each getting a new one.
     */
    private int mLoginAttempts;

    private WordFeudSettings mSettings;
    /**
     * elapsedRealtime of the last check that passed the throttle; because it starts at 0, a check
     * within the first 15 s after boot is skipped.
     */
    private long mLastCheckTimestamp = 0;
    
    public NotificationService() {
        super("NotificationService");
    }
    
    /**
     * Restarts the back-off from its shortest step: index 0 is stored and the alarm is armed at 30
     * 000 ms.
     */
    public static void startScheduling(Context context) {
        WordFeudApplication app = (WordFeudApplication) context.getApplicationContext();
        WordFeudSettings settings = app.getSettings(); 
        settings.setCheckNotificationIntervalIndex(0);
        long interval = getInterval(0);
        startScheduling(context, interval);
    }

    private static void startScheduling(Context context, long interval) {
        WordFeudApplication app = (WordFeudApplication) context.getApplicationContext();

        AlarmManager alarm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent schedule = new Intent(app, NotificationService.class);
        // Request code 0 and an equal intent give the same PendingIntent each time, so
        // setRepeating replaces the earlier alarm instead of adding one, and cancelScheduling can
        // match it.
        PendingIntent pending = PendingIntent.getService(app, 0, schedule, 0);
        long when = SystemClock.elapsedRealtime() + interval;
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first run
        // comes one interval from now.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, when, interval, pending);

        if (WordFeudConfig.DEBUG) {
            Log.d(TAG, "Started notification schedule with interval=" + interval); 
        }
    }
    
    private static long getInterval(int intervalIndex) {
        // Clamps to the last index: index 12 becomes 7 and yields 960 * 1000 = 960 000 ms, while
        // index 3 yields 60 000 ms.
        intervalIndex = Math.min(CHECK_NOTIFICATION_INTERVALS.length - 1, intervalIndex);
        return CHECK_NOTIFICATION_INTERVALS[intervalIndex] * 1000L;
    }
    
    public static void cancelScheduling(Context context) {
        WordFeudApplication app = (WordFeudApplication) context.getApplicationContext();

        AlarmManager alarm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent schedule = new Intent(app, NotificationService.class);
        PendingIntent pending = PendingIntent.getService(app, 0, schedule, 0);
        alarm.cancel(pending);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        WordFeudSettings settings = getSettings();
        
        boolean enabled = settings.isBackgroundNotificationsEnabled();
        
        if (!enabled) {
            cancelScheduling(getApplicationContext());
        } else {
            // The alarm is re-armed with the interval for the index read here, not the incremented
            // one, so after startScheduling the gaps run 30, 30, 30, 60, 60, 120 s and so on.
            int intervalIndex = settings.getCheckNotificationIntervalIndex();
            settings.setCheckNotificationIntervalIndex(intervalIndex + 1);
            
            // Polling is skipped while an activity is running, but the index still advances and
            // the alarm is still re-armed.
            if (!WordFeudApplication.isActivityRunning()) {
                checkNotifications();
            }
            
            //Reschedule the same intent with a new interval
            startScheduling(this, getInterval(intervalIndex));
        }
    }
    
    private void checkNotifications() {
        WordFeudSettings settings = getSettings();
        
        mClient = new WebFeudClient(settings.getWebFeudUrl());
        Cookie cookie = loadSessionCookie();
        if (cookie != null) {
            mClient.setSessionCookie(cookie);
        }
        
        long now = SystemClock.elapsedRealtime();
        if (now - mLastCheckTimestamp < MINIMUM_CHECK_INTERVAL) {
            return;
        } else {
            mLastCheckTimestamp = SystemClock.elapsedRealtime();
        }
        
        mLoginAttempts = LOGIN_ATTEMPTS;

        // Only a ConnectionException sets retry, for its own pass. Such a pass is followed by
        // another, up to RECONNECT_COUNT more passes, with a 2 s pause after each failure.
        int retries = RECONNECT_COUNT;
        boolean retry = false;
        // No need to check any longer once the app is running
        while (!WordFeudApplication.isActivityRunning()) {
            retry = false;
            try {
                WebFeudClient.WebFeudResponse response;
                do {
                    response = mClient.getNotifications();
                } while (maybeLogin(response));
                if (response.isSuccess()) {
                    JSONObject content = response.getContent();
                    processNotificationsResponse(content);
                }
            } catch (WebFeudClient.ConnectionException e) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, "Encountered ConnectionException: " + e.getMessage(), e);
                }
                retry = true;
                SystemClock.sleep(RECONNECT_INTERVAL);
            } catch (Throwable t) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, "Encountered unexpected exception: " + t.getMessage(), t);
                }
            }
            // retries drops only after a connection failure: at 2 and at 1 the loop goes on, and
            // at 0 it breaks, so at most three passes run.
            if (!retry || retries-- <= 0) {
                break;
            }
        }
    }

    protected boolean maybeLogin(WebFeudClient.WebFeudResponse response) throws JSONException, WebFeudClient.ConnectionException {
        WordFeudSettings settings = getSettings();
        // The post-decrement runs only when the response failed with login_required, so other
        // errors leave the login budget untouched.
        if (!response.isSuccess()
                && response.getErrorType().equals("login_required") 
                && (mLoginAttempts--) > 0) {
            
            WebFeudClient.WebFeudResponse r = WordFeudService.performLogin(mClient, settings);
            if (r.isSuccess()) {
                return true;
            }
            // A failed login pauses 2 s and returns false, which leaves the caller with the
            // unsuccessful response, and the caller then does not process it.
            SystemClock.sleep(RECONNECT_INTERVAL);
        }
        
        return false;
    }
    
    private void processNotificationsResponse(JSONObject content) throws JSONException {
        JSONArray entries = content.getJSONArray("entries");
        int entryCount = entries.length();
        if (entryCount == 0) {
            return;
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationFactory nf = new NotificationFactory(getApplicationContext());
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entryJSON = entries.getJSONObject(i);
            Notification n = nf.fromJson(entryJSON);
            if (n != null) {
                nm.notify(NOTIFICATION_ID, n);
            }
        }
    }
    
    private Cookie loadSessionCookie() {
        BasicClientCookie cookie = null;
        WordFeudSettings settings = getSettings();
        String cookieName = settings.getCookieName();
        // Returns null when the stored cookie name is empty; otherwise the cookie is rebuilt from
        // the stored value, domain, path and expiry.
        if (!cookieName.equals("")) {
            String value = settings.getCookieValue();
            String domain = settings.getCookieDomain();
            String path = settings.getCookiePath();
            Date expiryDate = settings.getCookieExpiryDate();

            cookie = new BasicClientCookie(cookieName, value);
            cookie.setDomain(domain);
            cookie.setPath(path);
            cookie.setExpiryDate(expiryDate);
        }
        return cookie;
    }

    private boolean checkConnectivity() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        boolean wifi   = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        if (WordFeudConfig.DEBUG) {
            Log.d(TAG, "Connectivity: Mobile: " + mobile + " WiFi: " + wifi);
        }

        return mobile || wifi;
    }
    
    /**
     * Loaded once per service instance and then reused by every method.
     */
    private WordFeudSettings getSettings() {
        if (mSettings == null) {
            mSettings = DefaultWordFeudSettings.createDefault(this);
        }
        return mSettings;
    }
}
