package callback;

/** The outcome of an IM call (send, login, logout): a result, or an error code and message. */
public interface ChatSendCallback {
    void onSuccess(Object data);

    void onError(int code, String message);
}
