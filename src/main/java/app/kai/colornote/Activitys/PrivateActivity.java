/*
 * Shows the privacy screen: the back button closes it, the link text opens the privacy policy web
 * page through MyUtils.gotoWebLink, and theme colors are applied when a theme is chosen.
 */
package app.kai.colornote.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.kai.colornote.Dao.Constant;
import app.kai.colornote.R;
import app.kai.colornote.Utils.MyUtils;

import com.gyf.immersionbar.ImmersionBar;

public class PrivateActivity extends AppCompatActivity implements View.OnClickListener {

    //控件
    private RelativeLayout activity_private_header;
    private ImageButton back;
    private TextView activity_private_title;
    private TextView activity_private_goPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        // initView must run before changeTheme, which uses the views it binds.
        initView();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Leaves fullscreen mode and switches to dark status bar icons to suit the light header.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        changeTheme();
    }

    private void changeTheme() {
        // Header, status bar, title, back button and link text are recolored only when a theme
        // name is set; otherwise the layout's default colors stay.
        if (!Constant.appThemeName.equals("")) {
            activity_private_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeStatusColor(this);
            MyUtils.changeAppColor(activity_private_title, back, Constant.appThemeColor2);
            activity_private_goPrivate.setTextColor(Color.parseColor(Constant.appThemeColor2));
        }
    }

    private void initView() {
        activity_private_header = findViewById(R.id.activity_private_header);
        back = findViewById(R.id.private_back);
        activity_private_title = findViewById(R.id.activity_private_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        activity_private_goPrivate = findViewById(R.id.activity_private_goPrivate);
        activity_private_goPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.gotoWebLink(PrivateActivity.this, "http://203.0.113.10:8080/app/public/privacy.html");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
