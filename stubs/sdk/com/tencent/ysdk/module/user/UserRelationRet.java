/*
 * Stand-in for YSDK's user-info answer (see YSDKApi).
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int flag;
    public Vector<PersonInfo> persons = new Vector<>();
}
