/*
 * An immutable pair set once in the constructor. Both parts are held as int, so keeping them
 * within byte range is up to whoever builds the entry.
 */
package app.protocol;

/**
 * One id/value byte pair of an EntryList.
 */
public class IdValueEntry {
    private final int id;
    private final int value;

    public IdValueEntry(int id, int value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
