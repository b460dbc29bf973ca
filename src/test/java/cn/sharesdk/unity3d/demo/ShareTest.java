/*
 * Each test binds the robot's services through Launch.host, starts MainActivity, and drops the
 * services recorded at launch. It then logs children in and installs the picture app through
 * Launch, and checks the logged-in child that PerInfoUtil reads and what shareToStroryWorld does.
 * Dialogs are read and tapped through Launch, and the outcome is checked by toasts, started
 * activities and started services.
 */
package cn.sharesdk.unity3d.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hp.per_information.PerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The logged-in child, and sharing a picture to 童画世界 from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void start() {
        Launch.host();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = shadowOf(activity.getApplication());
        // The launch bind to the robot is recorded as a started service; clearing it leaves
        // getNextStartedService to the upload.
        app.clearStartedServices();
    }

    private String dialogMessage() {
        // In breadth-first order the message TextView comes first, ahead of the two buttons.
        return Launch.texts(ShadowDialog.getLatestDialog().getWindow()).get(0).getText().toString();
    }

    @Test
    public void readPerInfoGivesChildOfNewestLogon() {
        Launch.logIn("tom:7:1");
        Launch.logIn("amy:9:1");
        PerInfo child = PerInfoUtil.readPerInfo(true, activity);
        // amy logged in after tom, so the newest logon decides.
        assertEquals("amy", child.GetloginName());
        assertEquals(9, child.Getuserid());
    }

    @Test
    public void readPerInfoWithNoLogonGivesNullOrKimi() {
        // With no logon, true gives null, while false falls back to kimi with user id 0.
        assertNull(PerInfoUtil.readPerInfo(true, activity));
        PerInfo kimi = PerInfoUtil.readPerInfo(false, activity);
        assertEquals("kimi", kimi.GetloginName());
        assertEquals(0, kimi.Getuserid());
    }

    @Test
    public void shareNeedsChildOnALine() {
        activity.shareToStroryWorld("/sdcard/a.png");
        Launch.logIn("tom:7:0");
        activity.shareToStroryWorld("/sdcard/a.png");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("用户未登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithoutAppOffersDownload() {
        Launch.logIn("tom:7:1");
        activity.shareToStroryWorld("/sdcard/a.png");
        // With the app not installed, confirming opens the market activity for its package.
        Launch.tap(activity, "确定");
        Intent market = app.getNextStartedActivity();
        assertEquals("com.apktv.market.ActivitySoftwareInfo", market.getComponent().getClassName());
        assertEquals("com.hp.tongshuotonghua", market.getStringExtra("packageName"));
    }

    @Test
    public void shareWithOldAppOffersUpgrade() {
        Launch.logIn("tom:7:1");
        Launch.install("V1.0.0.20160101.1");
        activity.shareToStroryWorld("/sdcard/a.png");
        // This version counts as too old, so an upgrade is offered instead of an upload.
        assertEquals("童画世界应用版本过低，暂时不支持直接上传作品，是否升级童画世界应用？", dialogMessage());
    }

    @Test
    public void shareWithAppUploadsOnConfirm() {
        Launch.logIn("tom:7:1");
        Launch.install("V1.0.0.20170101.1");
        activity.shareToStroryWorld("/sdcard/a.png");
        assertEquals("确定要将此幅作品分享到童画世界吗？", dialogMessage());
        Launch.tap(activity, "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling closes the dialog and starts no upload.
        assertNull(app.getNextStartedService());
        activity.shareToStroryWorld("/sdcard/a.png");
        Launch.tap(activity, "确定");
        Intent upload = app.getNextStartedService();
        assertEquals("com.childrenimageworld.service.UploadImageService", upload.getComponent().getClassName());
        assertEquals("/sdcard/a.png", upload.getStringExtra("path"));
        // The user id is the 7 that logIn stored.
        assertEquals(7, upload.getIntExtra("userId", 0));
    }
}
