/*
 * Listener that BaseRequest posts to: onComplete with a result, onError with a failure reason,
 * onProgress with intermediate updates.
 */
package request;

public interface RequestCallback<Result, Progress, Error> {

    void onComplete(Result result);
    void onError(Error reason);
    void onProgress(Progress progress);

}
