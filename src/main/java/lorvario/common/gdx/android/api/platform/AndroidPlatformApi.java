/*
 * Adapts the shared platform API to Android by turning each request into Android system calls:
 * intents, system services, content queries and the launching activity's metadata. init registers
 * a connectivity receiver and an activity-event listener, and destroy removes both, so the two
 * must be called as a pair. Screens started for a result (speech input, content picking) return
 * through the activity's event bus into onActivityResult. Those results are matched by request
 * code and handed back through shared state. Speech uses the speechResult monitor, which wakes a
 * blocked caller, and content picking uses the pending getContentConfig, which is run once and
 * then cleared.
 */
package lorvario.common.gdx.android.api.platform;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Browser;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import lorvario.common.api.local.LocalApi;
import lorvario.common.api.platform.BrowserNotFoundException;
import lorvario.common.api.platform.GetContentConfig;
import lorvario.common.api.platform.PlatformApi;
import lorvario.common.api.platform.PlatformInfo;
import lorvario.common.gdx.android.ActivityResult;
import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.android.GdxActivityEvent;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.net.NetHelper;
import lorvario.util.net.ntp.SntpClient;
import lorvario.util.reflect.ReflectHelper;

public class AndroidPlatformApi extends PlatformApi {
    /**
     * Request code for the content picker; onActivityResult matches it to route the returned
     * intent into the pending getContentConfig.
     */
    private static final int RC_GET_CONTENT = 19003;

    @Autowired
    public GdxActivity activity;

    /**
     * Shared between getSpeechInputText and onActivityResult. It holds the recognised text and
     * also serves as the monitor one thread waits on and the other notifies.
     */
    final Holder<String> speechResult = new Holder.Impl<String>();

    /**
     * Intent extra key read from the launch intent in resolvePlatformInfo to find out which
     * notification opened the app.
     */
    public final static String EXTRA_NOTIFICATION_ID = "notificationId";

    private static final int SPEECH_REQUEST_CODE = 9003;

    /**
     * Pending content request set by getContent and consumed, then cleared, by onActivityResult.
     * Only one request can be pending, because a second getContent call replaces the first.
     */
    GetContentConfig getContentConfig;

    /**
     * Every connectivity or Wi-Fi state broadcast triggers a recheck, which updates
     * networkConnected only when the state actually changed.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnected();
        }
    };

    /**
     * Relays activity events to onActivityEvent. The event type is cast to GdxActivityEvent
     * because the activity's bus publishes those types.
     */
    final Callable.CP<PayloadEvent> activityEventListener = new Callable.CP<PayloadEvent>() {

        @Override
        public void call(PayloadEvent event) {
            GdxActivityEvent type = (GdxActivityEvent) event.getType();
            onActivityEvent(event, type);
        }
    };

    @Autowired
    public SntpClient sntpClient;

    @Override
    public void init() {
        // The superclass runs first, before the receiver and listener are attached.
        super.init();

        // track network connection changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the application context, so destroy must unregister from that same
        // context.
        activity.getApplication().registerReceiver(connectivityReceiver, filter);

        // listen to activity events
        activity.events.addListener(activityEventListener);
    }

    @Override
    public void destroy() {
        // unregister network connection receiver
        activity.getApplication().unregisterReceiver(connectivityReceiver);

        // Detaching the listener stops late activity results from reaching this instance once it
        // is destroyed.
        activity.events.removeListener(activityEventListener);

        super.destroy();
    }

