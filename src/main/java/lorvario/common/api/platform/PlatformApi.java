/*
 * Base platform service whose methods mostly return neutral defaults (false, null, Unknown, the
 * default locale's country, the local clock) or do nothing, for platform subclasses to override.
 * Platform data comes from getPlatformInfo, which builds one PlatformInfo, sets buildNumber from
 * InfoApi, then lets resolvePlatformInfo fill the rest; the version, package, name and debug
 * getters all read that object. getBuildInfo separately loads BuildInfo.properties into a
 * BuildInfo.
 */
package lorvario.common.api.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.Locale;
import java.util.Properties;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.info.InfoApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.reflect.ReflectHelper;

public class PlatformApi extends AbstractApi {

   public static final String BUILD_NUMBER_RESOURCE = "buildNumber";

   public static final String GOOGLE_PLAY = "com.android.vending";

   @Autowired
   public GenericPayloadEventManager<PlatformEvent> events;

   @Autowired
   public InfoApi infoApi;

   /**
    * Starts true, so isNetworkConnected reports connected until the holder is changed.
    */
   public final MBooleanHolder networkConnected = new MBooleanHolder(true);

   public String startNotificationId;

   /**
    * Built lazily by getPlatformInfo; stays null until the first call.
    */
   PlatformInfo platformInfo;

   protected void resolvePlatformInfo(PlatformInfo platformInfo) {
      // platform dependent data is to be set by subclasses overriding this method
   }

   public boolean isNetworkConnected() {
      return networkConnected.getBoolean();
   }

   public String getVersionName() {
      return getPlatformInfo().appVersionName;
   }

   public int getVersionCode() {
      return getPlatformInfo().appVersionCode;
   }

   public String getAppPackage() {
      return getPlatformInfo().appPackage;
   }

   /**
    * Synchronized so concurrent first calls build and resolve only one PlatformInfo; buildNumber
    * is set before resolvePlatformInfo runs, so an override can read or replace it.
    */
   public synchronized PlatformInfo getPlatformInfo() {
      if (platformInfo == null) {
         platformInfo = new PlatformInfo();
         platformInfo.buildNumber = infoApi.loadInfo(String.class, BUILD_NUMBER_RESOURCE);
         resolvePlatformInfo(platformInfo);
      }
      return platformInfo;
   }

   /**
    * @see #getPlatformInfo() 
    * @see PlatformInfo#debug 
    */
   public boolean isDebug() {
      return getPlatformInfo().debug;
   }

   public boolean isScreenCutOut() {
      return false;
   }

   public void ensureFullScreenMode() {
   }

   /**
    * Ignores timeResource and returns the local clock in milliseconds.
    */
   public long querySystemTime(String timeResource) {
      return System.currentTimeMillis();
   }

   public String getPlatformName() {
      return getPlatformInfo().platformName;
   }

   public void openFile(String path) throws BrowserNotFoundException {
   }

   /**
    * Goes through openFile, which does nothing here unless a subclass overrides it.
    */
   public void showRateApp(String url) {
      openFile(url);
   }

   public boolean confirm(String message) {
      return false;
   }

   public String[] listLocalNetworkAddresses() {
      return null;
   }

   public String getIdentifierForVendor() {
      return null;
   }

   public String getAndroidId() {
      return null;
   }

   public String getAdvertisingId() {
      return null;
   }

   public void showToast(String message) {
   }

   public void showToast(String message, Object... params) {
   }

   public DeviceOrientation getDeviceOrientation() {
      return DeviceOrientation.Unknown;
   }

   public String getCountryCode() {
      return Locale.getDefault().getCountry();
   }

   public String getSpeechInputText() {
      return null;
   }

   public byte[] getImageDataPNG(byte[] jpeg) {
      return null;
   }

   /**
    * When BuildInfo.properties is absent this returns null and checks again on the next call; if
    * reading or injecting throws after the object is created, the exception is printed and the
    * partly filled object is kept and returned from then on.
    */
   public BuildInfo getBuildInfo() {
      if (buildInfo == null) {
         try {
            FileHandle fileHandle = Gdx.files.internal("BuildInfo.properties");
            if (fileHandle.exists()) {
               buildInfo = new BuildInfo();
               Properties properties = IOHelper.loadProperties(fileHandle.readString());
               ReflectHelper.injectFields(buildInfo, properties);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return buildInfo;
   }

   private BuildInfo buildInfo = null;

   public void restartApp() {
   }

   public String getInstalledByAppName() {
      return null;
   }

   public boolean isAppInstalled(String appPackage) {
      return false;
   }

   public boolean isMusicActive() {
      return false;
   }

   public void getContent(GetContentConfig config) throws BrowserNotFoundException {
   }

}
