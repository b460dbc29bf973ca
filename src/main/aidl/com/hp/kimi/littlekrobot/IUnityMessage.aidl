package com.hp.kimi.littlekrobot;

// The robot app's voice service, as this app calls it.
interface IUnityMessage {
    void stopBDWakeUp();
    void startBDWakeUp();
    int sayChildName();
    void recognizeRecord(String path, int reqCode);
    void startListen(int reqCode);
    void stopListen();
}
