/*
 * Builds Firebase topic names by joining the "/topics/" prefix, a per-constant marker and caller
 * data. The enum also keeps a map from integer code to constant, filled when the class loads.
 */
package com.selrivio.threemenmorrisnew.common.notification;

import java.util.HashMap;
import java.util.Map;

public enum TopicType {

    GENERAL(1, "General") {
        @Override
        public String buildTopic(String data) {
            // Unlike the other constants, there is no underscore, so data is appended directly.
            return topicPrefix + "GENERAL" + data;
        }

    },
    FEEDBACK(2, "Feedback") {
        @Override
        public String buildTopic(String data) {
            return topicPrefix + "FEEDBACK_" + data;
        }
    },
    APP_VERSION(4, "App Version") {
        @Override
        public String buildTopic(String data) {
            return topicPrefix + "APP_VERSION_" + data;
        }
    },
    USER_ID(5, "User Id") {
        @Override
        public String buildTopic(String data) {
            // Example: buildTopic("42") gives "/topics/USER_ID_42".
            return topicPrefix + "USER_ID_" + data;
        }
    };

    /**
     * Read only when buildTopic is called, which happens after class initialization, so the prefix
     * is already set by then.
     */
    private static String topicPrefix = "/topics/";
    private static final Map<Integer, TopicType> byCode = new HashMap<Integer, TopicType>();

    static {
        for (TopicType topicType : TopicType.values()) {
            byCode.put(topicType.getCode(), topicType);
        }
    }

    private final int code;
    private final String label;

    TopicType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public abstract String buildTopic(String data);

}
