/*
 * Inherits the base palette and adds two fixed colours, colorL and colorDeferred.
 */
package com.drabenia.etang.util.calender;

public class DPCNTheme extends DPBaseTheme {

    public int colorL() {
        return 0xee888888;
    }

    public int colorDeferred() {
        return 0x50b48172;
    }

}
