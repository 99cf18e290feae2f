/*
 * Maps each diabetes type label to the index the server uses and to a local list position.
 * getAllTypeNames lists the labels in localIndex order, and the two lookups convert server indexes
 * and labels by linear search, giving null when nothing matches.
 */
package com.drabenia.etang.enums;

import java.util.ArrayList;
import java.util.List;

public enum DiabetesType {
    TYPE_1("1型", 1, 0),
    TYPE_2("2型", 2, 1),
    TYPE_PREGNANCY("妊娠型", 3, 2),
    TYPE_BEFORE_DIABETES("糖前期", 4, 3),
    TYPE_NO("暂无", 0, 4),
    TYPE_UNKNOWN("不清楚", -1, 5);

    /**
     * Holds the displayed label, which is separate from Enum.name(); that method still returns the
     * constant identifier, such as TYPE_1.
     */
    public String name;
    //服务端对应的下标
    public int serverIndex;
    //本地化处理时的下标
    public int localIndex;

    DiabetesType(String name, int serviceIndex, int localIndex) {
        this.name = name;
        this.serverIndex = serviceIndex;
        this.localIndex = localIndex;
    }

    public static List<String> getAllTypeNames() {
        List<String> types = new ArrayList<>();
        types.add(TYPE_1.name);
        types.add(TYPE_2.name);
        types.add(TYPE_PREGNANCY.name);
        types.add(TYPE_BEFORE_DIABETES.name);
        types.add(TYPE_NO.name);
        types.add(TYPE_UNKNOWN.name);
        return types;
    }

    /**
     * For example, an index of 3 gives TYPE_PREGNANCY and an index of 7 gives null.
     */
    public static DiabetesType getTypeByServerIndex(int index) {
        DiabetesType result = null;
        DiabetesType[] values = DiabetesType.values();
        for (DiabetesType type : values) {
            if (type.serverIndex == index) {
                result = type;
                break;
            }
        }
        return result;
    }

    public static Integer getServerIndex(String typeName) {
        DiabetesType[] values = DiabetesType.values();
        for (DiabetesType type : values) {
            if (type.name.equals(typeName)) {
                return type.serverIndex;
            }
        }

        return null;
    }
}
