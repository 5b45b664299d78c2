/*
 * Holds the name of the shared preferences file that PreferenceHelper opens, plus three preference
 * key names.
 */
package constants;

public class AppConstants {
    public static final String PREFS_NAME = "PhotoGalleryPrefs";
    public static final String PRIMARY_PREF_KEY = "primaryKey";
    public static final String SECONDARY_PREF_KEY = "secondaryKey";
    public static final String TERTIARY_PREF_KEY = "tertiaryKey";
}
