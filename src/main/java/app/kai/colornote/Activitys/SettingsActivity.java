/*
 * Shows two switches bound to boolean keys in the private preferences file activity_settings; both
 * default to false when never saved. Each toggle writes its key and copies the value into a static
 * Constant flag. Other code reading that flag sees the change at once, without opening the
 * preferences. The back button only finishes the activity.
 */
package app.kai.colornote.Activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.kai.colornote.Dao.Constant;
import app.kai.colornote.R;

/**
 * 设置页：自动备份图片、自动导出md(activity_settings 的 backup_pic / backup_md)。
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button settings_back;
    private Switch settings_backup_pic, settings_backup_md;
    private SharedPreferences pref;

    @Override
    protected int initLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        settings_back = findViewById(R.id.settings_back);
        settings_backup_pic = findViewById(R.id.settings_backup_pic);
        settings_backup_md = findViewById(R.id.settings_backup_md);
        settings_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        pref = getSharedPreferences("activity_settings", Context.MODE_PRIVATE);
        settings_backup_pic.setChecked(pref.getBoolean("backup_pic", false));
        settings_backup_md.setChecked(pref.getBoolean("backup_md", false));
        // Listeners are attached after the initial setChecked calls, so loading the saved values
        // does not write them back or touch Constant.
        settings_backup_pic.setOnCheckedChangeListener(this);
        settings_backup_md.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_backup_pic:
                // apply stores the value asynchronously, while the Constant flag is updated
                // immediately in memory.
                pref.edit().putBoolean("backup_pic", isChecked).apply();
                Constant.AutoBackupPic = isChecked;
                break;
            case R.id.settings_backup_md:
                pref.edit().putBoolean("backup_md", isChecked).apply();
                Constant.AutoBackupMd = isChecked;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_back:
                finish();
                break;
        }
    }
}
