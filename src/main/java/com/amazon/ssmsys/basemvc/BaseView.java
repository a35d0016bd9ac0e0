package com.amazon.ssmsys.basemvc;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base of the screens' views. The context is the hosting activity.
 */
public abstract class BaseView {
    private final Context mContext;
    private final ViewGroup mViewGroup;

    public BaseView(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract ViewGroup getViewGroup();

    /**
     * Called on the main thread when a poll of the model failed.
     */
    public abstract void onError(String msg, Throwable e);
}
