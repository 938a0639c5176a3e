/*
 * Lists the user settings stored by SettingsPrefs, each identified by an integer code that is also
 * used as its preference key.
 */
package com.selrivio.threemenmorrisnew.common.settings;

import java.util.HashMap;
import java.util.Map;

public enum SettingType {

    /**
     * Stored under the preference key "1".
     */
    SOUND(1, "Sound");

    private static final Map<Integer, SettingType> byCode = new HashMap<Integer, SettingType>();

    static {
        for (SettingType settingType : SettingType.values()) {
            byCode.put(settingType.code, settingType);
        }
    }

    private final int code;
    private final String label;

    SettingType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

}
