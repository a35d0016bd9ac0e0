/*
 * Controller that joins an NsaModel to its view through BaseController. It logs its own creation
 * and exposes the model under its concrete type.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.content.Context;
import android.util.Log;

import com.amazon.ssmsys.basemvc.BaseController;
import com.amazon.ssmsys.basemvc.BaseModel;
import com.amazon.ssmsys.basemvc.BaseView;
import com.amazon.ssmsys.basemvc.ControllerClientStatus;

/**
 * This class can provide notifications to the View when
 * an update to the underlying data model has occurred.
 */
public class NsaController extends BaseController {

    public static final String TAG = "SystemStatusMonitorSys_" + NsaController.class.getSimpleName();

    public NsaController(Context context,
                         ControllerClientStatus controllerClientStatus,
                         BaseModel baseModel,
                         BaseView baseView) {
        super(context,controllerClientStatus, baseModel, baseView);
        Log.d(TAG,"Initialize NsaController");
    }

    @Override
    public NsaModel getModel() {
        // The cast throws ClassCastException unless the model passed to the constructor is an
        // NsaModel.
        return (NsaModel) mBaseModel;
    }

    @Override
    public String getName() {
        // A fixed literal, unlike the class-name-based name in NsaAdvancedController, so renaming
        // this class does not change it.
        return "NSA";
    }

}
