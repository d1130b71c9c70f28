/*
 * Keeps a per-question-set, per-session submitted flag as an int in the MMKV store named fenreZo.
 * The flag is written as 1 and read back with a default of 0, and clearing wipes the whole store.
 */
package app.log2;

import app.cache.MmkvHelper;

public class QuestStatusStore {

    public static final String preferenceName = "fenreZo";
    /**
     * Not final, so reassigning it changes every key built afterwards and hides flags saved under
     * the old prefix.
     */
    public static String questKeyPrefix = "quest_req_status_";

    public static boolean isQuestSubmitted(Long questionSet, String playSession) {
        String key = buildStatusKey(questionSet, playSession);
        MmkvHelper instance = MmkvHelper.INSTANCE;
        // A missing key yields the default 0, so a question set never marked reads as not
        // submitted.
        int value = instance.decodeInt(preferenceName, key, 0);
        return value == 1;
    }

    public static boolean markQuestSubmitted(Long questionSet, String playSession) {
        String key = buildStatusKey(questionSet, playSession);
        MmkvHelper instance = MmkvHelper.INSTANCE;
        instance.put(preferenceName, key, 1);
        // Returns true whatever the put call does.
        return true;
    }

    /**
     * For example, questionSet 12 and playSession "abc" give "quest_req_status_ks12_esabc"; a null
     * argument is appended as the text "null".
     */
    public static String buildStatusKey(Long questionSet, String playSession) {
        StringBuilder builder = new StringBuilder();
        builder.append(questKeyPrefix);
        builder.append("ks");
        builder.append(questionSet);
        builder.append("_es");
        builder.append(playSession);
        return builder.toString();
    }

    public static void clearQuestStatus() {
        MmkvHelper instance = MmkvHelper.INSTANCE;
        // Clears by the store name "fenreZo", not by the quest key prefix.
        instance.clear(preferenceName);
    }
}
