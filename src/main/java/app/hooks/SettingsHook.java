/*
 * Declares hook points for reading a string value from the secure or system settings tables.
 */
package app.hooks;

import android.content.ContentResolver;

public interface SettingsHook {
    String getSecureSetting(ContentResolver res, String key);
    String getSystemSetting(ContentResolver res, String key);
}
