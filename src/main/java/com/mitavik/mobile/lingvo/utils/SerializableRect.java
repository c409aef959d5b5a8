package com.mitavik.mobile.lingvo.utils;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * A Rect that can be written with Java serialization and used as a map key.
 */
public final class SerializableRect implements Serializable {
    private static final long serialVersionUID = 1L;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public SerializableRect(Rect rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }

    public Rect toRect() {
        return new Rect(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SerializableRect)) {
            return false;
        }
        SerializableRect other = (SerializableRect) object;
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
