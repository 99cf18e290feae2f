/*
 * Callback that receives a saved object together with its position index.
 */
package com.drabenia.etang.interfaces;

public interface OnDataSaveListener<T> {
    void saveData(T target, int position);


}
