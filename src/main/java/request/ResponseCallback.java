package request;

/**
 * Receives the text answer of a request sent through RequestSender.
 */
public interface ResponseCallback {

    void onResponse(String response);
}
