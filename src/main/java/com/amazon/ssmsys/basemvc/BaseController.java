/*
 * Holds the context, client status, model and view of one screen, and registers itself with the
 * model in the constructor. Subclasses supply getModel and getName, and BaseModel names its
 * monitor thread after getName.
 */
package com.amazon.ssmsys.basemvc;

import android.content.Context;

/**
 * Joins a model, its view and the screen that owns them; the model is handed its controller.
 */
public abstract class BaseController {
    protected BaseModel mBaseModel;
    private final Context mContext;
    private final ControllerClientStatus mClientStatus;
    private final BaseView mBaseView;

    public BaseController(Context context, ControllerClientStatus clientStatus, BaseModel model,
                          BaseView view) {
        mContext = context;
        mClientStatus = clientStatus;
        mBaseModel = model;
        mBaseView = view;
        // Runs before any monitor call can reach the model; BaseModel.isRunning reads the client
        // status through this link and fails without it.
        model.setController(this);
    }

    public Context getContext() {
        return mContext;
    }

    public ControllerClientStatus getClientStatus() {
        return mClientStatus;
    }

    public BaseView getView() {
        return mBaseView;
    }

    public abstract BaseModel getModel();

    public abstract String getName();
}
