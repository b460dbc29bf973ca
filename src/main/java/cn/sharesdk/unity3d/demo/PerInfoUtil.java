/*
 * Looks up the signed-in user from two content providers. The most recent logon row gives a login
 * name, and the user table is searched for a row with that name. The private reader returns null
 * on any exception, missing provider or no match; the public overload can replace that null with a
 * default user.
 */
package cn.sharesdk.unity3d.demo;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.hp.per_information.Logon;
import com.hp.per_information.PerInfo;
import com.hp.per_information.db.DBColumns;

public class PerInfoUtil {

    private static PerInfo readPerInfo(Context ctx) {
        PerInfo perinfo = new PerInfo();
        boolean blogin = false;
        Logon logon = new Logon();
        Cursor c = null;

        ContentResolver resolver = ctx.getContentResolver();
        try {
            // Acquiring and at once releasing a client only checks that the provider exists. If it
            // doesn't, the method returns null instead of querying.
            ContentProviderClient client = resolver.acquireContentProviderClient(DBColumns.LogonColumns.LOGON_CONTENT_URI);
            if (client == null) {
                return null;
            }
            client.release();
            // Sorted newest first, so moveToFirst picks the latest logon.
            String sortOrder = "logon_time desc";
            c = resolver.query(DBColumns.LogonColumns.LOGON_CONTENT_URI, null, null, null, sortOrder);
            if ((c != null) && c.moveToFirst()) {
                logon.updateFromDB(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            ContentProviderClient client = resolver.acquireContentProviderClient(DBColumns.UserColumns.USER_CONTENT_URI);
            if (client == null) {
                return null;
            }
            client.release();
            String selection = "perinfo_loginName = ?";
            String selectionArgs[] = {logon.GetloginName()};
            c = resolver.query(DBColumns.UserColumns.USER_CONTENT_URI, null, selection, selectionArgs, null);
            if ((c != null) && c.moveToFirst()) {
                // Each row overwrites perinfo, and the loop stops at the first row whose login
                // name equals the logon's. blogin records that a match was found; without one,
                // null is returned.
                do {
                    perinfo.updateFromDB(c);
                    if (perinfo.GetloginName().equals(logon.GetloginName())) {
                        blogin = true;
                        break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (blogin) {
            return perinfo;
        } else {
            return null;
        }
    }

    /**
     * 获取用户信息
     *
     * @param allowNull 为true时，为空时返回空指针
     */
    public static PerInfo readPerInfo(boolean allowNull, Context ctx) {
        PerInfo perInfo = readPerInfo(ctx);
        // With allowNull false the caller never gets null: a fresh PerInfo with user id 0, sex 0
        // and the login name "kimi" is returned instead.
        if (perInfo == null && !allowNull) {
            perInfo = new PerInfo();
            perInfo.Setuserid(0);
            perInfo.SetloginName("kimi");
            perInfo.Setsex(0);
            return perInfo;
        }
        return perInfo;
    }
}
