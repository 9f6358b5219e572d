/*
 * Application whose onCreate initialises RxTool with the application object, once per process,
 * before any activity is created.
 */
package app.kai.colornote;

import android.app.Application;

import com.tamsiree.rxkit.RxTool;

//RxToast、RxTool.getContext() 需要的全局初始化
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RxTool.init(this);
    }
}
