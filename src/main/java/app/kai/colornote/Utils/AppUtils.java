/*
 * Reads this app's versionCode from the package manager and returns 0 if the package lookup fails.
 */
package app.kai.colornote.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    // 当前应用的versionCode
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
