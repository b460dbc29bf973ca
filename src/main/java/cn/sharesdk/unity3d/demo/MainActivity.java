/*
 * Hosts the Unity player and bridges it to a companion AIDL service and to system broadcasts.
 * onCreate overlays a locale-specific splash image and binds the service; once connected, the
 * service's wake-up is stopped, and onDestroy restarts it and unbinds. HideSplash removes the
 * splash and starts timing, while startListenAnswer and recognizeRecord send numbered requests to
 * the service. OnAnswerResultReceiver forwards only the answer matching the latest request number
 * to the Unity object Global. Play timing collected in mKeyTime is broadcast once, at the latest
 * on destroy.
 */
package cn.sharesdk.unity3d.demo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hp.kimi.littlekrobot.IUnityMessage;
import com.hp.per_information.PerInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set by the connection callbacks. Every service call checks it together with a non-null
     * iUnityMessageService, so calls made before binding completes are silently skipped.
     */
    private boolean isUnityServiceConnect;
    private IUnityMessage iUnityMessageService;
    private OnAnswerResultReceiver receiver;
    /**
     * True once receiver is registered. It keeps startListenAnswer from registering twice and
     * tells onDestroy whether unregistering is needed.
     */
    private boolean isRegist;
    /**
     * Guards onCompleteOneGame so the key-time broadcast goes out at most once per activity
     * instance.
     */
    private boolean isSendKeyTime;
    /**
     * Request counter bumped by each startListenAnswer and recognizeRecord call. Answers carrying
     * any other code are treated as stale and dropped.
     */
    private int curReqCode;
    private View bgView;
    private int type;
    private KeyTime mKeyTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addBgView();
        bindService();
        mKeyTime = new KeyTime();
    }

    /**
     * Resolves the drawable by name at run time, load_cn for Chinese locales and load_en
     * otherwise, and lays it over the Unity view until HideSplash removes it.
     */
    private void addBgView() {
        bgView = new ImageView(this);
        String background;
        if (isChinese()) {
            background = "load_cn";
        } else {
            background = "load_en";
        }
        bgView.setBackgroundResource(getResources().getIdentifier(background, "drawable", getPackageName()));
        mUnityPlayer.addView(bgView);
    }

    private boolean isChinese() {
        Configuration conf = getResources().getConfiguration();
        // Compares only the language code, so a Chinese locale counts whatever its region.
        return conf.locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /**
     * Posts to the main looper so the view removal runs on the UI thread, whichever thread calls
     * this. The key-time start is taken when the splash goes away, not in onCreate.
     */
    public void HideSplash() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("unity", "hidespalash");
                mUnityPlayer.removeView(bgView);
                bgView = null;
                sayAppName();
                mKeyTime.setStart(System.currentTimeMillis());
            }
        });
    }

    /**
     * Plays the raw resource app_name once. The player starts from its prepared callback and
     * releases itself on completion, or is released at once if setup throws.
     */
    private void sayAppName() {
        MediaPlayer player = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            afd = getResources().openRawResourceFd(
                    getResources().getIdentifier("app_name", "raw", getPackageName()));
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
        } catch (Exception e) {
            player.release();
            e.printStackTrace();
        } finally {
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the service's wake-up feature as soon as the connection is made; onDestroy turns it
     * back on.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isUnityServiceConnect = true;
            iUnityMessageService = IUnityMessage.Stub.asInterface(service);
            try {
                iUnityMessageService.stopBDWakeUp();
            } catch (RemoteException e) {
                Log.d("unity", "iUnityMessageService.stopBDWakeUp() error");
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("unity", "onStop");
            isUnityServiceConnect = false;
        }
    };

    private void bindService() {
        Intent intent = new Intent();
        intent.setPackage("com.hp.kimi.littlekrobot");
        intent.setAction("com.hp.kimi.littlekrobot.aidl");
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        Log.d("unity", "onDestroy");
        // Sends the key-time broadcast here if it has not gone out yet, before the receiver and
        // service are torn down.
        onCompleteOneGame();
        try {
            if (isRegist) {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, hence the isRegist check.
                unregisterReceiver(receiver);
            }
            if (isUnityServiceConnect && iUnityMessageService != null) {
                iUnityMessageService.startBDWakeUp();
            }
        } catch (RemoteException e) {
            Log.d("unity", "iUnityMessageService.stopBDWakeUp() error");
            e.printStackTrace();
        }
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("unity", "onStop");
        super.onStop();
    }

    /**
     * Returns the service's result, or 0 when the service isn't connected or the remote call
     * fails.
     */
    public int sayChildName() {
        int result = 0;
        if (isUnityServiceConnect && iUnityMessageService != null) {
            try {
                result = iUnityMessageService.sayChildName();
            } catch (RemoteException e) {
                Log.d("unity", "sayChildName exception");
                e.printStackTrace();
            }
        }
        Log.d("unity", "sayChildName-------------" + result);
        return result;
    }

    public void recognizeRecord(String path) {
        try {
            if (isUnityServiceConnect && iUnityMessageService != null) {
                // Shares the counter with startListenAnswer. The result reaches Unity only if
                // startListenAnswer has already registered the receiver.
                curReqCode++;
                type = 2;
                iUnityMessageService.recognizeRecord(path,curReqCode);
            }
        } catch (RemoteException e) {
            Log.d("unity", "iUnityMessageService.recognizeRecord() error");
        }
    }

    public int checkModel(String model) {
        // Substring match on the device model, returned as 1 or 0. For example, MODEL "XY-200 Pro"
        // with model "XY-200" gives 1, and an empty model always gives 1.
        return Build.MODEL.contains(model) ? 1 : 0;
    }

    /**
     * Treats both a missing user record and a user whose GetLine() is 0 as not logged in and shows
     * a toast. Otherwise it hands off to About with the user's id.
     */
    public void shareToStroryWorld(String path) {
        PerInfo perInfo = PerInfoUtil.readPerInfo(true, this);
        if (perInfo == null) {
            Toast.makeText(this, "用户未登陆", Toast.LENGTH_SHORT).show();
        } else {
            if (perInfo.GetLine() == 0) {
                Toast.makeText(this, "用户未登陆", Toast.LENGTH_SHORT).show();
            } else {
                About.sharePicToTongHuaShiJie(MainActivity.this, path, perInfo.Getuserid());
            }
        }
    }

    /**
     * 每完成一个游戏后调用
     */
    public void onCompleteOneGame() {
        if (isSendKeyTime) {
            return;
        }
        Log.d("unity","onCompleteOneGame");
        // The end time and the per-level times from completeOneLevel are serialized with toJson
        // and broadcast with this app's package name.
        mKeyTime.setEnd(System.currentTimeMillis());
        String action = "com.hp.kimi.HQG_KEY_Time";
        Intent intent = new Intent(action);
        intent.putExtra("score_package", getPackageName());
        intent.putExtra("keytime", mKeyTime.toJson());
        sendBroadcast(intent);
        isSendKeyTime = true;
    }

    /**
     * 每通过一关之后调用
     */
    public void completeOneLevel() {
        Log.d("unity","completeOneLevel");
        mKeyTime.addLevel(System.currentTimeMillis());
    }

    /**
     * 设置wifi按钮点击之后调用
     */
    public void setWifi() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Incrementing curReqCode first makes any answer to an earlier request stale. The receiver is
     * registered before startListen is sent, so an answer that arrives right away is still caught.
     */
    public void startListenAnswer(int type) {
        curReqCode++;
        if (!isRegist) {
            IntentFilter filter = new IntentFilter("com.hp.kimi.robot_answer");
            receiver = new OnAnswerResultReceiver();
            registerReceiver(receiver, filter);
            isRegist = true;
        }
        try {
            type = 1;
            if (isUnityServiceConnect && iUnityMessageService != null) {
                iUnityMessageService.startListen(curReqCode);
            }
        } catch (RemoteException e) {
            Log.d("unity", "iUnityMessageService.startListen error");
            e.printStackTrace();
        }
    }

    public void stopListenAnswer() {
        try {
            if (isUnityServiceConnect && iUnityMessageService != null) {
                iUnityMessageService.stopListen();
            }
        } catch (RemoteException e) {
            Log.d("unity", "iUnityMessageService.stopListen error");
            e.printStackTrace();
        }
    }

    class OnAnswerResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String answer = intent.getStringExtra("answer");
            if (answer == null) {
                answer = "";
            }
            // A missing resultCode reads as -1 and is ignored. Otherwise only the newest request's
            // answer is forwarded: after three requests curReqCode is 3, so an answer tagged 2 is
            // dropped.
            int reqCode = intent.getIntExtra("resultCode", -1);
            if (reqCode == -1) {
                return;
            }
            if (reqCode == curReqCode) {
                Log.d("unity", "answer:" + answer);
                UnityPlayer.UnitySendMessage("Global","onAnswerResult",answer);
            }
        }
    }

}
