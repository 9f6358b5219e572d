/*
 * Shows a screen of colour rows from which the user picks the app's theme, marking the chosen row
 * with a check image and recolouring the screen to preview it. Each theme is carried as one string
 * "name_background_foreground", which is split into the three colour fields and copied into the
 * static fields of Constant. On opening, the screen restores the theme held in Constant,
 * defaulting to white when none is set. Each row click runs the same selection path and then saves
 * the string to shared preferences under "appTheme".
 */
package app.kai.colornote.Activitys;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.kai.colornote.Dao.Constant;
import app.kai.colornote.R;
import app.kai.colornote.Utils.MyUtils;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Serves as the click listener for the back button and every theme row, so onClick tells them
 * apart by view id.
 */
public class ThemeActivitty extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable rows, one per theme; each has a matching check image below whose visibility marks
     * the current selection.
     */
    private RelativeLayout apptheme_rl_white;
    private RelativeLayout apptheme_rl_grey;
    private RelativeLayout apptheme_rl_brown;
    private RelativeLayout apptheme_rl_dark;
    private RelativeLayout apptheme_rl_pink;
    private RelativeLayout apptheme_rl_red;
    private RelativeLayout apptheme_rl_orange;
    private RelativeLayout apptheme_rl_yellow;
    private RelativeLayout apptheme_rl_kuwoyellow;
    private RelativeLayout apptheme_rl_springgreen;
    private RelativeLayout apptheme_rl_green;
    private RelativeLayout apptheme_rl_cyan;
    private RelativeLayout apptheme_rl_blue;
    private RelativeLayout apptheme_rl_purple;
    private RelativeLayout apptheme_rl_duanwu;

    /**
     * Preview containers: the box takes the theme's main colour and the content area is tinted
     * dark or white.
     */
    private RelativeLayout apptheme_rl_header;
    private ConstraintLayout apptheme_cl_box;
    private LinearLayout apptheme_ly_content;

    private ImageButton settings_back_home;

    /**
     * Check marks; at most one is left VISIBLE by hideOthers, and changeAppTheme reads that
     * visibility to detect the already-selected theme.
     */
    private ImageView apptheme_cb_white;
    private ImageView apptheme_cb_grey;
    private ImageView apptheme_cb_brown;
    private ImageView apptheme_cb_dark;
    private ImageView apptheme_cb_pink;
    private ImageView apptheme_cb_red;
    private ImageView apptheme_cb_orange;
    private ImageView apptheme_cb_yellow;
    private ImageView apptheme_cb_kuwoyellow;
    private ImageView apptheme_cb_springgreen;
    private ImageView apptheme_cb_green;
    private ImageView apptheme_cb_cyan;
    private ImageView apptheme_cb_blue;
    private ImageView apptheme_cb_purple;
    private ImageView apptheme_cb_duanwu;

    /**
     * Row captions; changeTxtColor reaches them by building their ids from names.
     */
    private TextView apptheme_tv_title13;
    private TextView apptheme_tv_title0;
    private TextView apptheme_tv_title1;
    private TextView apptheme_tv_title2;
    private TextView apptheme_tv_title3;
    private TextView apptheme_tv_title4;
    private TextView apptheme_tv_title5;
    private TextView apptheme_tv_title6;
    private TextView apptheme_tv_title7;
    private TextView apptheme_tv_title8;
    private TextView apptheme_tv_title9;
    private TextView apptheme_tv_title10;
    private TextView apptheme_tv_title11;
    private TextView apptheme_tv_title12;

    /**
     * Parts of the selected theme string, set in hideOthers and read when onClick saves the
     * preference.
     */
    private String colorName;
    private String colorValue;
    private String colorValue2;

    @Override
    protected int initLayout() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initView() {

        // Dark status bar icons suit the light header behind them.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        apptheme_rl_white = findViewById(R.id.apptheme_rl_white);
        apptheme_rl_grey = findViewById(R.id.apptheme_rl_grey);
        apptheme_rl_brown = findViewById(R.id.apptheme_rl_brown);
        apptheme_rl_dark = findViewById(R.id.apptheme_rl_dark);

        apptheme_rl_pink = findViewById(R.id.apptheme_rl_pink);
        apptheme_rl_red = findViewById(R.id.apptheme_rl_red);
        apptheme_rl_orange = findViewById(R.id.apptheme_rl_orange);
        apptheme_rl_yellow = findViewById(R.id.apptheme_rl_yellow);
        apptheme_rl_kuwoyellow = findViewById(R.id.apptheme_rl_kuwoyellow);
        apptheme_rl_springgreen = findViewById(R.id.apptheme_rl_springgreen);

        apptheme_rl_green = findViewById(R.id.apptheme_rl_green);
        apptheme_rl_cyan = findViewById(R.id.apptheme_rl_cyan);
        apptheme_rl_blue = findViewById(R.id.apptheme_rl_blue);
        apptheme_rl_purple = findViewById(R.id.apptheme_rl_purple);
        apptheme_rl_duanwu = findViewById(R.id.apptheme_rl_duanwu);

        apptheme_rl_header = findViewById(R.id.apptheme_rl_header);
        apptheme_cl_box = findViewById(R.id.apptheme_cl_box);
        apptheme_ly_content = findViewById(R.id.apptheme_ly_content);

        apptheme_cb_white = findViewById(R.id.apptheme_cb_white);
        apptheme_cb_grey = findViewById(R.id.apptheme_cb_grey);
        apptheme_cb_brown = findViewById(R.id.apptheme_cb_brown);
        apptheme_cb_dark = findViewById(R.id.apptheme_cb_dark);

        apptheme_cb_pink = findViewById(R.id.apptheme_cb_pink);
        apptheme_cb_red = findViewById(R.id.apptheme_cb_red);
        apptheme_cb_orange = findViewById(R.id.apptheme_cb_orange);
        apptheme_cb_yellow = findViewById(R.id.apptheme_cb_yellow);
        apptheme_cb_kuwoyellow = findViewById(R.id.apptheme_cb_kuwoyellow);
        apptheme_cb_springgreen = findViewById(R.id.apptheme_cb_springgreen);

        apptheme_cb_green = findViewById(R.id.apptheme_cb_green);
        apptheme_cb_cyan = findViewById(R.id.apptheme_cb_cyan);
        apptheme_cb_blue = findViewById(R.id.apptheme_cb_blue);
        apptheme_cb_purple = findViewById(R.id.apptheme_cb_purple);
        apptheme_cb_duanwu = findViewById(R.id.apptheme_cb_duanwu);

        settings_back_home = findViewById(R.id.settings_back_home);

        apptheme_tv_title0 = findViewById(R.id.apptheme_tv_title0);
        apptheme_tv_title1 = findViewById(R.id.apptheme_tv_title1);
        apptheme_tv_title2 = findViewById(R.id.apptheme_tv_title2);
        apptheme_tv_title3 = findViewById(R.id.apptheme_tv_title3);
        apptheme_tv_title4 = findViewById(R.id.apptheme_tv_title4);
        apptheme_tv_title5 = findViewById(R.id.apptheme_tv_title5);
        apptheme_tv_title6 = findViewById(R.id.apptheme_tv_title6);
        apptheme_tv_title7 = findViewById(R.id.apptheme_tv_title7);
        apptheme_tv_title8 = findViewById(R.id.apptheme_tv_title8);
        apptheme_tv_title9 = findViewById(R.id.apptheme_tv_title9);
        apptheme_tv_title10 = findViewById(R.id.apptheme_tv_title10);
        apptheme_tv_title11 = findViewById(R.id.apptheme_tv_title11);
        apptheme_tv_title12 = findViewById(R.id.apptheme_tv_title12);

        // The activity itself handles all clicks; the check images and captions get no listener.
        settings_back_home.setOnClickListener(this);
        apptheme_rl_white.setOnClickListener(this);
        apptheme_rl_grey.setOnClickListener(this);
        apptheme_rl_brown.setOnClickListener(this);
        apptheme_rl_dark.setOnClickListener(this);

        apptheme_rl_pink.setOnClickListener(this);
        apptheme_rl_red.setOnClickListener(this);
        apptheme_rl_orange.setOnClickListener(this);
        apptheme_rl_yellow.setOnClickListener(this);
        apptheme_rl_kuwoyellow.setOnClickListener(this);
        apptheme_rl_springgreen.setOnClickListener(this);

        apptheme_rl_green.setOnClickListener(this);
        apptheme_rl_cyan.setOnClickListener(this);
        apptheme_rl_blue.setOnClickListener(this);
        apptheme_rl_purple.setOnClickListener(this);
        apptheme_rl_duanwu.setOnClickListener(this);

        // An empty name means no theme is held yet, so white is selected and its colours applied.
        if (Constant.appThemeName.isEmpty()) {
            changeAppTheme(apptheme_cb_white, "white_#f4f5f7_#444444");
        } else {
            String selectColor = Constant.appThemeName;
            String selectColorValue = Constant.appThemeColor;
            String selectColorValue2 = Constant.appThemeColor2;
            // The check view is found by building its id name from the stored theme name, so
            // "blue" resolves to apptheme_cb_blue; the stored name must match a check id in the
            // layout.
            ImageView selectView = findViewById(context.getResources().getIdentifier("apptheme_cb_" + selectColor, "id", context.getPackageName()));
            // The three stored parts are joined back into the same underscore format the click
            // cases use.
            changeAppTheme(selectView, selectColor + "_" + selectColorValue + "_" + selectColorValue2);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // On API 23 and above the layout's root view fits system windows so content stays clear of
        // the status bar; getChildAt(0) relies on the layout already being set when super.onCreate
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewGroup contentView = ((ViewGroup) findViewById(Window.ID_ANDROID_CONTENT));
            View rootView = contentView.getChildAt(0);
            rootView.setFitsSystemWindows(true);
        }

        // Clears any full-screen flag so the status bar coloured by ImmersionBar stays shown.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Passes false to the base class's setAllowScreenRoate.
        setAllowScreenRoate(false);

    }

    @Override
    public void onClick(View v) {

        // Each row case passes its check image and its theme string; the back button only closes
        // the screen.
        switch (v.getId()) {
            case R.id.settings_back_home:
                finish();
                break;
            // White, kuwoyellow and duanwu use dark #444444 foreground text; the other themes use
            // white #ffffff.
            case R.id.apptheme_rl_white:
                changeAppTheme(apptheme_cb_white, "white_#f4f5f7_#444444");
                break;
            case R.id.apptheme_rl_grey:
                changeAppTheme(apptheme_cb_grey, "grey_#607d8b_#ffffff");
                break;
            case R.id.apptheme_rl_brown:
                changeAppTheme(apptheme_cb_brown, "brown_#795548_#ffffff");
                break;
            case R.id.apptheme_rl_dark:
                changeAppTheme(apptheme_cb_dark, "dark_#282828_#ffffff");
                break;

            case R.id.apptheme_rl_pink:
                changeAppTheme(apptheme_cb_pink, "pink_#fb7299_#ffffff");
                break;
            case R.id.apptheme_rl_red:
                changeAppTheme(apptheme_cb_red, "red_#f44336_#ffffff");
                break;
            case R.id.apptheme_rl_orange:
                changeAppTheme(apptheme_cb_orange, "orange_#ff9800_#ffffff");
                break;
            case R.id.apptheme_rl_yellow:
                changeAppTheme(apptheme_cb_yellow, "yellow_#ffc107_#ffffff");
                break;
            case R.id.apptheme_rl_kuwoyellow:
                changeAppTheme(apptheme_cb_kuwoyellow, "kuwoyellow_#ffdf1f_#444444");
                break;
            case R.id.apptheme_rl_springgreen:
                changeAppTheme(apptheme_cb_springgreen, "springgreen_#8bc34a_#ffffff");
                break;

            case R.id.apptheme_rl_green:
                changeAppTheme(apptheme_cb_green, "green_#0f9d58_#ffffff");
                break;
            case R.id.apptheme_rl_cyan:
                changeAppTheme(apptheme_cb_cyan, "cyan_#009688_#ffffff");
                break;
            case R.id.apptheme_rl_blue:
                changeAppTheme(apptheme_cb_blue, "blue_#2196f3_#ffffff");
                break;
            case R.id.apptheme_rl_purple:
                changeAppTheme(apptheme_cb_purple, "purple_#673ab7_#ffffff");
                break;
            // Duanwu uses the same two colours as white and differs only in its name, so it gets
            // its own check and saved name.
            case R.id.apptheme_rl_duanwu:
                changeAppTheme(apptheme_cb_duanwu, "duanwu_#f4f5f7_#444444");
                break;

        }
        // Every click except back saves the current fields, even when changeAppTheme did nothing;
        // in that case the fields still hold the selected theme, so the same string is written
        // again. apply() writes in the background.
        if (v.getId() != R.id.settings_back_home) getSharedPreferences("activity_settings", MODE_PRIVATE).edit().putString("appTheme", colorName + "_" + colorValue + "_" + colorValue2).apply();

    }

    /**
     * Skips all work when the target check is already visible, so tapping the selected theme again
     * does not recolour the screen.
     */
    private void changeAppTheme(ImageView selectedCheck, String s) {

        if (selectedCheck.getVisibility() == View.GONE) {
            hideOthers(selectedCheck, s);
        }
    }

    /**
     * Hides all fifteen checks first and then shows the chosen one, so exactly one check is
     * visible afterwards whatever was shown before.
     */
    private void hideOthers(ImageView selectedCheck, String s) {
        this.apptheme_cb_white.setVisibility(View.GONE);
        this.apptheme_cb_grey.setVisibility(View.GONE);
        this.apptheme_cb_brown.setVisibility(View.GONE);
        this.apptheme_cb_dark.setVisibility(View.GONE);

        this.apptheme_cb_pink.setVisibility(View.GONE);
        this.apptheme_cb_red.setVisibility(View.GONE);
        this.apptheme_cb_orange.setVisibility(View.GONE);
        this.apptheme_cb_yellow.setVisibility(View.GONE);
        this.apptheme_cb_kuwoyellow.setVisibility(View.GONE);
        this.apptheme_cb_springgreen.setVisibility(View.GONE);

        this.apptheme_cb_green.setVisibility(View.GONE);
        this.apptheme_cb_cyan.setVisibility(View.GONE);
        this.apptheme_cb_blue.setVisibility(View.GONE);
        this.apptheme_cb_purple.setVisibility(View.GONE);
        this.apptheme_cb_duanwu.setVisibility(View.GONE);

        selectedCheck.setVisibility(View.VISIBLE);

        // Hex colours have no underscore, so "grey_#607d8b_#ffffff" splits into "grey", "#607d8b"
        // and "#ffffff"; a theme name containing an underscore would shift the parts.
        String[] split = s.split("_");

        colorName = split[0];
        colorValue = split[1];
        colorValue2 = split[2];

        // These static fields hold the selection beyond this screen's life, and initView reads
        // them when the screen is opened again.
        Constant.appThemeName = colorName;
        Constant.appThemeColor = colorValue;
        Constant.appThemeColor2 = colorValue2;

        // Only the dark theme gets a dark content area with light text; every other theme gets a
        // white area with #444444 text.
        if (selectedCheck.getId() == apptheme_cb_dark.getId()) {
            apptheme_ly_content.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#282828")));
            // Sixteen caption ids, title0 to title15, are looked up by changeTxtColor.
            changeTxtColor(16, "#EFEFEF");
        } else {
            apptheme_ly_content.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            changeTxtColor(16, "#444444");
        }

        // Runs after Constant has been updated with the new theme.
        MyUtils.changeStatusColor(this);

        // The box background shows the theme's main colour, e.g. #2196f3 for blue.
        apptheme_cl_box.setBackgroundColor(Color.parseColor(colorValue));

        // The foreground colour goes to the first caption and the back button, keeping them
        // readable on the main colour.
        MyUtils.changeAppColor(apptheme_tv_title0, settings_back_home, colorValue2);

    }

    /**
     * Finds each caption by its built id name instead of by field, so adding a caption means only
     * raising maxCount and following the title naming pattern.
     */
    private void changeTxtColor(int maxCount, String Txtcolor) {
        for (int i = 0; i < maxCount; i++) {
            // For i = 3 the id name is "apptheme_tv_title3", resolved in this app's package.
            TextView textView = findViewById(context.getResources().getIdentifier("apptheme_tv_title" + i, "id", context.getPackageName()));
            textView.setTextColor(Color.parseColor(Txtcolor));
        }
    }

}
