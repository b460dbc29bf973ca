/*
 * Shows confirmation dialogs that hand a drawing to another installed app. sharePicToTongHuaShiJie
 * checks that app's package and version, then either asks the user to confirm and starts its
 * upload service through uploadImage, or falls back to notFindActivityAndDownload. That fallback
 * offers to open a market app's detail page for the missing package. All dialogs are built with
 * CustomDialog.Builder, and each button handler dismisses its own dialog.
 */
package cn.sharesdk.unity3d.demo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class About {

    /**
     * Shows a cancelable dialog with the given message. The confirm button opens a market activity
     * for pkgname, passed as the packageName extra. Launch failures are only logged, and the
     * dialog is dismissed whether or not the launch worked.
     */
    public static void notFindActivityAndDownload(final Context context,
            final String pkgname, String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent();
                        it.setClassName("com.apktv.market", "com.apktv.market.ActivitySoftwareInfo");
                        it.putExtra("packageName", pkgname);
                        try {
                            context.startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            Log.e(About.class.getSimpleName(), "com.apktv.market not find");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Chooses one of three outcomes. If the package lookup fails it shows a download prompt, and
     * if the installed version is too old it shows an upgrade prompt. Otherwise it shows a
     * confirmation dialog whose confirm button uploads path for userId.
     */
    public static void sharePicToTongHuaShiJie(final Context ctx, final String path, final int userId) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.hp.tongshuotonghua", PackageManager.GET_META_DATA);
            if (info == null) {
                notFindActivityAndDownload(ctx, "com.hp.tongshuotonghua", "童画世界没有安装，请点击确定下载安装");
            } else if (info.versionName.compareTo("V1.0.0.20160407.15") < 0) {
                notFindActivityAndDownload(ctx, "com.hp.tongshuotonghua"
                        , "童画世界应用版本过低，暂时不支持直接上传作品，是否升级童画世界应用？");
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
                builder.setMessage("确定要将此幅作品分享到童画世界吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        uploadImage(ctx, path, userId);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            notFindActivityAndDownload(ctx, "com.hp.tongshuotonghua", "童画世界");
        }
    }

    /**
     * Starts the upload service inside the external package by explicit component name, passing
     * the image path and user id as the path and userId extras.
     */
    private static void uploadImage(Context ctx, String path, int userId) {
        try {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("userId", userId);
            intent.setClassName("com.hp.tongshuotonghua", "com.childrenimageworld.service.UploadImageService");
            ctx.startService(intent);
        } catch (ActivityNotFoundException e) {
            notFindActivityAndDownload(ctx, "com.hp.tongshuotonghua", "童画世界");
        }
    }
}
