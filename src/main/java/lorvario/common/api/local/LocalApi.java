/*
 * Holds the application locale and resolves localized messages. The chosen language lives in
 * preferences and is restored at init; setLanguage updates the locale holder, the stored
 * preference and the SplitMessages language together. Lookups pass up to four key parts to
 * SplitMessages, logging misses at debug level and returning null, while formatted lookups apply
 * String.format with the current locale and log and return null on failure.
 */
package lorvario.common.api.local;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.info.InfoApi;
import lorvario.common.api.local.messages.SplitMessages;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Preferences;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.StringHelper;

public class LocalApi extends AbstractApi {

    public static char KEY_SEPARATOR = '.';

    public static final String DEFAULT_LANG = "en";
    public static final String MESSAGES_RESOURCES_PREFIX = "messages_";

    /**
     * contains main locale of the application
     */
    public final Holder<Locale> localeHolder = new Holder.Impl<Locale>();

    @Autowired
    public SplitMessages messages;

    @Autowired
    public InfoApi infoApi;

    @Preferences
    public LocalPreferences preferences;

    @Override
    public void init() {
        super.init();

        // The saved language is restored only when preferences were loaded rather than newly
        // created, and only if one was stored.
        if (!preferences.created) {
            String lang = preferences.language.get();
            if (lang != null) {
                setLanguage(lang);
            }
        }

        // Registered after the restore so later language changes get saved.
        preferences.scheduleSaveOnChange(preferences.language);
    }

    public String getMessage(CharSequence key0) {
        return getMessage(key0, null, null, null);
    }

    public String getMessage(CharSequence key0, CharSequence key1) {
        return getMessage(key0, key1, null, null);
    }

    public String getMessage(CharSequence key0, CharSequence key1, CharSequence key2) {
        return getMessage(key0, key1, key2, null);
    }

    /**
     * Unused trailing key parts are passed as null.
     */
    public String getMessage(CharSequence key0, CharSequence key1, CharSequence key2, CharSequence key3) {
        String message = messages.getMessage(key0, key1, key2, key3);
        if(message == null) {
            log.debug("getMessage() missing key=%s.%s.%s.%s", key0, key1, key2, key3);
        }
        return message;
    }

    public boolean isLanguageAsia(String currLang) {
        // Matches the language codes for Japanese, Korean, Chinese and Thai; null yields false.
        return currLang != null &&
            (currLang.equals("ja") || currLang.equals("ko") || currLang.equals("zh") || currLang.equals("th"));
    }

    public boolean isCurrentLanguageAsia() {
        // Reads the stored preference, so with no language ever set this is false.
        return isLanguageAsia(preferences.language.get());
    }

    public String getMessageFormatted(CharSequence key0, Object... args) {
        return getMessageFormatted(key0, null, args);
    }

    public String getMessageFormatted(CharSequence key0, CharSequence key1, Object... args) {
        // May be null before any language is set, in which case String.format applies no
        // localization.
        Locale locale = localeHolder.get();
        String message = null, resultMessage = null;
        try {
            message = getMessage(key0, key1);
            if(message != null) {
                // Format errors such as "%d" with a String argument are caught below, logged, and
                // give null.
                resultMessage = String.format(locale, message, args);
            }
        }
        catch(Exception e) {
            String argsJoined = StringHelper.toString(args);
            log.error("getMessageFormatted() failed, locale=%s, key0=%s, key1=%s, message=%s, args=%s", e,
                locale, key0, key1, message, argsJoined
            );
        }
        return resultMessage;
    }

    public String getUserLanguage() {
        // Reports the JVM default locale's language, independent of the saved preference.
        return Locale.getDefault().getLanguage();
    }

    public HolderView<String> getLanguage() {
        return preferences.language;
    }

    /**
     * Messages are cleared so strings cached for the previous language are not served.
     */
    public void setLanguage(String s) {
        localeHolder.set(new Locale(s));
        preferences.language.set(s);
        messages.clear();
        messages.language = s;
    }

    public String getMessage(Enum<?> en) {
        validate(en != null);
        // Keyed by enum simple name and constant, so Color.RED looks up ("Color", "RED").
        return getMessage(en.getClass().getSimpleName(), en.name());
    }

    public String getMessage(Enum<?> en, CharSequence key) {
        return getMessage(en.getClass().getSimpleName(), en.name(), key);
    }

    public Locale getLocale() {
        return localeHolder.get();
    }

    /**
     *
     * @param style - <code>DateFormat.FULL</code>,
     *        <code>DateFormat.LONG</code>,
     *        <code>DateFormat.MEDIUM</code>, or <code>DateFormat.SHORT</code>.
     */
    public DateFormat getDateFormat(int style) {
        return DateFormat.getDateInstance(style, getLocale());
    }

    public String getDateFormatted(long time, int style) {
        // Uses the JVM default locale, not localeHolder.
        return DateFormat.getDateInstance(style).format(new Date(time));
    }

}
