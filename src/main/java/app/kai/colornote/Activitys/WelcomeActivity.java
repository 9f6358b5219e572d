/*
 * Runs the launch splash screen: it loads saved settings into the shared static fields of Constant
 * and picks the app theme, writes a welcome note on first launch, and then opens MainActivity.
 * onCreate calls initView, which must run before isHolidays because isHolidays loads the
 * background into the bg view that initView finds. Inside initView, checkWelcomeGuild runs before
 * getSettings so that a first launch can stop the saved last-backup date from being read. The move
 * to MainActivity comes either from the handler countdown or from a tap on the skip label, and
 * both paths go through jump2MainActivity.
 */
package app.kai.colornote.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.R;
import app.kai.colornote.Services.PlayService;
import app.kai.colornote.Utils.AppUtils;
import app.kai.colornote.Utils.DateUtils;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.ScreenUtil;
import app.kai.colornote.Utils.StatusUtils;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Countdown value that is shown on the skip label. Each message of type 1 lowers it by one.
     */
    private int times = 2;
    private TextView tv_jump;
    private ImageView bg;
    private int minTimes = 1;
    public static String appName;
    public static String mainInternalBackupPath;
    public static String mainExternalBackupPath;
    Timer timer = new Timer();
    /**
     * Counts down on message type 1. With times starting at 2, the first message arrives 800 ms
     * after onCreate: times becomes 1, the label shows the count 1, and since 1 > 1 is false it
     * jumps right away. A start value of 3 would add one more 1000 ms tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ( msg.what== 1) {
                times--;
                tv_jump.setText("跳过" + times);
                if ( times> 1) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);
                } else {
                    jump2MainActivity();
                }
            }
            super.handleMessage(msg);
        }
    };

    private double screenRatio;
    private double roundedScreenRatio;
    private double screenHeight;
    private boolean isDay=false;
    private boolean randBoolean;

    private Runnable runnable;
    private Random rand;
    private double screenWidth;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initView();
        Message message = handler.obtainMessage(1);
        // Starts the countdown. Only this first message uses the 800 ms delay; any later ticks
        // come from handleMessage and wait 1000 ms.
        handler.sendMessageDelayed(message, 800);//800ms后开始倒计时

        Window window = getWindow();
        // Lay out behind the status bar
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Drawing the system bar background and clearing the translucent flag are both needed for
        // setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        StatusUtils.setAndroidNativeLightStatusBar(this,true);

        rand = new Random();
        randBoolean = rand.nextBoolean();

        screenHeight = ScreenUtil.getScreenInfo(this).heightPixels;
        screenWidth = ScreenUtil.getScreenInfo(this).widthPixels;
        // Height divided by width. For example, 2340 / 1080 = 2.1666…, which the next line rounds
        // half-up to two places, giving 2.17.
        screenRatio = screenHeight/screenWidth;
        roundedScreenRatio = new BigDecimal(screenRatio).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

        isHolidays();

        // Set on every launch as static fields, so other classes can build the external backup
        // path from them without this activity.
        appName = getPackageName();
        mainExternalBackupPath = Environment.getExternalStorageDirectory() + Constant.SEPARATOR + "backups" + Constant.SEPARATOR + appName + File.separator + "cache" + Constant.SEPARATOR;// 默认外置路径

        MyUtils.getPermission(this);
    }

    private void initView() {
        checkWelcomeGuild();

        bg = findViewById(R.id.welcome_bg);
        tv_jump = findViewById(R.id.welcome_jump);
        tv_jump.setOnClickListener(this);
        // Alpha is in the range 0–255, so 120 makes the label background roughly half transparent.
        tv_jump.getBackground().setAlpha(120);
        Constant.appVersionCode = AppUtils.getVersionCode(this);
        getWebDavConfig();
        getSettings();
    }

    //首次启动写入欢迎笔记
    boolean firstLaunch = false;
    /**
     * The welcome.txt marker in the app files directory stands for "already launched". If the
     * marker is missing, the guide note is written and then the marker is created. If
     * createNewFile throws, the error is only printed, and the next launch writes the welcome note
     * again.
     */
    private void checkWelcomeGuild(){
        String filePath = getApplicationContext().getFilesDir()+"/welcome.txt";
        if(!FileUtils.isFileExist(filePath)){
            firstLaunch = true;
            NoteDao dao = new NoteDao(this);
            dao.addWelcomeNote("<br/>这是一款UI简约漂亮的笔记App，软件有笔记和待办事项两个模块，笔记内置10+笔记主题、字体颜色、以及App主题色任你选择" +
                    "<br/><br/><br/>笔记可以<b><u>本地+WebDav云备份</u></b>，任何时候请记住以下一点<br/><br/><br/><font size=\"5\"><b>" +
                    "我们不会搜集和存储你们的笔记内容！(因为我们知道笔记是非常私密的产品)</b></font><br/><br/><br/><br/><font size=\"5\"><b>" +
                    "使用小技巧：</b></font><br/><br/><br/>" +
                    "1：长按某个主题可将其设置为默认主题<br/><br/><br/>" +
                    "2：你可以将txt文档以分享、打开为的方式导入到多彩笔记中；在笔记列表，点击笔记时间可出现操作选项，点击图片可快速进入预览模式，笔记编辑页点击图片可进行缩放、幻灯片预览等操作<br/><br/><br/>" +
                    "3：多条笔记合并，置顶、标签、分组、模板、图文分享、自动备份图片功能<br/><br/><br/>" +
                    "4：如果笔记出现了媒体丢失(图片、音乐、视频)，点击右上角→恢复媒体找回<br/><br/><br/>" +
                    "5：如果你想要将音乐和视频备份到云盘，可在备份页的【管理本地资源】进行相应的操作<br/><br/><br/>" +
                    "6：笔记支持加密，设置密码时可以勾选备份选项，提升找回密码的成功率；恢复数据时，会自动覆盖掉当前的笔记和分组，请谨慎操作<br/><br/><br/>" +
                    "只有标题没有内容的笔记不会被保存，请切记！另外多彩笔记还支持自定义导出图片的水印！这是手机自带笔记没有的小功能！开启路径为：我的→应用设置→自定义水印" +
                    "<br/><br/><br/><font size=\"5\"><b>如果你喜欢这款产品，请在酷安给我们打💯分，" +
                    "同时欢迎你关注公众号【晨光笔谈】。</b></font><br/><br/><br/><br/><br/><br/><br/>\n","欢迎使用多彩笔记！");
            //创建标记文件

            File file = new File(filePath, "");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Marks today as the last backup date. getSettings runs after this and returns early
            // when the date equals today, so on first launch the stored last_backup value is never
            // read.
            Constant.lastBackup = MainActivity.getToday();
        }

    }

    private void playFireworks(){
        //烟花
        String today = DateUtils.dateFormat(String.valueOf((new Date()).getTime())).substring(0,10);
        String fireworksEnd = "2021-02-27";
        // Sets the flag to show fireworks and starts PlayService only when today is after the end
        // date and the fireworks setting is on. On or before the end date, fireworks are hidden.
        if(DateUtils.isDateBigger(today,fireworksEnd)){
            Constant.hideFireworks = "false";
            if(Constant.AutoFireworks){
                startService(new Intent(WelcomeActivity.this, PlayService.class));
            }
        }else {
            Constant.hideFireworks = "true";
        }
    }


    private void getWebDavConfig() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("share_info", Context.MODE_PRIVATE);
        Constant.webDavUrl = sharedPreferences.getString("url", "");
        Constant.webDavUser = sharedPreferences.getString("username", "");
        Constant.webDavWord = sharedPreferences.getString("password", "");
        // Registers an analytics profile, with the user name prefixed by "[wd]", only when a
        // WebDav user name is saved. An empty user name skips this step.
        if(Constant.webDavUser!=null&&!Constant.webDavUser.equals("")){
            MobclickAgent.onProfileSignIn("[wd]"+Constant.webDavUser );
        }
    }

    private void getSettings() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences("activity_settings", Context.MODE_PRIVATE);
        Constant.isEncrypt = pref.getBoolean("encrypt",false);

        //是否开启了加密功能
        if(Constant.isEncrypt){
            Constant.encryptKeyword = pref.getString("encrypt_keyword","");
            Constant.encryptKey = pref.getString("encrypt_key","");
            Constant.Keyword2WebDav = pref.getBoolean("encrypt_web",false);
        }
        Constant.isOriginPic = pref.getBoolean("origin_pic",false);//是否开启原画质图片保存
        Constant.isCropPic = pref.getBoolean("crop_pic",false);//是否开启原图裁剪保存
        Constant.AutoBackupMd = pref.getBoolean("backup_md",false);//是否开启导出md格式
        Constant.AutoBackupPic = pref.getBoolean("backup_pic",false);//是否开启自动备份图片

        Constant.delTemPic = pref.getBoolean("delete_tem_pic",false);
        Constant.isAutoBackup = pref.getBoolean("auto_backups",true);
        Constant.AutoFireworks = pref.getBoolean("fireworks", true);//是否显示烟花
        Constant.noteTheme = pref.getInt("noteTheme",0);

        Constant.needUpdateFolder = pref.getBoolean("update_folder",false);
        Constant.fontSize = pref.getString("global_fontSize", "16px");
        // Returns before reading last_backup if lastBackup already equals today, for example when
        // checkWelcomeGuild has just set it on first launch.
        if(Constant.lastBackup.equals(MainActivity.getToday()))return;//当天已经备份过了直接返回
        Constant.lastBackup = pref.getString("last_backup","");
    }

    /**
     * 加载欢迎页背景和应用主题
     */
    private void isHolidays() {
        String today = DateUtils.dateFormat(String.valueOf((new Date()).getTime())).substring(0,10);
        // Loads the default welcome background every time; the holiday check below changes only
        // the theme constants, not this image.
        Glide.with(this).load(R.drawable.welcome).into(bg);

        //先检测节假日是否有背景
        String dataDir = this.getFilesDir().getParent();//应用数据目录
        String holidayFile = dataDir + File.separator + "shared_prefs" + File.separator + "holiday.xml";
        // A holiday.xml preferences file takes priority over the saved theme. In this branch the
        // privacy and auto_backups values are not read from activity_settings here.
        if(FileUtils.isFileExist(holidayFile)) {
            pref = getSharedPreferences("holiday", MODE_PRIVATE);
            String use = pref.getString("use", "");
            // For the one holiday value handled here, the theme is set and the file is deleted. An
            // empty value only deletes the file, and any other value leaves both the file and the
            // theme constants unchanged.
            if(use.equals("端午节")){
                //使用端午节主题
                Constant.appThemeName = "duanwu";
                Constant.appThemeColor = "#f4f5f7";
                Constant.appThemeColor2 = "#222222";
                FileUtils.deleteFile(holidayFile);
            }else if(use.equals("")){
                FileUtils.deleteFile(holidayFile);
            }
        }else {
            //获取应用参数
            SharedPreferences pref = getSharedPreferences("activity_settings", MODE_PRIVATE);
            String theme = pref.getString("appTheme", "");
            Constant.privacy = pref.getBoolean("privacy",false);
            if (!theme.equals("")) {
                // The saved theme must have at least three parts joined by "_". For example,
                // "white_#f4f5f7_#222222" gives the name, the first color and the second color.
                String[] themes = theme.split ("_");
                Constant.appThemeName = themes[0];
                Constant.appThemeColor = themes[1];
                Constant.appThemeColor2 = themes[2];
                // A saved second color of #444444 is replaced with #222222.
                if(Constant.appThemeColor2.equals("#444444"))Constant.appThemeColor2 = "#222222";
            }else {
                //加载默认主题
                Constant.appThemeName = "white";
                Constant.appThemeColor = "#f4f5f7";
                Constant.appThemeColor2 = "#222222";
            }
            Log.d("哦哦哦", "is " +Constant.appThemeName + "----" + Constant.appThemeName.isEmpty());
            Constant.isAutoBackup = pref.getBoolean("auto_backups", true);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //忽略back健
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( id == R.id.welcome_jump) {//点击跳过直接 jump2 MainActivity
            jump2MainActivity();
        }
    }

    private void jump2MainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //淡入淡出
        // Removing all pending handler messages stops the countdown from calling this method a
        // second time after a skip tap, which would start MainActivity twice.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer created with the activity so its thread does not outlive it.
        timer.cancel();
    }
}
