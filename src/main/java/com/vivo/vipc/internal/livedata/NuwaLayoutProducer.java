/*
 * Wraps another LiveDataProducer and passes schema, version and view meta through to it. produce
 * adds layout handling: when the wrapped producer's view meta gives a layout path, it first
 * deletes existing Nuwa data for that path. It then produces the raw data and stamps the path on
 * it. NuwaJsonContent without a layout path is rejected.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.livedata.NuwaViewMeta;
import com.vivo.vipc.producer.api.NuwaJsonContent;

public class NuwaLayoutProducer extends LiveDataProducer {
    protected LiveDataProducer wrappedProducer;

    NuwaLayoutProducer(LiveDataProducer wrappedProducer) {
        this.wrappedProducer = wrappedProducer;
    }

    private String getLayoutPath(NuwaViewMeta meta) {
        return meta != null ? meta.getNuwaLayoutPath() : null;
    }

    // produceRaw() 只提供数据部分，layout 由 produce() 设置
    protected LiveDataImpl produceRaw(Context context, int cmd, ContentValues params) {
        // The wrapped producer must return a LiveDataImpl or null; any other type throws
        // ClassCastException.
        return (LiveDataImpl) this.wrappedProducer.produce(context, cmd, params);
    }

    @Override
    public NuwaViewMeta getNuwaViewMeta(Context context, int cmd) {
        // Only this method tolerates a null wrapped producer; getSchema and getVersion dereference
        // it directly.
        if (this.wrappedProducer == null) {
            return null;
        }
        return this.wrappedProducer.getNuwaViewMeta(context, cmd);
    }

    @Override
    public String getSchema() {
        return this.wrappedProducer.getSchema();
    }

    @Override
    public int getVersion() {
        return this.wrappedProducer.getVersion();
    }

    @Override
    public LiveData produce(Context context, int cmd, ContentValues params) {
        String layoutPath = getLayoutPath(getNuwaViewMeta(context, cmd));
        if (!TextUtils.isEmpty(layoutPath)) {
            // The delete runs before produceRaw, so it has already happened even if production
            // later returns null or throws.
            LiveDataManager.getInstance().deleteNuwaData(context, layoutPath, false);
        }
        // 生成新的 LiveData
        LiveDataImpl livedata = produceRaw(context, cmd, params);
        if (livedata != null) {
            if (!TextUtils.isEmpty(layoutPath)) {
                livedata.nuwaLayoutPath = layoutPath;
            }
            // The check runs after the layout stamp, so data with a valid path from the view meta
            // passes.
            if (livedata.data instanceof NuwaJsonContent && TextUtils.isEmpty(layoutPath)) {
                throw new RuntimeException("must set nuwaLayoutPath if LiveData is NuwaJsonContent, cmd = " + cmd);
            }
        }
        return livedata;
    }
}
