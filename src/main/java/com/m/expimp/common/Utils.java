package com.m.expimp.common;

import com.m.expimp.ProductConstants;

public class Utils {
    private Utils() {
    }

    /** the banner printed before every option output except the version */
    public static String makeProductInfo(String product) {
        return product + " " + ProductConstants.VERSION + " - export of tables and schemas of the database server\n";
    }

    public static String makeVersionInfo(String product) {
        return product + " version " + ProductConstants.VERSION;
    }

    /**
     * The toolcom target for a server version code (see ExportMain.toServerVer): the server's major
     * version, 3 to 6.
     */
    public static int toToolComTarget(int serverVer) {
        switch (serverVer) {
        case 3:
            return 3;
        case 4:
        case 5:
            return 4;
        case 6:
        case 7:
            return 5;
        default:
            return 6;
        }
    }
}
