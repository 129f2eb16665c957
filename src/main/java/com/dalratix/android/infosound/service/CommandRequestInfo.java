/*
 * An immutable pair of a command name and its request time, which InfosoundServiceTask exposes
 * through getCommandName and getRequestTime.
 */
package com.dalratix.android.infosound.service;

/**
 * The Class CommandRequestInfo.
 */
final class CommandRequestInfo {


    /** The command name. */
    final String commandName;
    final long requestTime;

    CommandRequestInfo(String commandName, long reqTime) {

        this.commandName = commandName;
        requestTime = reqTime;

    }

    @Override
    public final String toString() {
        return "CommandRequestInfo{ " + commandName + " / " + requestTime
                + " } ";
    }
}
