/*
 * Controller for the advanced network view. BaseController handles construction with the context,
 * client status, model and view, and this class only narrows the model to NsaAdvancedModel and
 * supplies its name.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.content.Context;

import com.amazon.ssmsys.basemvc.BaseController;
import com.amazon.ssmsys.basemvc.BaseModel;
import com.amazon.ssmsys.basemvc.BaseView;
import com.amazon.ssmsys.basemvc.ControllerClientStatus;

public class NsaAdvancedController extends BaseController {
    public static final String TAG = "SystemStatusMonitorSys_" + NsaAdvancedController.class.getSimpleName();

    public NsaAdvancedController(Context context, ControllerClientStatus controllerClientStatus,
                                 BaseModel baseModel, BaseView baseView) {
        super(context, controllerClientStatus, baseModel, baseView);
    }

    @Override
    public NsaAdvancedModel getModel() {
        // Throws ClassCastException if the controller was built with a model that is not an
        // NsaAdvancedModel.
        return (NsaAdvancedModel) mBaseModel;
    }

    @Override
    public String getName() {
        // Derived from the class name, so renaming the class changes the value this returns.
        return NsaAdvancedController.class.getSimpleName();
    }
}
