/*
 * Cannot be bound, since onBind gives null. Each start request ends with stopSelf(startId), and
 * START_NOT_STICKY stops the system from recreating the service.
 */
package app.kai.colornote.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

//放烟花的服务：没有要播放的内容，启动后即停止
public class PlayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
