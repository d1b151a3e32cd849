/*
 * A form that changes the current user's password. validateInfo checks the fields: the current
 * password, once encrypted, must equal GlobalVar.Password, and the new password must be non-empty,
 * at least four characters long and equal to the confirmation. If they pass, ChangePassword is
 * sent with the old and new passwords encrypted under GlobalVar.UserName. On success the stored
 * password is replaced and the parent DialogFragment is closed.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.helpers.AnimationHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.WaitingDialogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.User;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, ServiceHelper.ChangePasswordListener {
    public static final String TAG = ChangePasswordFragment.class.getSimpleName();
    private EditText txtCurrentPass;
    private EditText txtNewPass;
    private EditText txtConfirmPass;
    private String currentPass;
    private String newPass;
    private String confirmPass;
    /**
     * The encrypted form of the typed current password. validateInfo sets it, and changePassword
     * sends it as the old password.
     */
    private String encryptedPassword;
    private AnimationHelper animationHelper;

    private void initialize() {
        animationHelper = new AnimationHelper(getContext());
    }

    private void initializeComponents(View view) {
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        txtCurrentPass = (EditText) view.findViewById(R.id.txt_current_pass);
        txtNewPass = (EditText) view.findViewById(R.id.txt_new_pass);
        txtConfirmPass = (EditText) view.findViewById(R.id.txt_confirm_pass);

        btnConfirm.setOnClickListener(this);
        // Every editor action on the confirmation field submits the form.
        txtConfirmPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                changePassword();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        // initialize fragment
        initialize();

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        // initialize components
        initializeComponents(view);

        return view;
    }

    /**
     * Relies on validateInfo having just filled newPass and encryptedPassword from the fields.
     */
    private void changePassword() {
        if (validateInfo()) {
            User user = new User()
                    .setUserName(GlobalVar.UserName)
                    .setPassword(encryptedPassword)
                    .setNewPassword(Utility.getEncryptedPassword(GlobalVar.UserName, newPass));

            new ServiceHelper.ChangePassword(this, user).execute();
        }
    }

    /**
     * Checks run in three groups: the current password, then the new one, then the confirmation.
     * The first failing group shows its message, shakes its field and ends the check; the method
     * returns true only when all three pass. Example: a correct current password with new "abc"
     * fails the length check (3 < 4), shakes the new-password field and returns false.
     */
    private boolean validateInfo() {
        boolean isValid = false;
        String message = null;

        currentPass = txtCurrentPass.getText().toString();
        newPass = txtNewPass.getText().toString();
        confirmPass = txtConfirmPass.getText().toString();
        // Encrypted before the empty check, so it is computed even for empty input.
        // GlobalVar.Password holds the stored password in the same encrypted form.
        encryptedPassword = Utility.getEncryptedPassword(GlobalVar.UserName, currentPass);

        if (currentPass == null || currentPass.length() == 0) {
            message = "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0641\u0639\u0644\u06cc \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f";
        } else if (!encryptedPassword.equals(GlobalVar.Password)) {
            message = "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0641\u0639\u0644\u06cc \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u06cc\u0633\u062a";
        }


        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

            animationHelper.wrongInput(txtCurrentPass);
        } else {
            if (newPass == null || newPass.length() == 0) {
                message = "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u062c\u062f\u06cc\u062f \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f";
            } else if (newPass.length() < 4) {
                message = "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u062c\u062f\u06cc\u062f \u0628\u0627\u06cc\u062f \u062d\u062f\u0627\u0642\u0644 4 \u062d\u0631\u0641 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u062f";
            }

            if (message != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                animationHelper.wrongInput(txtNewPass);
            } else {
                // Exact comparison, so case and spaces must match.
                if (!newPass.equals(confirmPass)) {
                    message = "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0628\u0627 \u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u062c\u062f\u06cc\u062f \u0645\u0637\u0627\u0628\u0642\u062a \u0646\u062f\u0627\u0631\u062f";
                }

                if (message != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                    animationHelper.wrongInput(txtConfirmPass);
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    @Override
    public void onClick(View v) {
        changePassword();
    }

    @Override
    public void onChangePasswordStart() {
        // Stays shown until onChangePasswordFinished dismisses it.
        WaitingDialogHelper.showWaitingDialog(getActivity(),
                "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0628\u0631\u0627\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631",
                WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onChangePasswordFinished(boolean result, String message) {
        // The spinner is closed and the message is shown on both outcomes.
        WaitingDialogHelper.dismissWaitingDialog(getActivity());

        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        if(result){
            // New password is stored in encrypted form so a later change validates against it. On
            // failure the dialog stays open for another try. The parent must be a DialogFragment.
            GlobalVar.Password = Utility.getEncryptedPassword(GlobalVar.UserName, newPass);
            ((DialogFragment)getParentFragment()).dismiss();
        }

    }
}
