/*
 * Gives the signed angle in degrees from one vector to another; both arguments are normalized in
 * place.
 */
package com.a.b.aa.b;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public static float angleBetween(Vector2D v1, Vector2D v2) {
        v1.normalize();
        v2.normalize();
        double angle1 = Math.atan2(v1.y, v1.x);
        double angle2 = Math.atan2(v2.y, v2.x);
        // Difference of two atan2 headings, so it ranges from -360 to 360 and is not wrapped.
        return (float) ((angle2 - angle1) * (180 / Math.PI));
    }

    // 单位向量
    public void normalize() {
        float mag = (float) Math.sqrt(x * x + y * y);
        x /= mag;
        y /= mag;
    }
}
