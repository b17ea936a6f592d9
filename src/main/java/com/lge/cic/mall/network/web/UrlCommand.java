/*
 * Maps string command values to enum constants.
 */
package com.lge.cic.mall.network.web;

public enum UrlCommand {
    TERMINATE("terminate"),
    HISTORY_BACK_OR_FORWARD("historyBackOrForward"),
    REFRESH("refresh");

    private String value;

    UrlCommand(String value) {
        this.value = value;
    }

    /**
     * Linear, case-sensitive match on each value; an unknown or null command returns null.
     */
    public static UrlCommand fromValue(String command) {
        for (UrlCommand entry : UrlCommand.values()) {
            if (entry.value.equals(command))
                return entry;
        }
        return null;
    }
}
