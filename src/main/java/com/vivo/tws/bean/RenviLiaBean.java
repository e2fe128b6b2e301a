/*
 * Holds a name plus gain and seq integer arrays as a Serializable bean, along with a fixed table
 * of eight negative gain values. The nested Result class carries two flags.
 */
package com.vivo.tws.bean;

import java.io.Serializable;
import java.util.Arrays;

public class RenviLiaBean implements Serializable {

    /**
     * A shared table of eight values that falls from -40 to -78 and then rises back to -56.
     */
    public static final int[] QUICK_GAIN_ARRAY = new int[]{
            -40,
            -48,
            -55,
            -68,
            -77,
            -78,
            -69,
            -56,
    };

    private String name;

    private int[] gain;

    private int[] seq;


    /**
     * Returns the stored array itself, so writes to it change this bean. The same holds for getSeq
     * and for the setters.
     */
    public int[] getGain() {
        return gain;
    }

    public String getName() {
        return name;
    }

    public int[] getSeq() {
        return seq;
    }

    public void setGain(int[] gain) {
        this.gain = gain;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeq(int[] seq) {
        this.seq = seq;
    }

    /**
     * Arrays.toString prints the array contents, or null when an array is unset.
     */
    @Override
    public String toString() {
        return "RenviLiaBean{" +
                "name='" + name + '\'' +
                ", gain=" + Arrays.toString(gain) +
                ", seq=" + Arrays.toString(seq) +
                '}';
    }

    /**
     * Both flags default to false until their setters run.
     */
    public static class Result {
        private boolean isSuccess;
        private boolean isNormal;

        public boolean isNormal() {
            return isNormal;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setNormal(boolean normal) {
            isNormal = normal;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "isSuccess=" + isSuccess +
                    ", isNormal=" + isNormal +
                    '}';
        }
    }
}
