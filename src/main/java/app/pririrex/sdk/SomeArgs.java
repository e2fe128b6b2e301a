/*
 * Reusable holder for up to nine object and six int arguments, kept in a singly linked free list
 * of at most ten instances guarded by sPoolLock. obtain pops the head of the list or allocates a
 * new instance, and recycle clears every field and pushes the instance back.
 */
package app.pririrex.sdk;

public final class SomeArgs {
    private static final int MAX_POOL_SIZE = 10;
    private static SomeArgs sPool;
    private static int sPoolSize;
    private static Object sPoolLock;
    private SomeArgs nextInPool;
    private boolean inPool;
    public Object arg1;
    public Object arg2;
    public Object arg3;
    public Object arg4;
    public Object arg5;
    public Object arg6;
    public Object arg7;
    public Object arg8;
    public Object arg9;
    public int argi1;
    public int argi2;
    public int argi3;
    public int argi4;
    public int argi5;
    public int argi6;
    /**
     * While this is nonzero, recycle returns without clearing or pooling the instance.
     */
    int recycling = 0;

    private SomeArgs() {
    }

    private void clearFields() {
        final Object o = null;
        this.arg9 = o;
        this.arg8 = o;
        this.arg7 = o;
        this.arg6 = o;
        this.arg5 = o;
        this.arg4 = o;
        this.arg3 = o;
        this.arg2 = o;
        this.arg1 = o;
        final int n = 0;
        this.argi6 = n;
        this.argi5 = n;
        this.argi4 = n;
        this.argi3 = n;
        this.argi2 = n;
        this.argi1 = n;
    }

    public static SomeArgs obtain() {
        Object sPoolLock = SomeArgs.sPoolLock;
        synchronized (sPoolLock) {
            if (SomeArgs.sPoolSize > 0) {
                final SomeArgs sPool = SomeArgs.sPool;
                // The returned instance was cleared when it was recycled, so its fields start as
                // null and 0.
                SomeArgs.sPool = sPool.nextInPool;
                sPool.nextInPool = null;
                sPool.inPool = false;
                --SomeArgs.sPoolSize;
                return sPool;
            }
            return new SomeArgs();
        }
    }

    public void recycle() {
        Object o = this;
        synchronized (o) {
            if (recycling != 0) {
                return;
            }
        }

        o = SomeArgs.sPoolLock;
        synchronized (o) {
            // Recycling an instance that is still in the pool throws. An instance dropped because
            // the pool was full keeps inPool false, so recycling it again does not throw.
            if (this.inPool) {
                throw new IllegalStateException("Already recycled.");
            }
            this.clearFields();
            // With ten instances already pooled, this one is cleared but not kept.
            if (SomeArgs.sPoolSize < MAX_POOL_SIZE) {
                this.nextInPool = SomeArgs.sPool;
                this.inPool = true;
                SomeArgs.sPool = this;
                ++SomeArgs.sPoolSize;
            }
        }
    }

    @Override
    public String toString() {
        return "SomeArgs{arg1=" + this.arg1 + ", arg2=" + this.arg2 + ", arg3=" + this.arg3 + ", arg4=" + this.arg4 + ", arg5=" + this.arg5 + ", arg6=" + this.arg6 + ", arg7=" + this.arg7 + ", arg8=" + this.arg8 + ", arg9=" + this.arg9 + ", argi1=" + this.argi1 + ", argi2=" + this.argi2 + ", argi3=" + this.argi3 + ", argi4=" + this.argi4 + ", argi5=" + this.argi5 + ", argi6=" + this.argi6 + '}';
    }

    static {
        SomeArgs.sPoolLock = new Object();
    }
}
