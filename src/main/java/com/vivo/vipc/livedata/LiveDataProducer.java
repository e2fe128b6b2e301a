/*
 * Base for the producer of one schema. Subclasses give the schema, the version and the LiveData
 * for a command and its params. They may override the Nuwa layout and the encryption flag, whose
 * defaults are no layout and encryption off.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

/**
 * Produces the LiveData of one schema for the commands consumers ask for.
 */
public abstract class LiveDataProducer {

    public abstract String getSchema();

    public abstract int getVersion();

    public abstract LiveData produce(Context context, int cmd, ContentValues params);

    /**
     * No Nuwa layout unless the producer names one.
     */
    public NuwaViewMeta getNuwaViewMeta(Context context, int cmd) {
        return null;
    }

    /**
     * VipcDbConstants.ENABLE_ENCRYPT or DISABLE_ENCRYPT, stored with each row.
     */
    public int isEncryptEnable() {
        return VipcDbConstants.DISABLE_ENCRYPT;
    }
}
