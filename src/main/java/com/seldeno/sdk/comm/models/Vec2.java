/*
 * Immutable integer point; x and y are fixed at construction.
 */
package com.seldeno.sdk.comm.models;

public class Vec2 {
    public final int x;
    public final int y;

    public Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
