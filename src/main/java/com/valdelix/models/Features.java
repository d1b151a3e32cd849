/*
 * Keeps a single lazily created instance that, when created, asks ServiceHelper for the current
 * client's user permissions and for the branch permissions, passing itself as the listener for
 * both. The finished callbacks copy each Permission's title and active flag into two maps.
 * isFeatureActive reports a feature as on only when both maps hold true for it. The constructor
 * calls GlobalVar.getClient().getClientID(), so a client must be set before the first getInstance
 * call. Until both callbacks have filled the maps, every query returns false.
 */
package com.valdelix.models;

import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.utilities.GlobalVar;

import java.util.HashMap;
import java.util.List;

public class Features implements ServiceHelper.GetUserPermissionsListener, ServiceHelper.GetBranchPermissionListener {
    public static final String FEATURE_TRANSFER_SATNA_PAYA = "TransferSatnaPaya";
    public static final String FEATURE_INTERBRANCH_TRANSFER = "InterBranchTransfer";
    public static final String FEATURE_QUICK_LOAN_INS_PAYMENT = "QuickLoanInsPayment";
    public static final String FEATURE_CARD_SERVICES = "CardServices";
    public static final String TAG = Features.class.getSimpleName();

    /**
     * Both maps are keyed by feature title; a title that arrives twice keeps the last flag written
     * by put.
     */
    private HashMap<String, Boolean> userPermissions = new HashMap<>();
    private HashMap<String, Boolean> branchPermission = new HashMap<>();

    private static Features instance = null;

    private Features() {
        ServiceHelper.GetUserPermissions getUserPermissions = new ServiceHelper.GetUserPermissions(this, GlobalVar.getClient().getClientID());
        getUserPermissions.execute();

        ServiceHelper.GetBranchPermission getBranchPermission = new ServiceHelper.GetBranchPermission(this);
        getBranchPermission.execute();
    }

    public boolean isFeatureActive(String featureTitle) {
        boolean status = false;

        try {
            // A feature missing from either map throws on unboxing and counts as inactive
            if (branchPermission.get(featureTitle) && userPermissions.get(featureTitle)) {
                status = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return status;
    }

    public static Features getInstance() {
        if (instance == null)
            instance = new Features();

        return instance;
    }

    @Override
    public void onGetUserPermissionsStart() {

    }

    @Override
    public void onGetUserPermissionsFinished(List<Permission> result) {
        // A null result leaves the user map as it is and logs nothing, unlike the branch callback
        // below.
        if (result != null)
            for (Permission permission : result)
                userPermissions.put(permission.getFeatureTitle(), permission.isActive());
    }

    @Override
    public void onGetBranchPermissionStart() {

    }

    @Override
    public void onGetBranchPermissionFinished(List<Permission> result) {

        if (result != null)
            for (Permission permission : result) {
                branchPermission.put(permission.getFeatureTitle(), permission.isActive());
            }
        else
            LogHelper.e(TAG, "Loading Branch Permission Failed");
    }
}
