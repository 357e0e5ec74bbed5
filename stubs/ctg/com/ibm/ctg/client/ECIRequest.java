/*
 * Stand-in for IBM's ECIRequest (ctgclient.jar), which no registry serves, and for the CICS
 * region behind the gateway: every program is a plain echo. It writes a response header over the
 * COMMAREA (0x55 bytes of EBCDIC blanks, Cderror "0000", Inseverr "0" and the Cdaplic of the
 * request header) and moves the request body (from 0x80) to the response body (at 0x55). The
 * constants keep IBM's values. It is not packaged in the project's jar.
 */
package com.ibm.ctg.client;

import java.util.Arrays;

public class ECIRequest {

    public static final int ECI_SYNC = 1;
    public static final int ECI_NO_EXTEND = 0;
    public static final int ECI_LUW_NEW = 0;
    public static final int ECI_NO_ERROR = 0;

    private byte[] commarea;
    private int commareaLength;
    private int cicsRc = ECI_NO_ERROR;

    public ECIRequest(int callType, String server, String userid, String password, String program,
            String transid, byte[] commarea, int commareaLength, int extendMode, int luwToken) {
        this.commarea = commarea;
        this.commareaLength = commareaLength;
    }

    public int getCicsRc() {
        return cicsRc;
    }

    /** The echo program: answers in the same COMMAREA. */
    int run() {
        byte cdaplic0 = commarea[0x5a];
        byte cdaplic1 = commarea[0x5b];

        System.arraycopy(commarea, 0x80, commarea, 0x55, commareaLength - 0x80);
        Arrays.fill(commarea, 0, 0x55, (byte) 0x40);
        Arrays.fill(commarea, 0x00, 0x04, (byte) 0xf0); // Cderror "0000"
        commarea[0x04] = cdaplic0;
        commarea[0x05] = cdaplic1;
        commarea[0x36] = (byte) 0xf0; // Inseverr "0"
        return cicsRc;
    }
}
