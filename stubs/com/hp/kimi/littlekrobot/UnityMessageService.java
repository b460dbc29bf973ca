// Stand-in for the robot app's voice service (wake-up word, speech, recognizer), a device program that is
// not rebuilt here: it logs each call with its arguments and answers sayChildName with 1 (the name was said).
package com.hp.kimi.littlekrobot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class UnityMessageService extends Service {
    private static final String TAG = "robot";

    private final IUnityMessage.Stub binder = new IUnityMessage.Stub() {
        @Override
        public void stopBDWakeUp() {
            Log.d(TAG, "stopBDWakeUp");
        }

        @Override
        public void startBDWakeUp() {
            Log.d(TAG, "startBDWakeUp");
        }

        @Override
        public int sayChildName() {
            Log.d(TAG, "sayChildName");
            return 1;
        }

        @Override
        public void recognizeRecord(String path, int reqCode) {
            Log.d(TAG, "recognizeRecord " + path + " " + reqCode);
        }

        @Override
        public void startListen(int reqCode) {
            Log.d(TAG, "startListen " + reqCode);
        }

        @Override
        public void stopListen() {
            Log.d(TAG, "stopListen");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
