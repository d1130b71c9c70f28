package app.log2;

import config.ApiConfig;
import text.PathJoiner;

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
        public static final String submitExamUrl = PathJoiner.join(new StringBuilder(), ApiConfig.ApiHostConstants.examUrl, "custom/online/exam/submit_exam");
        public static final String securityTokenUrl = PathJoiner.join(new StringBuilder(), ApiConfig.ApiHostConstants.baseUrl, "admin/oss/common/get_security_token");
    }
}
