/*
 * Describes one step of a keyed sequence: a Step has an int key, a has-next flag and a SparseArray
 * of Items looked up by their own int keys. Each Item has five values fixed at construction:
 * title, tips, key, has-next flag and event name. Command, payload, audio, operation and video
 * start null and are attached through setters after construction. Audio holds only a file path,
 * VideoInfo holds an int start and end, and Operation lists START, PAUSE, RESUME, SWITCH and STOP.
 */
package app.playback;

import android.util.SparseArray;

import java.util.Arrays;

public class Step {
    private final int mKey;
    private final boolean mHasNext;
    /**
     * Stores the caller's SparseArray without copying it, so later changes the caller makes to it
     * show through getItem.
     */
    private final SparseArray<Item> items;

    public Step(int key, boolean hasNext, SparseArray<Item> items) {
        this.mKey = key;
        this.mHasNext = hasNext;
        this.items = items;
    }

    /**
     * SparseArray.get without a default returns null for a key that has no mapping, so callers
     * must check for null.
     */
    public Item getItem(int key) {
        return items.get(key);
    }

    public int getKey() {
        return mKey;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    /**
     * Only the five constructor values are final; every setter-filled member may still be null
     * when read, so readers must handle null for each one.
     */
    public static class Item {
        private final String mTitle;
        private final String mTips;
        private final int mKey;
        private final boolean mHasNext;

        private final String mEvent;
        /**
         * Stays null until setCommand is called; toString then prints it as 'null' inside the
         * quotes.
         */
        private String mCommand = null;
        private byte[] mPayload = null;

        private Audio mAudio;
        private Operation mAudioOperation;
        private VideoInfo mVideo;

        public Item(String mTitle, String mTips, int mKey, boolean mHasNext, String event) {
            this.mTitle = mTitle;
            this.mTips = mTips;
            this.mKey = mKey;
            this.mHasNext = mHasNext;
            this.mEvent = event;
        }

        public String getCommand() {
            return mCommand;
        }

        public void setCommand(String mCommand) {
            this.mCommand = mCommand;
        }

        public byte[] getPayload() {
            return mPayload;
        }

        public void setPayload(byte[] mPayload) {
            this.mPayload = mPayload;
        }

        public String getEvent() {
            return mEvent;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getTips() {
            return mTips;
        }

        public int getKey() {
            return mKey;
        }

        public boolean isHasNext() {
            return mHasNext;
        }

        public Audio getAudio() {
            return mAudio;
        }

        public void setAudio(Audio mAudio) {
            this.mAudio = mAudio;
        }

        public Operation getOperation() {
            return mAudioOperation;
        }

        /**
         * Stores the value in mAudioOperation, which getOperation reads back.
         */
        public void setOperation(Operation mAudioState) {
            this.mAudioOperation = mAudioState;
        }

        public VideoInfo getVideo() {
            return mVideo;
        }

        public void setVideo(VideoInfo mVideo) {
            this.mVideo = mVideo;
        }

        @Override
        public String toString() {
            // Arrays.toString prints each payload byte as a signed decimal, or null when no
            // payload has been set.
            return "Item{" +
                    "mTitle='" + mTitle + '\'' +
                    ", mTips='" + mTips + '\'' +
                    ", mKey=" + mKey +
                    ", mHasNext=" + mHasNext +
                    ", mEvent='" + mEvent + '\'' +
                    ", mCommand='" + mCommand + '\'' +
                    ", mPayload=" + Arrays.toString(mPayload) +
                    ", mAudio=" + mAudio +
                    ", mAudioOperation=" + mAudioOperation +
                    ", mVideo=" + mVideo +
                    '}';
        }
    }

    public static class Audio {
        private String mPath;

        public String getPath() {
            return mPath;
        }

        public void setPath(String mPath) {
            this.mPath = mPath;
        }

        @Override
        public String toString() {
            return "Audio{" +
                    "mPath='" + mPath + '\'' +
                    '}';
        }
    }

    public static class VideoInfo {
        private int end;
        private int start;

        /**
         * The constructor takes end before start; swapping the two arguments at a call site gives
         * a reversed range with no error.
         */
        public VideoInfo(int end, int start) {
            this.end = end;
            this.start = start;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    public enum Operation {
        START, PAUSE, RESUME, SWITCH, STOP
    }

    @Override
    public String toString() {
        // Prints only the key and the has-next flag; the items map is left out.
        return "Step{" +
                "mKey=" + mKey +
                ", mHasNext=" + mHasNext +
                '}';
    }
}
