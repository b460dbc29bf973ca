/*
 * Test-side host that serves two uses. host, logIn and install set up the robot's world, so they
 * must run before the activity is built; call and tap drive the activity as the game or a child
 * would; and after each step report prints only what changed. run reads the -D properties in that
 * order: host, user, installed, building the activity, then each call, and last the destroy.
 * ActivityTest and ShareTest call the static helpers, and ShareTest also uses texts.
 */
package cn.sharesdk.unity3d.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hp.kimi.littlekrobot.UnityMessageService;
import com.hp.per_information.PerInfoProvider;
import com.hp.per_information.db.DBColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The start. Robolectric is this app's Android host here: this class does the host's part, as Android and the
 * robot's other apps would, starts the activity (MainActivity, or -Dactivity) and plays the Unity scripts' part
 * with -Dcalls, printing what the app sends out. -Duser=name:id:line logs a child in on the robot;
 * -Dinstalled=version installs 童画世界. The tests share its host part.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Kept between reports so each one prints only new toasts, a newly opened dialog and a changed
     * screen.
     */
    private int toasts;
    private Dialog dialog;
    private String screen;

    /** The robot's other apps: its voice service and personal-information provider; and the sounds' media info. */
    public static void host() {
        // The robot service is bound by this action and package, so the test hands back the binder
        // of a service it set up itself.
        Intent robot = new Intent("com.hp.kimi.littlekrobot.aidl").setPackage("com.hp.kimi.littlekrobot");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(robot,
                new ComponentName("com.hp.kimi.littlekrobot", UnityMessageService.class.getName()),
                Robolectric.setupService(UnityMessageService.class).onBind(robot));
        // Both the logon and the user URIs use this one authority, so each insert from logIn
        // reaches this provider.
        Robolectric.setupContentProvider(PerInfoProvider.class,
                DBColumns.LogonColumns.LOGON_CONTENT_URI.getAuthority());
        // Gives every sound a default MediaInfo, so ShadowMediaPlayer can prepare and play any
        // source the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Logs a child in on the robot, given as login name, user id and line: tom:7:1. */
    public static void logIn(String user) {
        String[] fields = user.split(":");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues logon = new ContentValues();
        logon.put("logon_loginName", fields[0]);
        // nanoTime grows within a run, so a later logIn holds the newer logon.
        logon.put("logon_time", System.nanoTime());
        resolver.insert(DBColumns.LogonColumns.LOGON_CONTENT_URI, logon);
        ContentValues perinfo = new ContentValues();
        perinfo.put("perinfo_loginName", fields[0]);
        perinfo.put("perinfo_userid", Integer.parseInt(fields[1]));
        perinfo.put("perinfo_line", Integer.parseInt(fields[2]));
        resolver.insert(DBColumns.UserColumns.USER_CONTENT_URI, perinfo);
    }

    /** Installs 童画世界 at the given version. */
    public static void install(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.hp.tongshuotonghua";
        info.versionName = version;
        // After this the package manager reports the package with this versionName.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Calls a public method of the activity by name, with one int or String argument after a colon. */
    public static Object call(Activity activity, String item) throws Exception {
        // The limit of 2 keeps colons inside the argument: recognizeRecord:/sdcard/a.amr gives a
        // name and a path.
        String[] parts = item.split(":", 2);
        for (Method method : activity.getClass().getMethods()) {
            // Takes the first public method, inherited ones included, whose name matches and whose
            // parameter count is 0 or 1 to match the parts; among overloads with the same count,
            // getMethods order decides.
            if (method.getName().equals(parts[0]) && method.getParameterCount() == parts.length - 1) {
                Object result = parts.length == 1 ? method.invoke(activity) : method.invoke(activity,
                        method.getParameterTypes()[0] == int.class ? Integer.valueOf(parts[1]) : parts[1]);
                // Runs work the call posted to the main thread before the result is given back.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(parts[0]);
    }

    /** Taps the button showing the word on the dialog that is open, else on the activity's screen. */
    public static void tap(Activity activity, String word) {
        // Button extends TextView, so buttons are found by their exact text, and the first match
        // in breadth-first order is clicked.
        for (TextView view : texts(openDialog() != null ? openDialog().getWindow() : activity.getWindow())) {
            if (view.getText().toString().equals(word)) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + word);
    }

    private static Dialog openDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one counts as open.
        return latest != null && latest.isShowing() ? latest : null;
    }

    /**
     * Walks the window's content breadth-first, appending children to the list it is reading; an
     * index loop is used because a for-each would fail when the list grows. For a CustomDialog the
     * order is message, positive button, negative button.
     */
    static List<TextView> texts(Window window) {
        List<TextView> found = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(window.findViewById(android.R.id.content));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof TextView) {
                found.add((TextView) views.get(i));
            } else if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return found;
    }

    @Test
    public void run() throws Exception {
        // Sends every log line (robot calls, Unity messages) to standard output as it happens.
        ShadowLog.stream = System.out;
        host();
        if (System.getProperty("user") != null) {
            logIn(System.getProperty("user"));
        }
        if (System.getProperty("installed") != null) {
            install(System.getProperty("installed"));
        }
        // Loads -Dactivity from this test package, MainActivity by default; a class that is not an
        // Activity fails at asSubclass.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(
                getClass().getPackage().getName() + "." + System.getProperty("activity", "MainActivity"))
                .asSubclass(Activity.class)).setup();
        Activity activity = controller.get();
        report(activity);
        // -Dcalls is a comma list such as HideSplash,tap:确定,startListenAnswer:1. When it is unset,
        // the split gives one empty item, which is skipped.
        for (String item : System.getProperty("calls", "").split(",")) {
            // Checked before call, which would otherwise look for a method named tap.
            if (item.startsWith("tap:")) {
                tap(activity, item.substring(4));
                System.out.println("> " + item);
            } else if (!item.isEmpty()) {
                System.out.println("> " + item + " returned " + call(activity, item));
            }
            report(activity);
        }
        // Destroying ends the lifecycle, so what the app sends on quitting shows in the last
        // report.
        controller.pause().stop().destroy();
        System.out.println("> destroyed");
        report(activity);
    }

    /** Prints what the app sent out since the last report. */
    private void report(Activity activity) {
        ShadowApplication app = shadowOf(activity.getApplication());
        for (Intent intent : app.getBroadcastIntents()) {
            System.out.println("  broadcast " + describe(intent));
        }
        // Broadcasts are cleared once printed, and started activities and services are used up by
        // getNext, so none is printed twice.
        app.clearBroadcastIntents();
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            System.out.println("  activity started " + describe(intent));
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            System.out.println("  service started or bound " + describe(intent));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
        Dialog open = openDialog();
        // A dialog is printed once, when a different one is first seen open.
        if (open != null && open != dialog) {
            dialog = open;
            System.out.println("  dialog " + tree(dialog.findViewById(android.R.id.content)));
        }
        String now = tree(activity.findViewById(android.R.id.content));
        if (!now.equals(screen)) {
            screen = now;
            System.out.println("  screen " + screen);
        }
    }

    /** A view with its text or background picture, and its children. */
    private static String tree(View view) {
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        // 0 when the view has no background or its background did not come from a resource id.
        int picture = view.getBackground() != null ? shadowOf(view.getBackground()).getCreatedFromResId() : 0;
        if (view instanceof TextView) {
            text.append(" '").append(((TextView) view).getText()).append('\'');
        } else if (picture > 0) {
            text.append(" @").append(view.getResources().getResourceEntryName(picture));
        }
        if (view instanceof ViewGroup) {
            text.append(" [");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(i > 0 ? ", " : "").append(tree(((ViewGroup) view).getChildAt(i)));
            }
            text.append(']');
        }
        return text.toString();
    }

    private static String describe(Intent intent) {
        // An intent needs an action or a component. Extras follow as key=value in Bundle order.
        StringBuilder text = new StringBuilder(intent.getAction() != null
                ? intent.getAction() : intent.getComponent().flattenToShortString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }
}
