package com.hray.library.util.http;

import com.live.voice_room.bussness.risk.BannedManager;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;
import we.ToastUtils;

/**
 * Observer of an API call: the data comes to {@link #onSuccess}, every failure to
 * {@link #onError(HttpErrorException)} with the server's code, or the HTTP status, or
 * {@link HttpErrorException#CODE_NETWORK} when no answer could be read.
 */
public abstract class HttpObserver<T> implements Observer<T> {

    private final ApiObserverOptions options;

    public HttpObserver() {
        this(new ApiObserverOptions());
    }

    public HttpObserver(ApiObserverOptions options) {
        this.options = options == null ? new ApiObserverOptions() : options;
    }

    public ApiObserverOptions getOptions() {
        return options;
    }

    public abstract void onSuccess(T t);

    public void onError(HttpErrorException e) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * Turns the failure into an {@link HttpErrorException}. A ban code gets its ban notice; any
     * other error shows its message when the options ask for it.
     */
    @Override
    public void onError(Throwable e) {
        HttpErrorException error;
        if (e instanceof HttpErrorException) {
            error = (HttpErrorException) e;
        } else if (e instanceof HttpException) {
            error = new HttpErrorException(((HttpException) e).code(), e.getMessage());
        } else {
            error = new HttpErrorException(HttpErrorException.CODE_NETWORK, e.getMessage());
        }
        // Of the ban codes, 530 is the device ban (the login screens show it as maintenance, with the
        // device id to copy), 540 the account ban and 541 the IP ban.
        if (error.getCode() == 530) {
            BannedManager.Companion.getInstance().showDeviceBannedDialog();
        } else if (error.getCode() == 540) {
            BannedManager.Companion.getInstance().showAccountBannedDialog();
        } else if (error.getCode() == 541) {
            BannedManager.Companion.getInstance().showIpBannedDialog();
        } else if (options.isShowError() && error.getMessage() != null && !error.getMessage().isEmpty()) {
            ToastUtils.show(error.getMessage());
        }
        onError(error);
    }

    @Override
    public void onComplete() {
    }

    /**
     * How a call presents itself: the loading text, whether a loading indicator and the error
     * message are shown.
     */
    public static class ApiObserverOptions {
        private String loadingText;
        private boolean showLoading = true;
        private boolean showError = true;

        public ApiObserverOptions() {
            this("");
        }

        public ApiObserverOptions(String loadingText) {
            this.loadingText = loadingText;
        }

        public String getLoadingText() {
            return loadingText;
        }

        public boolean isShowLoading() {
            return showLoading;
        }

        public ApiObserverOptions setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public boolean isShowError() {
            return showError;
        }

        public ApiObserverOptions setShowError(boolean showError) {
            this.showError = showError;
            return this;
        }
    }
}
