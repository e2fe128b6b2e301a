/*
 * Builds a fixed, ordered list of column names for a query projection. Builder.add appends names
 * in call order and skips repeats, build copies the list into an array, and getColumnNames hands
 * out a fresh clone of that array on each call.
 */
package com.vivo.vipc.common.database.action.untils;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of the columns a query asks for.
 */
public final class ProjectionMap {
    private final String[] mColumns;

    private ProjectionMap(List<String> columns) {
        // toArray makes a new array, so adding to the builder after build leaves this projection
        // unchanged.
        mColumns = columns.toArray(new String[0]);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String[] getColumnNames() {
        // Cloned, so a caller writing into the returned array leaves this projection (for example
        // FULL_PROJECTION) unchanged.
        return mColumns.clone();
    }

    public static final class Builder {
        private final List<String> mColumns = new ArrayList<>();

        public Builder add(String column) {
            // A repeated column keeps its first position: add("a").add("b").add("a") yields [a,
            // b].
            if (!mColumns.contains(column)) {
                mColumns.add(column);
            }
            return this;
        }

        public ProjectionMap build() {
            return new ProjectionMap(mColumns);
        }
    }
}
