/*
 * Forwards to getPackageInfo; an unknown package name throws NameNotFoundException, which reaches
 * the caller uncaught.
 */
package device.access;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.hooks.PackageInfoHook;

/** Default package info handler: asks the framework's PackageManager. */
public class PackageInfoAccess implements PackageInfoHook {
    @Override
    public PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }
}
