/*
 * A plain ListView subclass that adds no behaviour; its two constructors let it be built in code
 * or inflated from XML.
 */
package app.kai.colornote.Activitys;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PicListview extends ListView {

    public PicListview(Context context) {
        super(context);
    }

    public PicListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
