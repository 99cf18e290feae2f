package com.drabenia.etang.util;

/**
 * The legacy screens' name for {@link AlarmUtil}.
 */
public class AlarmManagerUtil extends AlarmUtil {
}
