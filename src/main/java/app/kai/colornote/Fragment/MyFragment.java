/*
 * Builds the user menu screen. It binds the menu rows, icons and labels from the inflated layout,
 * restyles them each time the fragment starts according to the global theme name in Constant, and
 * turns row clicks into screen launches, clipboard copies, a share chooser, a rating dialog or a
 * bottom popup. Theming flows from onStart into one of setDefault, setDark, setColor or
 * setDuanwuJie. For any non-empty theme other than dark, onStart then resets label colours and row
 * backgrounds to the light set. The view fields are the shared state: initView fills them and
 * onStart and the styling helpers dereference them, so binding has to happen before the first
 * start.
 */
package app.kai.colornote.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.kai.colornote.Activitys.BackupActivity;
import app.kai.colornote.Activitys.RecycleActivity;
import app.kai.colornote.Activitys.SettingsActivity;
import app.kai.colornote.Activitys.TagActivity;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.R;
import app.kai.colornote.Utils.MyUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own click listener: initView registers all eight menu rows with it, and showPayList
 * registers the popup buttons with it too.
 */
public class MyFragment extends BaseFragment implements  View.OnClickListener{

    private LinearLayout frg_user_menu_tags;
    private LinearLayout frg_user_menu_backups;
    private LinearLayout frg_user_menu_recycle;
    private LinearLayout frg_user_menu_feedback;
    private LinearLayout frg_user_menu_setting;
    private LinearLayout frg_user_menu_share;
    private LinearLayout frg_user_menu_vip;
    private LinearLayout frg_user_menu_rate;
    /**
     * Holds the payment popup while it is shown; each showPayList call replaces it with a new
     * window.
     */
    private PopupWindow mPopWindow;
    private SharedPreferences pref;
    /**
     * Header bar whose background onStart sets to the theme's main colour.
     */
    private RelativeLayout frg_user_header;
    private TextView frg_user_header_title;
    /**
     * Outer container that is recoloured per theme and also serves as the anchor view for the
     * payment popup.
     */
    private LinearLayout frg_user_box;
    private String[] itemLinearLayout = {"frg_user_menu_tags", "frg_user_menu_backups","frg_user_menu_recycle",
            "frg_user_menu_feedback","frg_user_menu_share", "frg_user_menu_rate", "frg_user_menu_setting",
            "frg_user_menu_vip"};
    /**
     * View id names of the seven menu labels, passed to MyUtils.changeArrayTxtColor so they are
     * recoloured together; the vip row has no entry here, so those calls do not recolour its text.
     */
    public String[] itemText = {"frg_user_menu_tags_txt", "frg_user_menu_backups_txt","frg_user_menu_recycle_txt",
            "frg_user_menu_feedback_txt", "frg_user_menu_share_txt", "frg_user_menu_rate_txt",
            "frg_user_menu_setting_txt",};
    /**
     * Icon views for the seven icon-bearing rows, bound in initView; setDefault, setColor and
     * setDuanwuJie swap their images and resize them.
     */
    public ImageView frg_user_menu_tags_iv,frg_user_menu_backups_iv,frg_user_menu_recycle_iv,
            frg_user_menu_feedback_iv,frg_user_menu_share_iv,frg_user_menu_rate_iv,
            frg_user_menu_setting_iv;
    /**
     * Label views bound in initView; only frg_user_menu_share_txt is touched directly, by
     * setDuanwuJie, and the rest are reached through the names in itemText.
     */
    public TextView frg_user_menu_tags_txt,frg_user_menu_backups_txt,frg_user_menu_recycle_txt,
            frg_user_menu_feedback_txt,frg_user_menu_share_txt,frg_user_menu_rate_txt,
            frg_user_menu_setting_txt;
    /**
     * View id names of the seven icons in the order tags, backups, recycle, feedback, share, rate,
     * setting; every drawable array in setColor lists its icons in this same order, so keep both
     * orders in step when editing either.
     */
    private String[] itemImage = {"frg_user_menu_tags_iv", "frg_user_menu_backups_iv","frg_user_menu_recycle_iv",
            "frg_user_menu_feedback_iv","frg_user_menu_share_iv", "frg_user_menu_rate_iv",
            "frg_user_menu_setting_iv",
    };
    public static final String ALIPAY_PERSON = "https://donate.example/qr";

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public MyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Runs on every start, so a theme chosen on another screen is applied when the user comes back
     * here.
     */
    @Override
    public void onStart() {
        super.onStart();
        // An empty theme name skips all styling and leaves the colours and icons from the layout
        // file in place.
        if (!Constant.appThemeName.equals("")) {
            // The header takes the theme's main colour and its title the secondary colour, and the
            // status bar is recoloured through MyUtils; Color.parseColor throws
            // IllegalArgumentException if appThemeColor is not a valid colour string.
            frg_user_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeTextColor(frg_user_header_title, Constant.appThemeColor2);
            MyUtils.changeStatusColor(getActivity());
        // Picks the icon set: white gives the plain icons, dark gives the plain icons on dark
        // rows, the twelve colour names give tinted sets, and duanwu gives the festival set; an
        // unknown name changes no icons but still gets the light rows below.
        switch (Constant.appThemeName){
                case "white":
                    setDefault();
                    break;
                case "dark":
                    setDark();
                    break;
                // These twelve names must match the cases in setColor; a name listed here but
                // missing there would only get the icon resizing.
                case "orange":
                case"purple":
                case"yellow":
                case"springgreen":
                case "kuwoyellow":
                case"red":
                case"blue":
                case"cyan":
                case"grey":
                case"pink":
                case"brown":
                case"green":
                    setColor();
                    break;
                // The festival theme uses its own icons and sizes and still receives the light row
                // reset below.
                case "duanwu":
                    setDuanwuJie();
                    break;
                default:
                    break;
            }
            // Light reset for every non-empty theme except dark, for example white or orange:
            // labels become #444444, the box #f4f5f7, and the rows get light backgrounds. Without
            // this, a fragment styled dark on an earlier start would keep its dark rows after the
            // user switches themes.
            if (!Constant.appThemeName.equals("dark")) {
                MyUtils.changeArrayTxtColor(getActivity(), itemText, "#444444");
                frg_user_box.setBackgroundColor(Color.parseColor("#f4f5f7"));
                // Rows use three background shapes: my_menu_bg for tags, backups and feedback,
                // my_menu_bg2 for recycle and setting, and my_menu_bg4 for share, rate and vip;
                // setDark uses the _dark twin of each.
                frg_user_menu_tags.setBackgroundResource(R.drawable.my_menu_bg);
                frg_user_menu_backups.setBackgroundResource(R.drawable.my_menu_bg);
                frg_user_menu_feedback.setBackgroundResource(R.drawable.my_menu_bg);
                frg_user_menu_recycle.setBackgroundResource(R.drawable.my_menu_bg2);
                frg_user_menu_setting.setBackgroundResource(R.drawable.my_menu_bg2);
                frg_user_menu_share.setBackgroundResource(R.drawable.my_menu_bg4);
                frg_user_menu_rate.setBackgroundResource(R.drawable.my_menu_bg4);
                frg_user_menu_vip.setBackgroundResource(R.drawable.my_menu_bg4);
            }
        }

    }

