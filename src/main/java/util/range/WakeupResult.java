/*
 * Mutable start and end index pair describing a range, with validity and length computed on
 * demand.
 */
package util.range;

public class WakeupResult {
    private int start;
    private int end;

    public WakeupResult(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    /**
     * Valid only when start is non-negative and strictly below end: (2, 5) is valid, while (5, 5)
     * and (-1, 3) are not.
     */
    public boolean isValid(){
        return start >=0 && start < end;
    }

    public int length(){
        // Invalid ranges report zero, so (2, 5) gives 3 and (5, 2) gives 0 rather than -3.
        return isValid() ? (end - start) : 0;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public String toString() {
        return (new StringBuffer().append("start :")).append(start).append(", end: ").append(end).append(", isValid: "+ isValid())
                .append(", len: "+ length()).toString();
    }
}
