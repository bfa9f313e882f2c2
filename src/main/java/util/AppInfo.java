package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The host app's package name, label and version name.
 */
public class AppInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /**
     * The app's versionName, or an empty string when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("AppInfo", e.getMessage());
            return "";
        }
    }
}