    /**
     * Dark look: plain icons from setDefault, then light labels (#EFEFEF) on a #1b1b1b box with
     * dark row backgrounds. onStart skips its light reset for dark, so these values stay in place.
     */
    private void setDark(){
        setDefault();
        MyUtils.changeArrayTxtColor(getActivity(), itemText, "#EFEFEF");
        frg_user_box.setBackgroundColor(Color.parseColor("#1b1b1b"));
        frg_user_menu_tags.setBackgroundResource(R.drawable.my_menu_bg_dark);
        frg_user_menu_backups.setBackgroundResource(R.drawable.my_menu_bg_dark);
        frg_user_menu_feedback.setBackgroundResource(R.drawable.my_menu_bg_dark);
        frg_user_menu_recycle.setBackgroundResource(R.drawable.my_menu_bg2_dark);
        frg_user_menu_setting.setBackgroundResource(R.drawable.my_menu_bg2_dark);
        frg_user_menu_share.setBackgroundResource(R.drawable.my_menu_bg4_dark);
        frg_user_menu_rate.setBackgroundResource(R.drawable.my_menu_bg4_dark);
        frg_user_menu_vip.setBackgroundResource(R.drawable.my_menu_bg4_dark);
    }
    /**
     * Plain icon set used by the white and dark themes, each icon sized 60 by 60 with a 48 left
     * margin.
     */
    private void setDefault(){
        frg_user_menu_tags_iv.setBackgroundResource(R.drawable.ic_my_tag);
        frg_user_menu_backups_iv.setBackgroundResource(R.drawable.ic_backups);
        frg_user_menu_recycle_iv.setBackgroundResource(R.drawable.ic_recycle);
        frg_user_menu_feedback_iv.setBackgroundResource(R.drawable.ic_feedback);
        frg_user_menu_setting_iv.setBackgroundResource(R.drawable.ic_setting);
        frg_user_menu_share_iv.setBackgroundResource(R.drawable.ic_share);
        frg_user_menu_rate_iv.setBackgroundResource(R.drawable.ic_rate);
        // One params object is shared by all seven icons, so they all get the same size, vertical
        // centring and margin; LinearLayout.LayoutParams sizes are raw pixels, not
        // density-independent units.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(60,60);
        param.gravity = Gravity.CENTER_VERTICAL;

        param.leftMargin = 48;
        frg_user_menu_tags_iv.setLayoutParams(param);
        frg_user_menu_backups_iv.setLayoutParams(param);
        frg_user_menu_recycle_iv.setLayoutParams(param);
        frg_user_menu_feedback_iv.setLayoutParams(param);
        frg_user_menu_share_iv.setLayoutParams(param);
        frg_user_menu_rate_iv.setLayoutParams(param);
        frg_user_menu_setting_iv.setLayoutParams(param);
    }
    /**
     * Tinted icon sets: for the current theme name, passes itemImage and seven matching drawables
     * to MyUtils.changeArrayImageViewResource. For orange, ic_my_tag_orange sits at position 0
     * beside frg_user_menu_tags_iv and ic_setting_orange at position 6 beside
     * frg_user_menu_setting_iv.
     */
    private void setColor(){
        switch (Constant.appThemeName){
            case "orange":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_orange,
                        R.drawable.ic_backups_orange,
                        R.drawable.ic_recycle_orange,
                        R.drawable.ic_feedback_orange,
                        R.drawable.ic_share_orange,
                        R.drawable.ic_rate_orange,
                        R.drawable.ic_setting_orange,
                });
                break;