    /**
     * Reads the active network from ConnectivityManager and returns whether it is connected. A
     * missing network counts as disconnected.
     */
    boolean checkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        final boolean connected = (netInfo != null && netInfo.isConnected());
        // XOR is true only when the stored flag differs from the fresh value, so listeners on
        // networkConnected fire on real transitions only.
        if (networkConnected.getBoolean() ^ connected) {
            if (Gdx.app != null) {
                // When libGDX is running, the update is posted to its render thread so listeners
                // run there rather than on the broadcast thread. Before the app exists, the flag
                // is set directly.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        networkConnected.setBoolean(connected);
                    }
                });
            } else
                networkConnected.setBoolean(connected);
        }
        return connected;
    }

    @Override
    public void openFile(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        String browserPackageName = null;
        PackageManager packageManager = activity.getPackageManager();
        // Fast path: some activity can handle the VIEW intent, so it is launched as is.
        if (intent.resolveActivity(packageManager) != null) {
            activity.startActivity(intent);
        } else {
            // Otherwise the default-only resolution is tried, to learn which package would handle
            // the link.
            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                browserPackageName = info.activityInfo.packageName;
                log.debug("Using browser in package " + browserPackageName);
            }

            // Only for the two stock browser packages is the intent pinned to that package and
            // tagged with the browser's application-id extra, so the page opens in a new task.
            if ("com.android.browser".equals(browserPackageName) || "com.android.chrome".equals(browserPackageName)) {
                intent.setPackage(browserPackageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, browserPackageName);
            }

            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If launching fails, a chooser is offered. If that fails too, the failure is
                // reported as BrowserNotFoundException.
                intent = Intent.createChooser(intent, "Please select Application to open URL");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    throw new BrowserNotFoundException();
                }
            }
        }

    }

    @Override
    public void showToast(String message) {
        final String text = message;
        // Toasts must be shown on the UI thread, so the message is posted there and this method
        // returns immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getIdentifierForVendor() {
        return getAdvertisingId();
    }

    @Override
    public String getAdvertisingId() {
        return null;
    }

    @Override
    public String getAndroidId() {
        // Settings.Secure value for this device, read through the activity's content resolver.
        return Settings.Secure.getString(activity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getCountryCode() {
        // Fallback order: network operator country, then SIM country, then the application
        // locale's country. Empty telephony values are skipped.
        Context context = activity.getContext();
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            String code = telMgr.getNetworkCountryIso();
            if (!StringHelper.isEmpty(code))
                return code;

            code = telMgr.getSimCountryIso();
            if (!StringHelper.isEmpty(code))
                return code;
        }

        Context appContext = context.getApplicationContext();
        Resources appResources = appContext.getResources();
        Configuration appConfiguration = appResources.getConfiguration();
        Locale appLocale = appConfiguration.locale;
        return appLocale.getCountry();
    }

    @Override
    public void showToast(String format, Object... args) {
        // Formats with String.format first, so the format string and args must match or formatting
        // throws.
        showToast(String.format(format, args));
    }

    @Override
    public byte[] getImageDataPNG(byte[] imageData) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap != null) {
            byte[] pngdata;
            // Only the starting capacity of the output buffer. Width times height times 2 bytes,
            // so a 100x50 image starts at 10000 bytes and the stream still grows as needed.
            int byteCount = bitmap.getWidth() * bitmap.getHeight() * 2;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(byteCount);
            // PNG is lossless, so the quality argument 0 does not reduce image quality.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            if (!ok)
                throw new RuntimeException();
            pngdata = baos.toByteArray();
            return pngdata;
        } else {
            // Decode failed. The message carries the data length and up to the first 40 bytes as
            // text, to help identify what was passed in.
            int len = imageData.length;
            int printLen = Math.min(40, imageData.length);
            byte[] dump = new byte[printLen];
            System.arraycopy(imageData, 0, dump, 0, printLen);
            String str = new String(dump);
            throw new RuntimeException("Cannot decode bitmap; size " + len + " first bytes: " + str);
        }
    }

    @Override
    protected void resolvePlatformInfo(PlatformInfo info) {
        super.resolvePlatformInfo(info);
        info.deviceModel = android.os.Build.MODEL;
        info.deviceSoftware = String.valueOf(android.os.Build.VERSION.SDK_INT);
        info.platformName = "Android";
        info.appVersionName = activity.versionName;
        // handle notification click
        startNotificationId = activity.getIntent().getStringExtra(EXTRA_NOTIFICATION_ID);
        // handle in-app test versioning
        if (activity.versionName.contains("_INAPPTEST")) {
            // extract numbers from version name
            int n1 = -1;
            // -1 marks a slot that no number has filled yet.
            int n2 = -1;
            int n3 = -1;
            // current number
            int n0 = -1;
            // start position of current number
            int p0 = -1;

            // Scans the name. p0 marks where a run of digits began, and the first non-digit after
            // a run parses it into the next free slot, stopping once the third is filled. Example:
            // "1.2.3_INAPPTEST" gives n1=1 at '.', n2=2 at the next '.', n3=3 at '_', then breaks.
            for (int i = 0; i < activity.versionName.length(); i++) {
                char c = activity.versionName.charAt(i);
                if (Character.isDigit(c)) {
                    if (p0 == -1)
                        p0 = i;
                } else if (p0 >= 0) {
                    n0 = Integer.parseInt(activity.versionName.substring(p0, i));
                    if (n1 == -1)
                        n1 = n0;
                    else if (n2 == -1)
                        n2 = n0;
                    else {
                        n3 = n0;
                        p0 = -1;
                        break;
                    }

                    p0 = -1;
                }
            }
            // A run of digits that reaches the end of the name is parsed here, because no trailing
            // non-digit closed it inside the loop.
            if (p0 >= 0) {
                n0 = Integer.parseInt(activity.versionName.substring(p0, activity.versionName.length()));
                if (n1 == -1)
                    n1 = n0;
                else if (n2 == -1)
                    n2 = n0;
                else
                    n3 = n0;
            }
            // Packs the numbers as major, two-digit minor, three-digit patch and a three-digit
            // zero suffix. Example: 1, 2, 3 gives "1"+"02"+"003"+"000" = 102003000.
            String versionCode = String.format("%d%02d%03d%03d", n1, n2, n3, 0);
            info.appVersionCode = Integer.parseInt(versionCode);
        } else
            info.appVersionCode = activity.versionCode;
        info.appPackage = activity.packageName;
        info.debug = activity.debug;

        if (isAndroid(23))
            info.screenCutOut = toString();
        else
            info.screenCutOut = "Not resolved; ";
    }

    /**
     * Reads the decor view's root window insets by reflection, returns empty text below API 20,
     * and adds the display cutout description only from API 28.
     */
    private String windowInsetsToString() {
        if (!isAndroid(20))
            return "";

        Object rootWindowInsets =
                ReflectHelper.invokeMethod(activity.getWindow().getDecorView(), "getRootWindowInsets");
        String displayCutout = !isAndroid(28) ? null : String.valueOf((Object) ReflectHelper
                .invokeMethod(rootWindowInsets, "getDisplayCutout"));

        return rootWindowInsets + StringHelper.EOL + " Cutout " + displayCutout;
    }

    @Override
    public boolean isScreenCutOut() {
        // Below API 28 no cutout is reported.
        if (!isAndroid(28))
            return false;

        Object rootWindowInsets = ReflectHelper.invokeMethod(activity.getWindow().getDecorView(), "getRootWindowInsets");
        // String.valueOf turns a null cutout into "null".
        String displayCutout = String.valueOf((Object) ReflectHelper.invokeMethod(rootWindowInsets, "getDisplayCutout"));

        // Counts as a cutout only if the cutout text holds a nonzero digit, such as a nonzero
        // inset. "null" has no digits and so gives false.
        return displayCutout != null && displayCutout.matches(".*[1-9]+.*") ? true : false;
    }

    /**
     * True when the device's SDK level is at least the given API level. Example: isAndroid(23) on
     * SDK 28 is true.
     */
    public static boolean isAndroid(int version) {
        return android.os.Build.VERSION.SDK_INT >= version;
    }

    @Override
    public long querySystemTime(String host) {
        return sntpClient.querySystemTime(host);
    }

    @Override
    public String[] listLocalNetworkAddresses() {
        return NetHelper.listLocalNetworkAddresses();
    }

    @Override
    public boolean isNetworkConnected() {
        // Refreshes networkConnected as a side effect rather than returning a cached value.
        return checkConnected();
    }

    /**
     * Blocking call: it starts the recogniser, then waits on speechResult until onActivityResult
     * stores a result and notifies. It must not be called on the thread that delivers activity
     * results.
     */
    @Override
    public String getSpeechInputText() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition language follows the app's LocalApi locale as a BCP 47 tag, not the device
        // locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, context.getBean(LocalApi.class).getLocale().toLanguageTag());

        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 15000);

        // Only the best match is needed, since onActivityResult takes the first entry.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        activity.startActivityForResult(intent, SPEECH_REQUEST_CODE);
        synchronized (speechResult) {
            try {
                // If interrupted, the wait ends and whatever the holder currently contains is
                // returned.
                speechResult.wait();
            } catch (InterruptedException e) {
            }
        }

        return speechResult.get();
    }

    @Override
    public void ensureFullScreenMode() {
        // Posted to the activity's handler so the immersive flags are applied on the thread that
        // owns the activity.
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                activity.useImmersiveMode(true);
            }
        });
    }

    @Override
    public void restartApp() {
        Context context = activity.getContext();

        // FLAG_CANCEL_CURRENT replaces any earlier restart intent with the same request code, so
        // only the latest one is scheduled.
        PendingIntent mPendingIntent =
                PendingIntent.getActivity(context, 123456, new Intent(context, activity.getClass()),
                        PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Relaunches the activity 2000 ms later by wall-clock time, then exits libGDX so the new
        // launch starts fresh.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);

        Gdx.app.exit();
    }

    void onActivityEvent(PayloadEvent event, GdxActivityEvent type) {
        // Only activity results are handled. Other activity events are ignored.
        switch (type) {
            case onActivityResult:
                onActivityResult((ActivityResult) event.getPayload());
                break;
        }
    }

    void onActivityResult(ActivityResult r) {
        int requestCode = r.requestCode;
        int resultCode = r.resultCode;
        final Intent data = r.data;

        boolean ok = resultCode == Activity.RESULT_OK;

        switch (requestCode) {
            case SPEECH_REQUEST_CODE:
                String result = null;
                // A successful result stores the first transcription and returns early. Every
                // other outcome (cancelled, no data or empty list) falls through to store null, so
                // the waiting caller is always woken.
                if (ok && data != null) {
                    List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (results != null && results.size() > 0) {
                        result = results.get(0);
                        synchronized (speechResult) {
                            speechResult.set(result);
                            speechResult.notify();
                            return;
                        }
                    }
                }

                synchronized (speechResult) {
                    speechResult.set(result);
                    speechResult.notify();
                }
                break;

            // Results arriving with no pending config are dropped.
            case RC_GET_CONTENT:
                if (getContentConfig != null) {
                    if (ok && data != null && data.getData() != null) {
                        final Uri uri = data.getData();

                        // The raw path is kept, and the name is taken from the last path segment
                        // after its final colon. Example: "image:17" becomes "17".
                        getContentConfig.resultPath = uri.getPath();

                        String lastPathSegment = uri.getLastPathSegment();
                        int colPos = lastPathSegment == null ? -1 : lastPathSegment.lastIndexOf(':');
                        if (colPos != -1) {
                            // keep only the part after the last colon
                            lastPathSegment = lastPathSegment.substring(colPos + 1);
                        }
                        getContentConfig.resultName = lastPathSegment;

                        // When metadata is requested, the provider's display name replaces the
                        // derived name, and the size is filled only when that column is not null.
                        if (getContentConfig.fetchMetadata) {
                            Cursor cursor =
                                    activity.getContentResolver().query(uri, null, null, null, null, null);
                            try {
                                if (cursor != null && cursor.moveToFirst()) {
                                    getContentConfig.resultName =
                                            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                                    if (!cursor.isNull(sizeIndex)) {
                                        String sizeStr = cursor.getString(sizeIndex);
                                        getContentConfig.resultSize = Long.parseLong(sizeStr);
                                    }
                                }
                            } finally {
                                // The cursor is closed even if reading a column throws.
                                if (cursor != null)
                                    cursor.close();
                            }
                        }

                        // The stream is opened lazily when the consumer calls the provider. A
                        // missing file goes to handle and yields null.
                        getContentConfig.resultStreamProvider = new Callable.CR<InputStream>() {
                            @Override
                            public InputStream call() {
                                InputStream inputStream = null;
                                try {
                                    inputStream = activity.getContentResolver().openInputStream(uri);
                                } catch (FileNotFoundException e) {
                                    handle(e);
                                }
                                return inputStream;
                            }
                        };
                    }

                    // The callback runs even when the picker was cancelled, in which case this
                    // code sets none of the result fields. The config is then cleared so a later
                    // result cannot reuse it.
                    getContentConfig.run();
                    getContentConfig = null;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        // Looking up package info succeeds only for installed packages. NameNotFoundException
        // means not installed.
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void getContent(GetContentConfig c) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(c.type);

        try {
            // Stored before launching so onActivityResult can find it. It stays set even if the
            // launch throws.
            getContentConfig = c;
            activity.startActivityForResult(intent, RC_GET_CONTENT);
        } catch (ActivityNotFoundException e) {
            log.error(e);
            // A missing picker activity is reported as BrowserNotFoundException, with the original
            // exception as the cause.
            throw new BrowserNotFoundException(e);
        }
    }

    @Override
    public String getInstalledByAppName() {
        PackageManager pm = activity.getPackageManager();
        // Package name of the installer recorded for this app, as reported by the package manager.
        String store = pm.getInstallerPackageName(activity.getPackageName());
        out("Android getInstalledByAppName " + store);
        return store;
    }

    @Override
    public boolean isMusicActive() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service, no music is reported as active.
        if (audioManager != null) {
            boolean musicActive = audioManager.isMusicActive();
            log.debug("isMusicActive " + musicActive);
            return musicActive;
        } else
            return false;
    }
}
