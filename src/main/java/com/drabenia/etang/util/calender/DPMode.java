/*
 * Enum with three constants, SINGLE, MULTIPLE and NONE, and no fields.
 */
package com.drabenia.etang.util.calender;

public enum DPMode {
    SINGLE, MULTIPLE, NONE
}
