/*
 * A plain activity with a layout that makes the same companion-service calls as MainActivity,
 * without a Unity player. onCreate wires two buttons to sayAppName and onCompleteOneGame, pauses,
 * then binds the AIDL service. The connection callback stops the service's wake-up, and onDestroy
 * restarts it, unregisters the answer receiver if registered and unbinds. Game and level
 * completion are reported as broadcasts on one action that differ by a type extra.
 */
package cn.sharesdk.unity3d.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.hp.kimi.littlekrobot.IUnityMessage;
import com.hp.per_information.PerInfo;

import java.io.IOException;
import java.util.Locale;

public class TestActivity extends Activity {

	private boolean isUnityServiceConnect;
	private IUnityMessage iUnityMessageService;
	private OnAnswerResultReceiver receiver;
	private boolean isRegist;
	private int curReqCode;

	/**
	 * Plays the raw resource funny_group once, with the same player lifecycle as
	 * MainActivity.sayAppName. Playback starts on prepared, the player is released on completion
	 * or on a setup exception, and the descriptor is closed in finally.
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
					getResources().getIdentifier("funny_group","raw",getPackageName()));
			player.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the screen on while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findViewById(R.id.sayAppName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sayAppName();
			}
		});
		findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCompleteOneGame();
			}
		});
		try {
			// Sleeps on the main thread for three seconds, so the layout stays frozen that long
			// before bindService is reached.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		bindService();

		Log.d("linfei","---"+isChinese());
	}

	private boolean isChinese() {
		Configuration conf = getResources().getConfiguration();
		return conf.locale.getLanguage().equals(Locale.CHINESE.getLanguage());
	}

	/**
	 * Queries the score provider with selection "userid" and argument "0", then reads the int in
	 * column index 1 of the first row. It returns 0 only when no cursor comes back.
	 */
	private int getScore(){
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(Uri.parse("content://com.hp.kimilauncher.hqgscore/hqgscore"), null, "userid", new String[]{"0"}, null);
		if (cursor != null) {
			cursor.moveToFirst();
			return cursor.getInt(1);
		}
		return 0;
	}

	/**
	 * 每完成一个游戏后调用
	 */
	public void onCompleteOneGame() {
		// Unlike MainActivity, this has no once-only guard and no timing data: every call
		// broadcasts type 0 with this app's package name.
		Log.d("unity","onCompleteOneGame");
		String action = "com.hp.kimi.HQG_SERVICE";
		Intent intent = new Intent(action);
		intent.putExtra("type", 0);
		intent.putExtra("score_package", getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 每通过一关之后调用
	 */
	public void completeOneLevel() {
		// Level completion is type 1 on the same action and carries no package name.
		String action = "com.hp.kimi.HQG_SERVICE";
		Intent intent = new Intent(action);
		intent.putExtra("type", 1);
		sendBroadcast(intent);
	}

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
			isUnityServiceConnect = false;
		}
	};

	private void bindService() {
		Intent intent = new Intent();
		intent.setPackage("com.hp.kimi.littlekrobot");
		intent.setAction("com.hp.kimi.littlekrobot.aidl");
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns 0 when the service isn't connected or the remote call fails.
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
				// Always uses request code 1 and leaves curReqCode unchanged.
				iUnityMessageService.recognizeRecord(path,1);
			}
		} catch (RemoteException e) {
			Log.d("unity", "iUnityMessageService.recognizeRecord() error");
		}
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first here. Then the receiver is unregistered if registered, the
		// wake-up is restarted and the service is unbound.
		super.onDestroy();
		try {
			if (isRegist) {
				unregisterReceiver(receiver);
			}
			if (iUnityMessageService != null) {
				iUnityMessageService.startBDWakeUp();
			}
		} catch (RemoteException e) {
			Log.d("unity", "iUnityMessageService.stopBDWakeUp() error");
			e.printStackTrace();
		}
		unbindService(connection);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 1 if the device model contains model as a substring, else 0.
	 */
	public int checkModel(String model) {
		return Build.MODEL.contains(model) ? 1 : 0;
	}

	/**
	 * Same login check as MainActivity: no user record or a GetLine() of 0 shows a toast,
	 * otherwise About shares path with the user's id.
	 */
	public void shareToStroryWorld(String path) {
		PerInfo perInfo = PerInfoUtil.readPerInfo(true, this);
		if (perInfo == null) {
			Toast.makeText(this, "用户未登陆", Toast.LENGTH_SHORT).show();
		} else {
			if (perInfo.GetLine() == 0) {
				Toast.makeText(this, "用户未登陆", Toast.LENGTH_SHORT).show();
			} else {
				About.sharePicToTongHuaShiJie(TestActivity.this, path, perInfo.Getuserid());
			}
		}
	}
	/**
	 * Bumps curReqCode and registers the receiver on the first call only. The service call checks
	 * only that the interface is non-null, not isUnityServiceConnect.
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
			if (iUnityMessageService != null) {
				iUnityMessageService.startListen(curReqCode);
			}
		} catch (RemoteException e) {
			Log.d("unity", "iUnityMessageService.startListen error");
			e.printStackTrace();
		}
	}

	public void stopListenAnswer() {
		try {
			if (iUnityMessageService != null) {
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
			// -1 stands for a missing resultCode, and such broadcasts are dropped.
			int reqCode = intent.getIntExtra("resultCode", -1);
			if (reqCode == -1) {
				return;
			}
			// Matching answers are only logged here; nothing is forwarded.
			if (reqCode == curReqCode) {
				Log.d("unity", "answer:" + answer);
			}
		}
	}
}
