/*
 * Forwards package and process queries to the given PackageManager or ActivityManager and returns
 * the framework's results unchanged. The flags choose which extra fields are filled, as each
 * framework method defines them.
 */
package device.access;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ModuleInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import app.hooks.PackageQueryHook;

/** Default package and process query handler: asks the framework's PackageManager and ActivityManager. */
public class PackageAccess implements PackageQueryHook {
    @Override
    public List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    @Override
    public List<ModuleInfo> getInstalledModules(PackageManager pm, int flags) {
        // ModuleInfo and this query exist only from API 29 on.
        return pm.getInstalledModules(flags);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) {
        return pm.getInstalledApplications(flags);
    }

    @Override
    public String[] getPackagesForUidList(PackageManager pm, int uid) {
        // Returns the names of the packages that run under this uid, or null when the uid has
        // none.
        return pm.getPackagesForUid(uid);
    }

    @Override
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager am, int maxNum) throws SecurityException {
        // Any SecurityException from the framework passes to the caller uncaught.
        return am.getRunningTasks(maxNum);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager am) {
        // The framework may return null here instead of an empty list.
        return am.getRunningAppProcesses();
    }

    @Override
    public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        return pm.getInstalledPackages(flags);
    }
}
