/*
 * Defines the plain-SQLite data-event database "vcode_file.db", whose tables are "file_" plus the
 * module id, such as "file_42".
 */
package com.vivo.vcodeimpl.db.file;

import com.vivo.vcodeimpl.db.base.DbHelper;

/**
 * The data events' database: table "file_" + module id.
 */
public class FileTableNameProvider extends DbHelper {
    public FileTableNameProvider() {
        super("vcode_file.db", "file_");
    }

    @Override
    protected String getColumns() {
        // DbHelper adds _id, delay_time and deleted around these columns.
        return "rid TEXT, event_id TEXT, file_id TEXT, url TEXT, params TEXT, file_retry INTEGER, start_time INTEGER";
    }
}