            case "green":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_green,
                        R.drawable.ic_backups_green,
                        R.drawable.ic_recycle_green,
                        R.drawable.ic_feedback_green,
                        R.drawable.ic_share_green,
                        R.drawable.ic_rate_green,
                        R.drawable.ic_setting_green,
                });
                break;

            case "brown":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_brown,
                        R.drawable.ic_backups_brown,
                        R.drawable.ic_recycle_brown,
                        R.drawable.ic_feedback_brown,
                        R.drawable.ic_share_brown,
                        R.drawable.ic_rate_brown,
                        R.drawable.ic_setting_brown,
                });
                break;

            case "pink":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_pink,
                        R.drawable.ic_backups_pink,
                        R.drawable.ic_recycle_pink,
                        R.drawable.ic_feedback_pink,
                        R.drawable.ic_share_pink,
                        R.drawable.ic_rate_pink,
                        R.drawable.ic_setting_pink,
                });
                break;

            case "grey":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_grey,
                        R.drawable.ic_backups_grey,
                        R.drawable.ic_recycle_grey,
                        R.drawable.ic_feedback_grey,
                        R.drawable.ic_share_grey,
                        R.drawable.ic_rate_grey,
                        R.drawable.ic_setting_grey,
                });
                break;

            case "cyan":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_cyan,
                        R.drawable.ic_backups_cyan,
                        R.drawable.ic_recycle_cyan,
                        R.drawable.ic_feedback_cyan,
                        R.drawable.ic_share_cyan,
                        R.drawable.ic_rate_cyan,
                        R.drawable.ic_setting_cyan,
                });
                break;

            case "blue":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_blue,
                        R.drawable.ic_backups_blue,
                        R.drawable.ic_recycle_blue,
                        R.drawable.ic_feedback_blue,
                        R.drawable.ic_share_blue,
                        R.drawable.ic_rate_blue,
                        R.drawable.ic_setting_blue,
                });
                break;

            case "red":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_red,
                        R.drawable.ic_backups_red,
                        R.drawable.ic_recycle_red,
                        R.drawable.ic_feedback_red,
                        R.drawable.ic_share_red,
                        R.drawable.ic_rate_red,
                        R.drawable.ic_setting_red,
                });
                break;
            case"kuwoyellow":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_kuwoyellow,
                        R.drawable.ic_backups_kuwoyellow,
                        R.drawable.ic_recycle_kuwoyellow,
                        R.drawable.ic_feedback_kuwoyellow,
                        R.drawable.ic_share_kuwoyellow,
                        R.drawable.ic_rate_kuwoyellow,
                        R.drawable.ic_setting_kuwoyellow,
                });
                break;
            case "springgreen":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_springgreen,
                        R.drawable.ic_backups_springgreen,
                        R.drawable.ic_recycle_springgreen,
                        R.drawable.ic_feedback_springgreen,
                        R.drawable.ic_share_springgreen,
                        R.drawable.ic_rate_springgreen,
                        R.drawable.ic_setting_springgreen,
                });
                break;
            case "yellow":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_yellow,
                        R.drawable.ic_backups_yellow,
                        R.drawable.ic_recycle_yellow,
                        R.drawable.ic_feedback_yellow,
                        R.drawable.ic_share_yellow,
                        R.drawable.ic_rate_yellow,
                        R.drawable.ic_setting_yellow,
                });
                break;
            case "purple":
                MyUtils.changeArrayImageViewResource(getActivity(),itemImage, new int[]{
                        R.drawable.ic_my_tag_purple,
                        R.drawable.ic_backups_purple,
                        R.drawable.ic_recycle_purple,
                        R.drawable.ic_feedback_purple,
                        R.drawable.ic_share_purple,
                        R.drawable.ic_rate_purple,
                        R.drawable.ic_setting_purple,
                });
                break;
            default:
                break;
        }
        // Runs for every name, including one not matched above, so the icons always return to 60
        // by 60 with a 48 margin, replacing any larger size a festival styling set earlier.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(60,60);
        param.gravity = Gravity.CENTER_VERTICAL;
        param.leftMargin = 48;
        frg_user_menu_tags_iv.setLayoutParams(param);
        frg_user_menu_backups_iv.setLayoutParams(param);
        frg_user_menu_recycle_iv.setLayoutParams(param);
        frg_user_menu_feedback_iv.setLayoutParams(param);
        frg_user_menu_share_iv.setLayoutParams(param);
        frg_user_menu_rate_iv.setLayoutParams(param);
        frg_user_menu_setting_iv.setLayoutParams(param);
    }

    /**
     * Festival icon set: six icons at 90 by 90 with a 48 left margin, the share icon larger at 102
     * by 102 with a 53 margin, and a 48 pixel left padding on the share label.
     */
    private void setDuanwuJie(){
        Log.d("噢噢噢噢", "setDuanwuJie: ");
        frg_user_menu_tags_iv.setBackgroundResource(R.drawable.ic_my_tag);
        frg_user_menu_backups_iv.setBackgroundResource(R.drawable.ic_backups1);
        frg_user_menu_recycle_iv.setBackgroundResource(R.drawable.ic_recycle1);
        frg_user_menu_feedback_iv.setBackgroundResource(R.drawable.ic_feedback1);
        frg_user_menu_setting_iv.setBackgroundResource(R.drawable.ic_setting1);
        frg_user_menu_share_iv.setBackgroundResource(R.drawable.ic_share1);
        frg_user_menu_rate_iv.setBackgroundResource(R.drawable.ic_rate1);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(102 ,102);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(90,90);
        param1.gravity = Gravity.CENTER_VERTICAL;
        param.gravity = Gravity.CENTER_VERTICAL;
        param.leftMargin = 48;
        param1.leftMargin = 53;
        // None of the other styling methods touch this padding.
        frg_user_menu_share_txt.setPadding(48,0,0,0);
        frg_user_menu_tags_iv.setLayoutParams(param);
        frg_user_menu_backups_iv.setLayoutParams(param);
        frg_user_menu_recycle_iv.setLayoutParams(param);
        frg_user_menu_feedback_iv.setLayoutParams(param);
        frg_user_menu_rate_iv.setLayoutParams(param);
        frg_user_menu_setting_iv.setLayoutParams(param);
        frg_user_menu_share_iv.setLayoutParams(param1);
    }

    /**
     * Binds every view that the styling and click code use, then registers this fragment as the
     * listener for all eight menu rows. Each cast assumes the layout declares that id with the
     * matching widget type; an id the layout lacks gives null, and onStart would then throw
     * NullPointerException.
     */
    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        frg_user_menu_tags = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_tags);
        frg_user_menu_backups = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_backups);
        frg_user_menu_recycle = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_recycle);
        frg_user_menu_feedback = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_feedback);
        frg_user_menu_setting = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_setting);
        frg_user_menu_share = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_share);
        frg_user_menu_vip = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_vip);
        frg_user_menu_rate = (LinearLayout) contentView.findViewById(R.id.frg_user_menu_rate);
        frg_user_box = (LinearLayout) contentView.findViewById(R.id.frg_user_box);
        frg_user_header = (RelativeLayout) contentView.findViewById(R.id.frg_user_header);
        frg_user_header_title = (TextView) contentView.findViewById(R.id.frg_user_header_title);
        frg_user_menu_tags_iv = (ImageView) contentView.findViewById(R.id.frg_user_menu_tags_iv);
        frg_user_menu_backups_iv = (ImageView) contentView.findViewById(R.id.frg_user_menu_backups_iv);
        frg_user_menu_recycle_iv = (ImageView) contentView.findViewById(R.id.frg_user_menu_recycle_iv);
        frg_user_menu_feedback_iv = (ImageView) contentView.findViewById(R.id.frg_user_menu_feedback_iv);
        frg_user_menu_setting_iv = (ImageView) contentView.findViewById(R.id.frg_user_menu_setting_iv);
        frg_user_menu_share_iv = (ImageView) contentView.findViewById(R.id.frg_user_menu_share_iv);
        frg_user_menu_rate_iv = (ImageView) contentView.findViewById(R.id.frg_user_menu_rate_iv);
        frg_user_menu_tags_txt = (TextView) contentView.findViewById(R.id.frg_user_menu_tags_txt);
        frg_user_menu_backups_txt = (TextView) contentView.findViewById(R.id.frg_user_menu_backups_txt);
        frg_user_menu_recycle_txt = (TextView) contentView.findViewById(R.id.frg_user_menu_recycle_txt);
        frg_user_menu_feedback_txt = (TextView) contentView.findViewById(R.id.frg_user_menu_feedback_txt);
        frg_user_menu_setting_txt = (TextView) contentView.findViewById(R.id.frg_user_menu_setting_txt);
        frg_user_menu_share_txt = (TextView) contentView.findViewById(R.id.frg_user_menu_share_txt);
        frg_user_menu_rate_txt = (TextView) contentView.findViewById(R.id.frg_user_menu_rate_txt);

        // Every row, vip included, must be registered here to reach onClick; an unregistered row
        // does nothing when tapped.
        frg_user_menu_tags.setOnClickListener(this);
        frg_user_menu_backups.setOnClickListener(this);
        frg_user_menu_recycle.setOnClickListener(this);
        frg_user_menu_feedback.setOnClickListener(this);
        frg_user_menu_setting.setOnClickListener(this);
        frg_user_menu_share.setOnClickListener(this);
        frg_user_menu_vip.setOnClickListener(this);
        frg_user_menu_rate.setOnClickListener(this);


    }
    /**
     * Inflates fragment_user with no parent view and returns it as the content for BaseFragment;
     * initTitle is called before the return.
     */
    @Override
    protected Object getContentLayout() {
        final View view = View.inflate(getAppActivity(), R.layout.fragment_user, null);
        initTitle();
        return view;
    }


    /*
      打开支付宝和微信的二维码
       */
    private void showPayList() {
        // Dims the whole activity window to 30 percent opacity while the popup is open; the
        // dismiss listener below restores full opacity.
        WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_pay, null);
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Full-width, content-height popup; the final true makes it focusable so it receives back
        // presses and outside touches.
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,true);
        mPopWindow.setContentView(view);
        // A fully transparent background drawable, needed on older platform versions for an
        // outside touch to dismiss the popup.
        ColorDrawable cd = new ColorDrawable(0x00);
        mPopWindow.setBackgroundDrawable(cd);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        // The parent view is used for its window token; Gravity.BOTTOM with zero offsets places
        // the popup at the bottom edge of the screen.
        mPopWindow.showAtLocation(frg_user_box, Gravity.BOTTOM, 0, 0);
        // Reuses the same attributes object lp and sets its alpha back to 1, so the dimming ends
        // however the popup is closed.
        mPopWindow.setOnDismissListener(() -> { lp.alpha = 1f; getActivity().getWindow().setAttributes(lp); });
        // The three buttons in popwindow_pay send their clicks to this fragment's onClick.
        Button submit_alipay =  view.findViewById(R.id.submit_alipay);
        Button submit_wechat =  view.findViewById(R.id.submit_wechat);
        Button ali_red = view.findViewById(R.id.submit_alipay_red);
        submit_alipay.setOnClickListener(this);
        submit_wechat.setOnClickListener(this);
        ali_red.setOnClickListener(this);
        // Logs the y position of each touch and returns false, so touches are never consumed here
        // and the popup's own handling, including outside dismissal, still runs.
        mPopWindow.setTouchInterceptor(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("123456123456",event.getY()+"");
                if(event.getY() < 0){
                    //判断是否点击弹窗外
                }
                return false;
            }
        } );


    }

    /**
     * Dispatches row clicks by view id: four rows open activities, and the others copy text,
     * share, rate or open the payment popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frg_user_menu_backups:
                startActivity(new Intent(getContext(), BackupActivity.class));
                break;
            case R.id.frg_user_menu_feedback:
                // Copies a fixed account name to the clipboard and confirms with a long toast.
                MyUtils.copy("示例公众号", getAppActivity());
                Toast.makeText(getAppActivity(), "微信公众号名称已复制到剪贴板，感谢关注！", Toast.LENGTH_LONG).show();
                break;
            case R.id.frg_user_menu_recycle:
                startActivity(new Intent(getContext(), RecycleActivity.class));
                break;
            case R.id.frg_user_menu_setting:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.frg_user_menu_tags:
                startActivity(new Intent(getContext(), TagActivity.class));
                break;
            case R.id.frg_user_menu_vip:
                showPayList();
                break;
            case R.id.frg_user_menu_share:
                shareApp();
                break;
            case R.id.frg_user_menu_rate:
                // Rating goes through MyUtils.rateAppDialog, with the current activity as its
                // host.
                MyUtils.rateAppDialog(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the app's store page through an ACTION_VIEW intent with a market: scheme. Any
     * exception, such as ActivityNotFoundException when no installed app handles market links, is
     * caught and shown as a short toast instead of crashing.
     */
    public static void rateApp(Activity activity){
        try
        {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=app.kai.colornote"));
            // NEW_TASK lets the store open in its own task instead of on this app's back stack.
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(rateIntent);
        }
        catch (Exception e) {
            Toast.makeText(activity, "您的手机未安装酷安市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the share text to the clipboard, then offers the same text through a plain-text
     * ACTION_SEND chooser, so the user can still paste it if the chosen target ignores the extra.
     */
    private void shareApp(){
        MyUtils.copy("安利一个不错的应用【多彩笔记】，点击下方链接下载 https://www.coolapk.com/apk/261565",getActivity());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "安利一个不错的应用【多彩笔记】，点击下方链接下载 https://www.coolapk.com/apk/261565");
        intent.setType("text/plain");
        // createChooser shows the app picker every time instead of using a remembered default.
        startActivity(Intent.createChooser(intent, "分享到..."));
    }
    /**
     * Page statistics for this screen are opened here and closed in onPause under the same page
     * key.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking for this screen; the name must match the onPageEnd call in onPause
        // so the two pair up.
        MobclickAgent.onPageStart("UserPage"); //统计页面
    }
    @Override
    public void onPause() {
     super.onPause();
     // Ends the page tracking begun in onResume, using the same name.
     MobclickAgent.onPageEnd("UserPage");
    }
}
