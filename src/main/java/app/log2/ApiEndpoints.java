package app.log2;

import app.debug.DebugConfig;

public class ApiEndpoints {
    public static class UnusedGroupOne {
    }

    public static class UnusedGroupTwo {
    }

    public static class UnusedGroupThree {
    }

    public static class UnusedGroupFour {
    }

    public static class UnusedGroupFive {
    }

    public static class ExamPaths {
        /**
         * These are evaluated once, when the class loads, so later host changes in ApiConfig are
         * not picked up.
         */
        public static final String submitExamUrl = DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/submit_exam";
        public static final String securityTokenUrl = DebugConfig.ApiHostConstants.getBaseUrl() + "admin/oss/common/get_security_token";

        /** Asks whether a phone model cannot take exams (the device check's compatibility step). */
        public static String phoneModelCheckUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/check_phone_model";
        }

        /** Master/slave break check: the other position's recording state. Read on each call. */
        public static String recordBreakUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/record_break";
        }

        /** That the candidate's questions are shown (questionAccessStatus). */
        public static String questionAccessUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/question_access";
        }

        /** A candidate's raised hand, for the examiners of the room arrangement. */
        public static String raiseHandUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/raise_hand";
        }

        /** The results of a user's device check. */
        public static String deviceCheckResultUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/device_check_result";
        }

        /** The question an examiner sends through the room (reqQuest_/quest_). */
        public static String examDetailUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/exam_detail";
        }

        /** A one-to-one candidate in the room: the queue's status for them. */
        public static String queueInfoUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/queue_info";
        }

        /** The examiners' next voice or text command for this position. */
        public static String monitorAudioUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/monitor_audio";
        }

        /** The state of the candidate's give-up request (reqGiveUp_). */
        public static String abandonStatusUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/abandon_status";
        }

        /** Objective questions: the exam's questions for the user's answer ids. Read on each call. */
        public static String questionListUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/question_list";
        }

        /** Objective questions: the answers given. Read on each call. */
        public static String paperResultUrl() {
            return DebugConfig.ApiHostConstants.getExamUrl() + "custom/online/exam/paper_result";
        }
    }
}
