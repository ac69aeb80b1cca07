package fr.ixvetec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the user-visible strings of the program, from the bundle fr.ixvetec.messages.
 */
public final class L10n {

    private static final String BUNDLE_NAME = "fr.ixvetec.messages";

    private static ResourceBundle _bundle;

    private L10n() {
    }

    /**
     * Sets the locale of the messages and the default locale, which the Swing dialogs and date formats follow.
     */
    public static void setLocale(Locale locale) {
        Locale.setDefault(locale);
        _bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }

    /**
     * Returns the text of the key, formatted with String.format when arguments are given; the key itself
     * when the bundle lacks it.
     */
    public static String getString(String key, Object... args) {
        if (_bundle == null) {
            setLocale(Locale.getDefault());
        }
        String text;
        try {
            text = _bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args.length > 0 ? String.format(text, args) : text;
    }
}
