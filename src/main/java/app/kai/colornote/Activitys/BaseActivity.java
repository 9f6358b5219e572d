/*
 * Base for the app's activities. onCreate stores the activity as context, sets the layout from
 * initLayout, then calls initView and initData in that order, so subclasses find their views
 * before filling them. It also offers a toast that can be posted from any thread and a rotation
 * switch.
 */
package app.kai.colornote.Activitys;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(initLayout());
        initView();
        initData();
    }

    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    //可在子线程中调用
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setAllowScreenRoate(boolean allow) {
        // true allows every orientation the user's rotation setting permits; false locks the
        // screen to portrait.
        setRequestedOrientation(allow ? ActivityInfo.SCREEN_ORIENTATION_FULL_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
