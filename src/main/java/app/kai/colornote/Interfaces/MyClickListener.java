/*
 * Callback that hands the clicked View to whoever registered it.
 */
package app.kai.colornote.Interfaces;

import android.view.View;

public interface MyClickListener {
    void clickListener(View v);
}
