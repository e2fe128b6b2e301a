/*
 * Callbacks for box upload start, progress, success with digest, finish, errors.
 */
package app.boxupdate;

interface BoxOtaListener {
    void onError(BoxOtaError boxOtaError);

    void onFinish();

    void onProgress(double progress);

    void onStart();

    void onSuccess(String fileMd5);
}
