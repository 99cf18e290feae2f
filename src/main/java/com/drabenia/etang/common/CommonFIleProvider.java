/*
 * Empty subclass of the support-library FileProvider; it behaves exactly like FileProvider.
 */
package com.drabenia.etang.common;

import android.support.v4.content.FileProvider;

public class CommonFIleProvider extends FileProvider {

}
