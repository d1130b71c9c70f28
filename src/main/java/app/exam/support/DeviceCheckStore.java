/*
 * Reads the signed-in user's most recent equipment-check log and reduces it to a status code or
 * its check time. Each call queries the DAO again.
 */
package app.exam.support;

import app.fenrezo.db.EquipmentCheckDao;
import cn.seltenix.baselibrary.model.UserSession;
import devicecheck.DeviceCheckResult;

/**
 * The current user's latest equipment check, as the web page queries it.
 */
public class DeviceCheckStore {

    /** 0 = never checked, 1 = every item normal, 2 = some item not normal. */
    public static int getLatestCheckStatus() {
        DeviceCheckResult result = latest();
        // without a stored row the DAO hands back an empty result, which has no check time
        if (result == null || result.getCheckTime() == null) return 0;
        // For example, a check where any item failed returns 2.
        return result.getAllResultIsNormal() ? 1 : 2;
    }

    /** The check time of the latest check, or null without one. */
    public static String getLatestCheckTime() {
        DeviceCheckResult result = latest();
        // An empty result with no check time also yields null here.
        return result == null ? null : result.getCheckTime();
    }

    private static DeviceCheckResult latest() {
        // The user id is read from the session on every call, so after a user switch the new
        // user's log is read.
        return EquipmentCheckDao.findLatestCheckLog(UserSession.getInstance().getUserId());
    }
}
