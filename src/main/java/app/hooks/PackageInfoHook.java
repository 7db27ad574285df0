/*
 * Declares a hook for single-package lookups that, like PackageManager, may throw
 * NameNotFoundException for an unknown package.
 */
package app.hooks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public interface PackageInfoHook {
    PackageInfo getPackageInfo(@NonNull PackageManager pm, @NonNull String packageName, int flags) throws PackageManager.NameNotFoundException;
}
