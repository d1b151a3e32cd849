/*
 * Runs sign-in as a chain of asynchronous service calls whose callbacks come back to this
 * activity. A login validates the two fields, passes the password through
 * Utility.getEncryptedPassword together with the user name, and requests the user's record. That
 * record is kept in tempUser and checked against the device-verified entry in shared preferences.
 * A match goes straight to the login call; otherwise an authentication dialog must succeed first,
 * and it writes the device entry. Both routes put the user name, password and client id into
 * GlobalVar, fetch the client's details, and only then open MainActivity.
 */
package com.valdelix.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.fragment.AuthenticateFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.WaitingDialogFragment;
import com.valdelix.helpers.AnimationHelper;
import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.WaitingDialogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.BranchInfo;
import com.valdelix.models.Client;
import com.valdelix.models.User;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ServiceHelper.LoginListener, ServiceHelper.GetClientInfoListener, AuthenticateFragment.AuthenticationListener, ServiceHelper.GetUserInfoListener, ServiceHelper.GetBranchInfoListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code sent with the permission request in initialize; onRequestPermissionsResult does
     * not check it and logs every result it receives.
     */
    private static final int MY_PERMISSIONS_REQUEST = 10;
    /**
     * Shared-preferences key for the "userName,mobileNo" entry that onValidationFinished writes
     * and verifyUser compares.
     */
    private static final String VERIFIED_USER = "verified_user";
    private AnimationHelper animationHelper;
    private EditText txtUsername;
    private EditText txtPassword;
    /**
     * User record returned by the user-info lookup. It is set in onGetUserInfoFinished before
     * verifyUser runs, and later read by onValidationFinished and onLoginFinished, so both of
     * those depend on a lookup having succeeded first.
     */
    private User tempUser;

    private void initialize() {

        // Asks for the SMS-receive and phone-call permissions on every creation; the outcome is
        // only logged, and nothing in this activity waits for it.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.CALL_PHONE},
                MY_PERMISSIONS_REQUEST);

        // When Utility reports a first run, the feature tour is started on top of this screen.
        // Setup of the login screen continues underneath, and the form shows again when the tour
        // finishes.
        boolean isFirstRun = Utility.isApplicationFirstRun(this, "com.dorudgaran.mobilebank.debug");
        if (isFirstRun) {
            Intent intent = new Intent(this, NewFeaturesActivity.class);
            startActivity(intent);
        }

        Utility.forceRTLIfSupported(this);
        setTitle(R.string.login_action_sign_in);
        animationHelper = new AnimationHelper(getApplicationContext());
    }

    private void initializeComponents() {
        ImageButton btnSupport = findViewById(R.id.btnSupport);
        ImageButton btnAbout = findViewById(R.id.btnAbout);
        txtUsername = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        // Both fields use the same focus listener class, so a field scales up when it gains focus
        // and scales back down when it loses it.
        txtUsername.setOnFocusChangeListener(new OnFocusChangeListener());
        // Any editor action on the password field, such as the keyboard's done key, submits the
        // form. Returning false leaves the action unconsumed, so the keyboard's default handling
        // still runs.
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                login();
                return false;
            }
        });
        txtPassword.setOnFocusChangeListener(new OnFocusChangeListener());
        btnSupport.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.enable();
        setContentView(R.layout.activity_login);
        // initialize has to run before initializeComponents and onStart, because it creates
        // animationHelper, which the focus listener and validateInfo use.
        initialize();
        initializeComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The form is cleared each time the screen becomes visible again, so coming back from
        // another screen shows empty fields.
        txtUsername.setText(null);
        txtUsername.requestFocus();
        txtPassword.setText(null);
        // Branch info is cached in GlobalVar and fetched only while it is missing. A failed fetch
        // leaves it null, so the next onStart tries again, and the support button stays blocked
        // until it arrives.
        if (GlobalVar.BranchInfo == null) {
            new ServiceHelper.GetBranchInfo(this).execute();
        }
        LogHelper.i("Display", "Density DPI:" + getResources().getDisplayMetrics().densityDpi);
        LogHelper.i("Display", "X DPI:" + getResources().getDisplayMetrics().xdpi);
        LogHelper.i("Display", "Y DPI:" + getResources().getDisplayMetrics().ydpi);
        LogHelper.i("Display", "Size:" + getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Pairs each permission with its grant result by index and logs YES or NO for it.
        for (int i = 0; i < permissions.length; i++) {
            LogHelper.i(TAG, permissions[i] + "-->" + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "YES" : "NO"));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utility.hideNavigationKeys(this);
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void btnLogin_Click(View v) {
        login();
    }

    /**
     * Fills in fixed credentials and sends them through the normal login path.
     */
    @SuppressWarnings("UnusedParameters")
    public void btnQuickLogin_Click(View v) {
        txtUsername.setText("1");
        txtPassword.setText("111");
        login();
    }

    private void login() {
        // Nothing is sent unless both fields pass validateInfo.
        if (validateInfo()) {
            String userName = txtUsername.getText().toString().trim();
            // The derived password uses the trimmed user name but the untrimmed password text, so
            // spaces around the password change the value that is sent.
            User user = (new User())
                    .setUserName(userName)
                    .setPassword(Utility.getEncryptedPassword(userName, txtPassword.getText().toString()));
            // The result arrives in onGetUserInfoFinished. The actual login call is not made here;
            // it comes later, from verifyUser.
            new ServiceHelper.GetUserInfo(this,user).execute();
        }
    }

    private void verifyUser(String userName,String password,String mobileNo){
        SharedPreferences preferences = getSharedPreferences("com.dorudgaran.mobilebank.debug", Context.MODE_PRIVATE);
        String tmp = preferences.getString(VERIFIED_USER, null);
        // stored as "userName,mobileNo" once the user has been authenticated on this device; the limit
        // -1 keeps an empty mobileNo as the second part
        if (tmp != null && tmp.split(",", -1)[0].equals(userName) && tmp.split(",", -1)[1].equals(mobileNo)) {
            // The device was already verified for this user name and mobile number, so the dialog
            // is skipped and the login runs with the stored record; GlobalVar records that the
            // device check passed.
            GlobalVar.IsUserVerified = true;
            new ServiceHelper.Login(this, tempUser).execute();
        } else {
            // Otherwise the authentication dialog is shown. The outer dialog gets its title
            // through its own arguments, and the inner AuthenticateFragment gets the user name and
            // password, with this activity as the listener for onValidationFinished.
            GlobalVar.IsUserVerified = false;
            BasicDialogFragment basicDialogFragment = new BasicDialogFragment();
            AuthenticateFragment fragment = new AuthenticateFragment();
            Bundle bundle = new Bundle();
            Bundle data = new Bundle();
            bundle.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE, getString(R.string.title_authenticate));
            data.putString(AuthenticateFragment.EXTRA_USER_NAME, userName);
            data.putString(AuthenticateFragment.EXTRA_PASSWORD, password);
            fragment.setAuthenticationListener(this);
            basicDialogFragment.setArguments(bundle);
            fragment.setArguments(data);
            basicDialogFragment.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
            basicDialogFragment.setFragment(fragment);
        }
    }

    private void startMainActivity(long clientId) {
        new ServiceHelper.GetClientInfo(this, clientId).execute();
    }

    /**
     * Checks the user name first and the password only when the name is non-empty, so at most one
     * toast and one shake appear. For example, with both fields blank only the user-name error
     * shows. Both checks ignore surrounding whitespace.
     */
    private boolean validateInfo() {
        boolean res = false;
        String error = null;
        if (txtUsername.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_user_name);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            animationHelper.wrongInput(txtUsername);
        } else {
            if (txtPassword.getText().toString().trim().length() == 0) {
                error = getString(R.string.error_null_password);
            }
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                animationHelper.wrongInput(txtPassword);
            } else {
                res = true;
            }
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        Intent nextActivity = null;
        // Only the about and support buttons are registered with this listener; any other id
        // leaves nextActivity null, and nothing starts.
        switch (v.getId()) {
            case R.id.btnAbout:
                nextActivity = new Intent(this, AboutActivity.class);
                nextActivity.putExtra(AboutActivity.EXTRA_OPEN_TYPE, AboutActivity.OPEN_TYPE_QUICK);
                break;
            case R.id.btnSupport:
                // Support needs the branch info fetched in onStart; until that is cached, a toast
                // is shown instead.
                if (GlobalVar.BranchInfo != null) {
                    nextActivity = new Intent(this, SupportActivity.class);
                    nextActivity.putExtra(SupportActivity.EXTRA_OPEN_TYPE, SupportActivity.OPEN_TYPE_QUICK);
                } else {
                    Toast.makeText(this, "در انتظار بارگزاری اطلاعات صندوق...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        if (nextActivity != null) {
            startActivity(nextActivity);
        }
    }

    @Override
    public void onValidationFinished(boolean result) {
        // A false result does nothing and leaves the user on the login form.
        if(result) {
            SharedPreferences preferences = getSharedPreferences("com.dorudgaran.mobilebank.debug", Context.MODE_PRIVATE);
            // Records this user name and mobile number as verified, so the next login on this
            // device passes the check in verifyUser without the dialog; apply writes the entry
            // asynchronously.
            preferences.edit().putString(VERIFIED_USER, tempUser.getUserName() + "," + tempUser.getMobileNo()).apply();
            GlobalVar.UserName = tempUser.getUserName();
            GlobalVar.Password = tempUser.getPassword();
            // On this route the client id comes from the fetched record, whereas onLoginFinished
            // uses the id returned by the login call.
            GlobalVar.setClientId(tempUser.getClientId());
            startMainActivity(tempUser.getClientId());
        }
    }

    @Override
    public void onLoginStart() {
        WaitingDialogHelper.showWaitingDialog(this, null, WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onLoginFinished(int result) {
        WaitingDialogHelper.dismissWaitingDialog(this);
        // A positive result is treated as the client id; zero or a negative value means the login
        // failed.
        if (result > 0) {
            GlobalVar.UserName = tempUser.getUserName();
            GlobalVar.Password = tempUser.getPassword();
            GlobalVar.setClientId(result);
            startMainActivity(result);
        } else {
            // The failure feedback is posted through runOnUiThread, so the view changes run on the
            // main thread whichever thread delivers this callback. Both fields shake and get the
            // red rounded background, and a login error toast appears.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtUsername.startAnimation(animationHelper.getShake());
                    txtPassword.startAnimation(animationHelper.getShake());
                    txtUsername.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rectange_red));
                    txtPassword.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rectange_red));
                    Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onGetClientInfoStart() {
        WaitingDialogHelper.showWaitingDialog(this, getString(R.string.waiting_get_client_info), WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onGetClientInfoFinished(Client result) {
        WaitingDialogHelper.dismissWaitingDialog(this);
        if (result != null) {
            // A null client leaves the user on the login screen with only the waiting dialog
            // dismissed; on success the client is stored in GlobalVar before MainActivity starts.
            GlobalVar.setClient(result);
            Intent nextActivity = new Intent(this, MainActivity.class);
            startActivity(nextActivity);
        }
    }

    @Override
    public void onGetUserInfoStart() {
        WaitingDialogHelper.showWaitingDialog(this, getString(R.string.waiting_get_client_info), WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onGetUserInfoFinished(User result,String message) {
        WaitingDialogHelper.dismissWaitingDialog(this);
        if(result!=null){
            // tempUser must be set before verifyUser runs, because both routes out of it read the
            // user from this field.
            tempUser = result;
            verifyUser(result.getUserName(),result.getPassword(),result.getMobileNo());
        }
        else{
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // On failure the service message is shown as it is; only a message containing that
            // specific word also shakes both fields.
            if(message.contains("اشتباه")){
                animationHelper.wrongInput(txtUsername);
                animationHelper.wrongInput(txtPassword);
            }
        }
    }

    @Override
    public void onGetBranchInfoStart() {

    }

    @Override
    public void onGetBranchInfoFinished(BranchInfo result) {
        // A failed fetch only shows a long warning toast. GlobalVar.BranchInfo stays null, which
        // keeps support blocked and makes the next onStart retry.
        if (result == null) {
            Toast.makeText(this, "خطا در دریافت اطلاعات صندوق. لطفا از اتصال گوشی به اینترنت اطمینان حاصل فرمایید و سپس برنامه را باز و بسته کنید.", Toast.LENGTH_LONG).show();
        }
        else{
            GlobalVar.BranchInfo = result;
        }
    }

    /**
     * Shared by both text fields: it animates whichever view it is given, so one class serves
     * both.
     */
    public class OnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.startAnimation(animationHelper.getScaleUp());
            } else {
                v.startAnimation(animationHelper.getScaleDown());
            }
        }
    }

}
