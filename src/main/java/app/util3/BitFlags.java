/*
 * Tests single bits of an int: each method returns true only when its one mask bit (0b1, 0b10,
 * 0b100 or 0b1000) is set, so isFlag4(5) is true.
 */
package app.util3;

public class BitFlags {
    public static boolean isFlag1(int flags) {
        return (flags & 0b1) == 0b1;
    }

    public static boolean isFlag4(int flags) {
        return (flags & 0b100) == 0b100;
    }

    public static boolean isFlag2(int flags) {
        return (flags & 0b10) == 0b10;
    }

    public static boolean isFlag8(int flags) {
        return (flags & 0b1000) == 0b1000;
    }
}
