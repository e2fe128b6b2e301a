package downloadstate;

/**
 * The state of a download request when the download manager reports an error for it.
 */
public class DownloadRequestState {
}
