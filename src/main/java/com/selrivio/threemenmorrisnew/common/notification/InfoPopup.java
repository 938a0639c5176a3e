/*
 * Holds the fields of one push message as read from its JSON and hands them out through getters,
 * with code the only field that also has a setter. getAppPackage returns code, so the package a
 * notification action gets is whatever code holds: the page address for an HTML_URL message, the
 * package name for a store link.
 */
package com.selrivio.threemenmorrisnew.common.notification;

/**
 * A push message parsed from its "message" JSON. An HTML_URL popup carries the page address in
 * code; a store link carries the package in code.
 */
public class InfoPopup implements NotificationPayload {

    /**
     * HTML_URL is the one declared type; the store-link and click-action messages used in the
     * tests carry no type field.
     */
    public enum PushMessageType {
        HTML_URL
    }

    private String code;
    private int version;
    /**
     * shownCount and maxCount have only getters here; the test HTML message sets maxCount to 2.
     */
    private int shownCount;
    private int maxCount;
    private int clickActionId;
    private String clickActionPackage;
    private String title;
    private String summary;
    private String message;
    private PushMessageType type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVersion() {
        return version;
    }

    public int getShownCount() {
        return shownCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getClickActionId() {
        return clickActionId;
    }

    public String getClickActionPackage() {
        return clickActionPackage;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getMessage() {
        return message;
    }

    public PushMessageType getType() {
        return type;
    }

    @Override
    public String getAppPackage() {
        return code;
    }
}
