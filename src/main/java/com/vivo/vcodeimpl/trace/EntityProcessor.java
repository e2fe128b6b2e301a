/*
 * Fills a trace entity's session fields the first time it is seen, and chains each entity to the
 * one before it. The session id, sequence counter and last params are shared by every entity this
 * processor sets up, so entities must pass through setup in the order they happened. setup is
 * synchronized, so concurrent callers still get distinct numbers.
 */
package com.vivo.vcodeimpl.trace;

import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.params.MapUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Fills the trace fields of a trace event once: the session it belongs to (one per processor),
 * its sequence number in the session, its trace id, the previous event's params, and its size.
 */
final class EntityProcessor {
    private final String mSessionId = UUID.randomUUID().toString();
    private int mSequence;
    private Map<String, String> mLastParams;

    synchronized void setup(TraceDbEntity entity) {
        // The setup flag makes repeat calls no-ops, so an entity seen again neither takes a new
        // number nor shifts the params chain.
        if (entity.isSetup()) {
            return;
        }
        entity.setSessionId(mSessionId);
        entity.setNo(String.valueOf(++mSequence));
        entity.setMs(String.valueOf(entity.getEventTime()));
        entity.setTraceId(entity.getRid());
        // The order matters: preParams is read from mLastParams before this entity's params
        // replace it. Example: A {x:1} then B {y:2} gives A a null preParams and B {x:1}.
        entity.setPreParams(mLastParams);
        mLastParams = entity.getParams();
        // Sums the JSON byte lengths of the three maps, with a null map counting 0; params
        // {"a":"b"} alone gives 9.
        entity.setSize(length(entity.getParams()) + length(entity.getPierceParams()) + length(entity.getPreParams()));
        entity.setSetup(true);
    }

    private static long length(Map<String, String> params) {
        String json = MapUtil.toJson(params);
        return json == null ? 0 : json.getBytes().length;
    }
}
