package app.bottombar;

import motion.MotionState;

/**
 * Implements Cloneable so Object.clone copies these float fields instead of throwing.
 */
public class BottomBarMotionState extends MotionState implements Cloneable {
    public float offsetX;
    public float offsetY;
    public float radius;
    public float startScale;
    public float endScale;
}
