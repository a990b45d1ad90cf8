package ru.wm.biblecenter.component;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import ru.wm.biblecenter.fragment.bible.BaseContentPageView;

/**
 * Puts prepared HTML into a page once both are there: the code (message 1, obj = the code), which
 * is built off the main thread, and the placeholder page (message 2), which has to finish loading
 * before scripts can append to it. Each pair is used once, so the next code waits for the next
 * page that loads. Message 0 asks to put the last code in again, after the page failed to confirm
 * it; that is tried at most MAX_RETRY_COUNT times. Messages are handled on the main thread
 * whichever thread sends them. The receiver is held weakly, so queued messages do not keep a
 * closed page alive.
 */
public abstract class BaseCodeHandler<T> extends Handler {

    private static final int MSG_RETRY = 0;
    private static final int MSG_CODE_READY = 1;
    private static final int MSG_PAGE_READY = 2;

    /**
     * As many tries as BaseContentPageView.MAX_ATTEMPT_COUNT, so a page that never answers stops
     * being retried.
     */
    private static final int MAX_RETRY_COUNT = BaseContentPageView.MAX_ATTEMPT_COUNT;

    private final WeakReference<T> mRef;
    private String mCode;
    private boolean mCodeReady;
    private boolean mPageReady;
    private int mRetryCount;

    protected BaseCodeHandler(T ref) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        T ref = mRef.get();
        if (ref == null) {
            return;
        }
        switch (msg.what) {
            case MSG_CODE_READY:
                mCode = (String) msg.obj;
                mCodeReady = true;
                break;
            case MSG_PAGE_READY:
                mPageReady = true;
                break;
            case MSG_RETRY:
                if (++mRetryCount <= MAX_RETRY_COUNT && mCode != null) {
                    apply(ref, mCode);
                }
                return;
            default:
                return;
        }
        if (mPageReady && mCodeReady) {
            mPageReady = false;
            mCodeReady = false;
            apply(ref, mCode);
        }
    }

    /**
     * Puts the code into the page of ref; called on the main thread.
     */
    protected abstract void apply(T ref, String code);
}
