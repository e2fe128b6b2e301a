package app.update;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.util2.TwsLog;

/**
 * Retries failed or unsuccessful calls. retryIndex starts at 1, so the counter reaches maxRetries
 * after maxRetries - 1 attempts.
 */
public class RetryInterceptor implements Interceptor {
    public int maxRetries;
    private int retryIndex = 1;

    private final String tag = "RetryInterceptor";


    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    Response interceptWithRetry(Chain chain, int retryCount) throws IOException {
        Request request = chain.request();
        TwsLog.info(tag, "retryCount:" + retryCount);
        retryCount++;
        try {
            Response response = chain.proceed(request);
            if (response.isSuccessful()) {
                return response;
            }
            response.close();
        } catch (Exception e) {
            TwsLog.errorWithThrowable(tag, "intercept", e);
        }
        // With a maxRetries of 3, there are two attempts whose failures are caught, then one last
        // proceed whose exception or response goes to the caller. An unsuccessful response is
        // closed before the retry, as the call allows one open response.
        return retryCount < maxRetries ?
                interceptWithRetry(chain, retryCount) :
                chain.proceed(request);
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        return interceptWithRetry(chain, retryIndex);
    }
}
