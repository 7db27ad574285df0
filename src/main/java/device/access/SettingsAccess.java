package device.access;

import android.content.ContentResolver;
import android.provider.Settings;

import app.hooks.SettingsHook;

/** Default settings handler: reads the framework's secure and system settings tables. */
public class SettingsAccess implements SettingsHook {
    @Override
    public String getSecureSetting(ContentResolver res, String key) {
        return Settings.Secure.getString(res, key);
    }

    @Override
    public String getSystemSetting(ContentResolver res, String key) {
        return Settings.System.getString(res, key);
    }
}
