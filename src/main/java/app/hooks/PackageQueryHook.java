/*
 * Declares hook points for listing what is installed or running: packages, applications, modules,
 * activities resolving an intent, packages under a uid, and running tasks and processes. Most take
 * the PackageManager; the two running-state queries take the ActivityManager.
 */
package app.hooks;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ModuleInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import androidx.annotation.NonNull;

public interface PackageQueryHook {
    List<ResolveInfo> queryIntentActivities(@NonNull PackageManager pm, Intent intent, int flags);
    List<ModuleInfo> getInstalledModules(@NonNull PackageManager pm, int flags);
    List<ApplicationInfo> getInstalledApplications(@NonNull PackageManager pm, int flags);
    String[] getPackagesForUidList(@NonNull PackageManager pm, int uid);
    /**
     * SecurityException is declared here, so callers must be ready for a refused task query.
     */
    List<ActivityManager.RunningTaskInfo> getRunningTasks(@NonNull ActivityManager am, int maxNum) throws SecurityException;
    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(@NonNull ActivityManager am);
    List<PackageInfo> getInstalledPackages(@NonNull PackageManager pm, int flags);
}
