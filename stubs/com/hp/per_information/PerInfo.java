// Stand-in for the robot's personal-information app's user record.
package com.hp.per_information;

import android.database.Cursor;

/**
 * Holds one user's id, login name, sex and line, filled from a perinfo cursor row.
 */
public class PerInfo {
    private int userid;
    private String loginName;
    private int sex;
    private int line;

    public void Setuserid(int userid) {
        this.userid = userid;
    }

    public int Getuserid() {
        return userid;
    }

    public void SetloginName(String loginName) {
        this.loginName = loginName;
    }

    public String GetloginName() {
        return loginName;
    }

    public void Setsex(int sex) {
        this.sex = sex;
    }

    public int GetLine() {
        return line;
    }

    public void updateFromDB(Cursor c) {
        userid = c.getInt(c.getColumnIndexOrThrow("perinfo_userid"));
        loginName = c.getString(c.getColumnIndexOrThrow("perinfo_loginName"));
        sex = c.getInt(c.getColumnIndexOrThrow("perinfo_sex"));
        line = c.getInt(c.getColumnIndexOrThrow("perinfo_line"));
    }
}
