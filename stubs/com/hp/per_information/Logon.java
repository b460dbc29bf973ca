// Stand-in for the robot's personal-information app's logon record: who logged in.
package com.hp.per_information;

import android.database.Cursor;

public class Logon {
    private String loginName;

    public String GetloginName() {
        return loginName;
    }

    public void updateFromDB(Cursor c) {
        loginName = c.getString(c.getColumnIndexOrThrow("logon_loginName"));
    }
}
