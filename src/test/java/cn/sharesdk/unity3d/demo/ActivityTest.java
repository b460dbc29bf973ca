/*
 * Before each test, Launch.host binds the robot's voice service and registers its provider, and
 * every MediaPlayer the app creates is recorded in creation order. Each test then starts an
 * activity through Robolectric and calls it directly, or through Launch. The checks read the log
 * tag robot, which the voice service writes with each call, and the tag Unity, which holds each
 * message meant for the game. They also read the broadcasts, started activities and unbound
 * connections that ShadowApplication records.
 */
package cn.sharesdk.unity3d.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** MainActivity as the game calls it, and TestActivity, each started as Launch starts them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Filled in creation order, so players.get(0) is the first sound the app made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Records what the app sends out, and is also used to make the robot's service unbindable
     * before start.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void host() {
        Launch.host();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // a sound is known by where it lies in the resource package
        DataSource.setFileDescriptorTransform((fd, offset) -> "resources.ap_@" + offset);
    }

    private void start() {
        // setup takes the activity through create, start and resume and makes it visible, so
        // launch work such as stopping wake-up is done before any check.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private ViewGroup unityPlayer() {
        // The first child of the content frame is the UnityPlayer the activity set as its content.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private int splash() {
        // Takes the player's first child to be the splash and names it by the drawable its
        // background came from, so the splash must still be shown.
        return shadowOf(unityPlayer().getChildAt(0).getBackground()).getCreatedFromResId();
    }

    private void assertPlayed(Activity activity, int sound) {
        AssetFileDescriptor afd = activity.getResources().openRawResourceFd(sound);
        // With the transform set in host, a sound from a file descriptor is named by its offset,
        // so this matches only the raw resource that starts at the same place in the package.
        assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                players.get(0).getDataSource());
        // STARTED means the player was told to play, not only prepared.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    @Config(qualifiers = "zh")
    public void launchShowsChineseSplashAndStopsWakeUp() {
        start();
        assertEquals(R.drawable.load_cn, splash());
        // The only robot call made at launch is to stop the wake-up word.
        assertEquals(List.of("stopBDWakeUp"), logs("robot"));
    }

    @Test
    public void launchShowsEnglishSplashElsewhere() {
        start();
        assertEquals(R.drawable.load_en, splash());
    }

    @Test
    public void hideSplashTakesItOffAndSaysAppName() throws Exception {
        start();
        Launch.call(activity, "HideSplash");
        // After HideSplash the player has no children left.
        assertEquals(0, unityPlayer().getChildCount());
        assertPlayed(activity, R.raw.app_name);
    }

    @Test
    public void sayChildNameGivesRobotsAnswer() {
        start();
        assertEquals(1, activity.sayChildName());
        // Entry 0 is launch's stopBDWakeUp, so the call is entry 1; the answer 1 is the value the
        // voice service returns.
        assertEquals("sayChildName", logs("robot").get(1));
    }

    @Test
    public void sayChildNameGivesZeroWithoutRobot() {
        // A bind with this action now fails, so the activity has no robot. sayChildName gives 0,
        // and nothing reaches the voice service, not even at launch or destroy.
        app.declareActionUnbindable("com.hp.kimi.littlekrobot.aidl");
        start();
        assertEquals(0, activity.sayChildName());
        controller.pause().stop().destroy();
        assertEquals(List.of(), logs("robot"));
    }

    @Test
    public void recognizeRecordTakesNewRequestCode() {
        start();
        activity.recognizeRecord("/sdcard/a.amr");
        activity.recognizeRecord("/sdcard/b.amr");
        // Each request gets the next code, 1 then 2.
        assertEquals(List.of("stopBDWakeUp", "recognizeRecord /sdcard/a.amr 1", "recognizeRecord /sdcard/b.amr 2"),
                logs("robot"));
    }

    /**
     * Sends the robot's answer, leaving out resultCode when it is null. Idling the main looper
     * runs the receiver before this returns.
     */
    private void answer(Integer resultCode, String answer) {
        Intent intent = new Intent("com.hp.kimi.robot_answer");
        if (resultCode != null) {
            intent.putExtra("resultCode", resultCode);
        }
        intent.putExtra("answer", answer);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAnswersToCurrentRequestReachUnity() {
        start();
        activity.startListenAnswer(1);
        activity.startListenAnswer(1);
        answer(1, "old");
        answer(null, "no code");
        answer(2, null);
        answer(2, "apple");
        activity.stopListenAnswer();
        // The two startListenAnswer calls send codes 1 then 2, whatever the argument, so only code
        // 2 counts. Trace: "old" with code 1 is dropped, the answer with no code is dropped, code
        // 2 with a null answer reaches Unity as an empty message, and "apple" with code 2 gets
        // through.
        assertEquals(List.of("UnitySendMessage Global onAnswerResult ", "UnitySendMessage Global onAnswerResult apple"),
                logs("Unity"));
        assertEquals(List.of("stopBDWakeUp", "startListen 1", "startListen 2", "stopListen"), logs("robot"));
    }

    @Test
    public void checkModelMatchesDeviceModel() {
        start();
        // 1 means the name matches the model of Robolectric's device; "kimi" does not.
        assertEquals(1, activity.checkModel("robo"));
        assertEquals(0, activity.checkModel("kimi"));
    }

    @Test
    public void playTimeIsSentOnceWithLevelsInOrder() throws Exception {
        start();
        Launch.call(activity, "HideSplash");
        activity.completeOneLevel();
        activity.completeOneLevel();
        activity.onCompleteOneGame();
        activity.onCompleteOneGame();
        controller.pause().stop().destroy();
        // The second onCompleteOneGame and the destroy send nothing more, so the play time goes
        // out once.
        assertEquals(1, app.getBroadcastIntents().size());
        Intent sent = app.getBroadcastIntents().get(0);
        assertEquals("com.hp.kimi.HQG_KEY_Time", sent.getAction());
        assertEquals("cn.sharesdk.unity3d.demo", sent.getStringExtra("score_package"));
        JSONObject time = new JSONObject(sent.getStringExtra("keytime"));
        JSONArray levels = time.getJSONArray("levels");
        assertEquals(2, levels.length());
        // Start is set and not after the first level, and the levels and end follow in the order
        // they happened.
        assertTrue(time.getLong("start") > 0 && time.getLong("start") <= levels.getLong(0)
                && levels.getLong(0) <= levels.getLong(1) && levels.getLong(1) <= time.getLong("end"));
    }

    @Test
    public void setWifiOpensWifiSettings() {
        start();
        activity.setWifi();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, app.getNextStartedActivity().getAction());
    }

    @Test
    public void quitSendsPlayTimeAndLetsRobotGo() {
        start();
        activity.startListenAnswer(1);
        controller.pause().stop().destroy();
        // Destroy sends the play time even with no finished game, drops the answer receiver and
        // unbinds the one service connection. The robot log then reads stopBDWakeUp, startListen 1
        // and startBDWakeUp, so wake-up is turned back on.
        assertEquals("com.hp.kimi.HQG_KEY_Time", app.getBroadcastIntents().get(0).getAction());
        assertEquals(List.of(), app.getReceiversForIntent(new Intent("com.hp.kimi.robot_answer")));
        assertEquals("startBDWakeUp", logs("robot").get(2));
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    @Test
    public void testActivityButtonsAndLevels() {
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
        Launch.tap(test.get(), "sayAppName");
        assertPlayed(test.get(), R.raw.funny_group);
        // A second of main-looper time lets the sound finish, after which the player is released
        // (END).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        Launch.tap(test.get(), "complete");
        test.get().completeOneLevel();
        // The complete button sends type 0 and completeOneLevel sends type 1, in that order; the
        // second goes to the HQG_SERVICE action.
        assertEquals(List.of(0, 1), app.getBroadcastIntents().stream()
                .map(intent -> intent.getIntExtra("type", -1)).collect(Collectors.toList()));
        assertEquals("cn.sharesdk.unity3d.demo", app.getBroadcastIntents().get(0).getStringExtra("score_package"));
        assertEquals("com.hp.kimi.HQG_SERVICE", app.getBroadcastIntents().get(1).getAction());
        test.pause().stop().destroy();
        assertEquals(List.of("stopBDWakeUp", "startBDWakeUp"), logs("robot"));
        assertEquals(1, app.getUnboundServiceConnections().size());
    }
}
