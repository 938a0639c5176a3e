/*
 * Reads and writes the ON/OFF state of each SettingType in a private preferences file. The
 * setting's code, as a string, is the key and the ToggleState code is the stored value.
 */
package com.selrivio.threemenmorrisnew.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    public static ToggleState getToggle(Context context, SettingType type) {
        SharedPreferences settings = context.getSharedPreferences(
                "readzon_settings", Context.MODE_PRIVATE);
        // A setting that was never saved reads as ON, because the default is ON's code.
        int code = settings.getInt(type.getCode() + "", ToggleState.ON.getCode());
        // A stored code other than 1 or 2 maps to null.
        return ToggleState.fromCode(code);
    }

    public static void setToggle(Context context, SettingType type, ToggleState toggleState) {
        SharedPreferences settings = context.getSharedPreferences(
                "readzon_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(type.getCode() + "", toggleState.getCode());
        // commit writes synchronously, so this call blocks until the value is on disk.
        editor.commit();
    }

}
