// Stand-in for the robot's personal-information app's columns class: the URIs of its logons and users.
package com.hp.per_information.db;

import android.net.Uri;

public class DBColumns {
    public static final String AUTHORITY = "com.hp.per_information";

    public static class LogonColumns {
        public static final Uri LOGON_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/logon");
    }

    public static class UserColumns {
        public static final Uri USER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/perinfo");
    }
}
