/*
 * Defines the plain-SQLite single-event database "vcode_single.db", whose tables are "single_"
 * plus the module id.
 */
package com.vivo.vcodeimpl.db.single;

import com.vivo.vcodeimpl.db.base.DbHelper;

/**
 * The single events' database: table "single_" + module id.
 */
public class SingleEventDbHelper extends DbHelper {
    public SingleEventDbHelper() {
        super("vcode_single.db", "single_");
    }

    @Override
    protected String getColumns() {
        // DbHelper puts _id before these columns and delay_time and deleted after them.
        return "rid TEXT, event_id TEXT, event_json TEXT, event_time INTEGER, st INTEGER, size INTEGER, "
                + "no TEXT, ms TEXT, net_limit INTEGER, versionInfo TEXT";
    }
}
