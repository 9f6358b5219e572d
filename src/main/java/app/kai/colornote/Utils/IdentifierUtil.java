/*
 * Resolves a view id from its resource name at run time; getIdentifier returns 0 when no id has
 * that name.
 */
package app.kai.colornote.Utils;

import android.content.Context;

public class IdentifierUtil {

    // 根据id名取得控件id
    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
