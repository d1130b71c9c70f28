/*
 * Device-identifier methods that ignore their arguments: the utdid getters return one fixed
 * constant and the aid methods do no work.
 */
package com.ut.device;

import android.content.Context;

public class UTDevice {


    @Deprecated
    public static String getAid(String appKey, String authCode, Context context)
    {
        return "";
    }
    public static String getUtdid(Context context)
    {
        String utdid = "yksapputdid001";

        return utdid;
    }

    /**
     * The body is empty, so the callback object is never used.
     */
    @Deprecated
    public static void getAidAsync(String appKey, String authCode, Context context, Object callback)
    {

    }
    @Deprecated
    public static String getUtdidForUpdate(Context context)
    {
        String utdid = "yksapputdid001";
        return utdid;
    }
}
