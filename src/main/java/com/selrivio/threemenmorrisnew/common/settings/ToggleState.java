/*
 * Two-valued switch state with integer codes persisted by SettingsPrefs; fromCode turns a stored
 * code back into a constant.
 */
package com.selrivio.threemenmorrisnew.common.settings;

import java.util.HashMap;
import java.util.Map;

public enum ToggleState {

    ON(1, "ON"),
    OFF(2, "OFF");

    private static final Map<Integer, ToggleState> byCode = new HashMap<Integer, ToggleState>();

    static {
        for (ToggleState toggleState : ToggleState.values()) {
            byCode.put(toggleState.code, toggleState);
        }
    }

    private final int code;
    private final String label;

    ToggleState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Only 1 and 2 resolve; any other code, such as 0 or 3, returns null.
     */
    public static ToggleState fromCode(int code) {
        return byCode.get(code);
    }

    public int getCode() {
        return code;
    }

}
