/*
 * Handles the consumer library's heavy-fetch callback by throwing a RuntimeException that carries
 * the fetch count, so processing stops at that point.
 */
package vipc.consumer;

import com.vivo.vipc.consumer.api.ConsumerExceptionHandler;

public class FetchExceptionHandler implements ConsumerExceptionHandler {

    public FetchExceptionHandler() {
    }

    @Override
    public void tooHeavyFetch(int fetchCount) {
        throw new RuntimeException("too heavy fetch, fetchCount = " + fetchCount);
    }

}
