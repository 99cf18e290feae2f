/*
 * Pair of Float coordinates, and the no-argument constructor leaves both null.
 */
package com.drabenia.etang.model;

/**
 * 实际的测量点坐标， 用于血压图
 */
public class Dot {
    public Float x;
    public Float y;
    public Dot(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Dot() {
    }
}
