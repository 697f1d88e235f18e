/*
 * Handles the engineer_shell back cover colour commands. onCommand picks a handler, which reads or
 * writes a stored theme code through ThemeConfigUtils. Queries report whether the stored code is
 * valid for this build, updates check a colour id before saving it, and resets save null. Only an
 * unknown command gets a false result flag; every other outcome is true, with an OK: or FAIL:
 * message.
 */
package com.oplus.engineermode.assistant.impl;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ThemeConfigUtils;

import java.util.Locale;

/**
 * Intended to config available color theme.
 * engineer_shell --query_back_cover_color
 * engineer_shell --update_back_cover_color {colorId}
 * engineer_shell --reset_back_cover_color
 */
public class ThemeConfigHandler extends EngineerShellCommand {
    private static final String TAG = "CheckThemeConfig";

    public ThemeConfigHandler(Context context) {
        super(context);
    }

    @Override
    public EngineerShellCommandResult onCommand(String command) {
        EngineerShellCommandResult result;
        switch (command) {
            case "--query_back_cover_color":
                result = getThemeConfig();
                break;
            case "--update_back_cover_color":
                result = updateThemeCode();
                break;
            case "--reset_back_cover_color":
                result = resetThemeCode();
                break;
            default:
                result = new EngineerShellCommandResult(false, "NOT SUPPORT COMMAND");
        }
        return result;
    }

    private EngineerShellCommandResult getThemeConfig() {
        // A device that supports customized themes answers OK at once, without reading the stored
        // code.
        if (ThemeConfigUtils.isCustomizedThemeSupported()) {
            return new EngineerShellCommandResult(true, "OK:Customized Theme Found");
        }
        String configCode = ThemeConfigUtils.getThemeCode();
        EngineerShellCommandResult commandResult;
        if (!TextUtils.isEmpty(configCode)) {
            // Checks run in order. On a factory build a customized theme code is accepted as it
            // is; otherwise, where colour themes are supported, the code must appear in the colour
            // theme config; otherwise it is reported as invalid. For example, a code missing from
            // the config returns "FAIL:Invalid Code" followed by that code.
            if (EngineeringVersion.isFactoryVersion() && ThemeConfigUtils.isCustomizedThemeCode(configCode)) {
                String message = String.format(Locale.US, "OK:%s", configCode);
                commandResult = new EngineerShellCommandResult(true, message);
            } else if (ThemeConfigUtils.isColorThemeSupported()) {
                boolean isColorIdExist = ThemeConfigUtils.searchColorThemeConfig(configCode);
                if (isColorIdExist) {
                    String message = String.format(Locale.US, "OK:%s", configCode);
                    commandResult = new EngineerShellCommandResult(true, message);
                } else {
                    String message = String.format(Locale.US, "FAIL:Invalid Code %s", configCode);
                    commandResult = new EngineerShellCommandResult(true, message);
                }
            } else {
                String message = String.format(Locale.US, "FAIL:Invalid Code %s", configCode);
                commandResult = new EngineerShellCommandResult(true, message);
            }
        } else {
            // With no stored code, the message tells a missing code apart from a device without
            // colour theme support.
            if (ThemeConfigUtils.isColorThemeSupported()) {
                commandResult = new EngineerShellCommandResult(true, "FAIL:Theme Code Not Found");
            } else {
                commandResult = new EngineerShellCommandResult(true, "FAIL:Not Support");
            }
        }
        return commandResult;
    }

    private EngineerShellCommandResult updateThemeCode() {
        // The colour id is the next argument, and it is validated before anything is written.
        String colorID = getNextArgRequired();
        Log.i(TAG, String.format(Locale.US, "fullCommand colorID=%s", colorID));

        if (ThemeConfigUtils.isBackCoverColorIdValid(colorID)) {
            if (ThemeConfigUtils.saveThemeCode(colorID)) {
                return new EngineerShellCommandResult(true, "OK:Update Success");
            } else {
                return new EngineerShellCommandResult(true, "FAIL:Update Fail");
            }
        } else {
            return new EngineerShellCommandResult(true, "FAIL:Invalid Parameter");
        }
    }

    private EngineerShellCommandResult resetThemeCode() {
        // Saving null is how the stored code is cleared.
        if (ThemeConfigUtils.saveThemeCode(null)) {
            return new EngineerShellCommandResult(true, "OK:Reset Success");
        } else {
            return new EngineerShellCommandResult(true, "FAIL:Reset Fail");
        }
    }

}
