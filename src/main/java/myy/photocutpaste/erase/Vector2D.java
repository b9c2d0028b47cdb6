/*
 * A PointF subtype that adds no fields or methods of its own.
 */
package myy.photocutpaste.erase;

import android.graphics.PointF;

public class Vector2D extends PointF {
}
