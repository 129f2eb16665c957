/*
 * Finish-handler message kinds; each ordinal travels as Message.what.
 */
package com.velnelio.expo2015;

enum DiversityFinishMessage {
    DIALOG_SHOW,
    ERROR_DIALOG_SHOW;

    DiversityFinishMessage() {
    }
}
