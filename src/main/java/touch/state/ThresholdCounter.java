/*
 * Tracks a stream of movement updates on one axis at a time. It blocks a direction once enough
 * consecutive updates point that way. update reduces each delta to its sign and counts repeats in
 * one counter shared by both axes. A switch of axis or direction clears the count and unblocks
 * every direction. The isHorizontalAllowed and isVerticalAllowed methods report the blocks, and
 * reset clears all state.
 */
package touch.state;

/**
 * Blocks a direction once six consecutive updates have moved that way.
 */
public final class ThresholdCounter {
    /**
     * These axis flags record which axis the last counted update came from, so a switch to the
     * other axis restarts the count.
     */
    boolean horizontalActive;
    int horizontalDirection;
    boolean verticalActive;
    int verticalDirection;
    boolean leftAllowed = true;
    boolean rightAllowed = true;
    boolean upAllowed = true;
    boolean downAllowed = true;
    /**
     * Counts consecutive same-axis, same-sign updates; it is cleared whenever it reaches 6 or the
     * axis or sign changes.
     */
    int counter = 0;
    public ThresholdCounter() {

    }

    public final void reset() {
        this.upAllowed = true;
        this.downAllowed = true;
        this.leftAllowed = true;
        this.rightAllowed = true;
        this.horizontalActive = false;
        this.verticalActive = false;
        this.horizontalDirection = 0;
        this.verticalDirection = 0;
        this.counter = 0;
    }

    public final void update(int horizontalInt, int verticalInt, boolean isHorizontalAllowed, boolean isVerticalAllowed) {
        if (isHorizontalAllowed) {
            // While either horizontal side is blocked, all horizontal updates are ignored, until
            // reset or a vertical update that starts a new direction.
            if(!this.leftAllowed) return;
            if(!this.rightAllowed) return;
            // The delta is reduced to -1, 0 or 1, so only its sign matters; 0 is kept as its own
            // direction.
            if (horizontalInt < 0) {
                horizontalInt = -1;
            } else if (horizontalInt > 0) {
                horizontalInt = 1;
            }

            // A change of axis or sign starts a fresh run and lifts every block.
            if (this.verticalActive || this.horizontalDirection != horizontalInt) {
                this.counter = 0;
                this.verticalActive = false;
                this.horizontalDirection = horizontalInt;
                this.upAllowed = true;
                this.downAllowed = true;
                this.leftAllowed = true;
                this.rightAllowed = true;
            }

            this.horizontalActive = isHorizontalAllowed;
            ++this.counter;
            // Example: six updates of +3 in a row raise counter from 1 to 6, so rightAllowed
            // becomes false. A delta of 0 also counts toward blocking right. The tracking is then
            // cleared.
            if (this.counter >= 6) {
                if (horizontalInt < 0) {
                    this.leftAllowed = false;
                } else {
                    this.rightAllowed = false;
                }

                this.counter = 0;
                this.verticalActive = false;
                this.horizontalActive = false;
                this.horizontalDirection = 0;
                this.verticalDirection = 0;
            }
        } else if (isVerticalAllowed) {
            // While up or down is blocked, vertical updates are ignored, just as horizontal ones
            // are above.
            if(!this.upAllowed) return;
            if(!this.downAllowed) return;
            if (verticalInt < 0) {
                verticalInt = -1;
            } else if (verticalInt > 0) {
                verticalInt = 1;
            }

            if (this.horizontalActive || this.verticalDirection != verticalInt) {
                this.counter = 0;
                this.horizontalActive = false;
                this.verticalDirection = verticalInt;
                this.upAllowed = true;
                this.downAllowed = true;
                this.leftAllowed = true;
                this.rightAllowed = true;
            }

            this.verticalActive = isVerticalAllowed;
            ++this.counter;
            if (this.counter >= 6) {
                // A negative vertical delta blocks up, and zero or positive blocks down, to match
                // isVerticalAllowed.
                if (verticalInt < 0) {
                    this.upAllowed = false;
                } else {
                    this.downAllowed = false;
                }

                this.counter = 0;
                this.verticalActive = false;
                this.horizontalActive = false;
                this.horizontalDirection = 0;
                this.verticalDirection = 0;
            }
        }

    }

    /**
     * A negative value asks about up, and zero or positive asks about down.
     */
    public final boolean isVerticalAllowed(int vertical) {
        return vertical < 0 ? this.upAllowed : this.downAllowed;
    }

    public final boolean isHorizontalAllowed(int horizontal) {
        return horizontal < 0 ? this.leftAllowed : this.rightAllowed;
    }

}
