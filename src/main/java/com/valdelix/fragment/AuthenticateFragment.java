/*
 * Runs the one-time-code step of a login. When the arguments carry a user name and a password, it
 * requests a code from the service and shows a countdown that starts at three minutes. A code can
 * arrive through the SMS listener or be typed and confirmed; both go through messageReceived,
 * which sends it to ValidateOTP with the passwordId from the last successful SendOTP. The host
 * must call setAuthenticationListener and place this fragment inside a DialogFragment, which is
 * closed once validation finishes. onDetach stops the countdown and unbinds the SMS listener.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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

import com.valdelix.helpers.IPHelper;
import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.WaitingDialogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.User;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.SmsReceiver;
import com.valdelix.utilities.Utility;

public class AuthenticateFragment extends Fragment implements SmsReceiver.SmsListener, View.OnClickListener, ServiceHelper.SendOTPListener, ServiceHelper.ValidateOTPListener {
    public static final String TAG = AuthenticateFragment.class.getSimpleName();
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_PASSWORD = "password";
    /**
     * Countdown tick period in milliseconds.
     */
    private static final int INTERVAL = 1000;
    private Handler handler;
    private String userName;
    private String password;
    private TextView otpRemainTime;
    private EditText txtOtp;
    private long passwordId;
    private AuthenticationListener listener;
    /**
     * Seconds left on the code. It starts at 180 (three minutes) and goes back to 180 whenever a
     * send returns a positive id.
     */
    private int counter = 3 * 60;
    long timeInMilliseconds = 0L, updatedTime = 0L, timeSwapBuff = 0L;
    private long startTime = 0L;
    /**
     * Each tick lowers counter by one and stops at zero. It then shows the time as m:ss and
     * reposts itself, so it keeps ticking after zero until onDetach removes it.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            if (counter > 0)
                counter--;

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            // Example: when counter is 125 before the tick, it drops to 124, so mins is 2, secs is
            // 4 and the label reads "2:04".
            int mins = counter / 60;
            int secs = counter % 60;
            otpRemainTime.setText(mins + ":"
                    + String.format("%02d", secs));

            handler.postDelayed(this, INTERVAL);
        }

    };

    public AuthenticateFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the handler that onCreateView posts to and reads the credentials. A code is
     * requested automatically only when both credentials are present.
     */
    private void initialize() {
        // From here until onDetach, the SMS receiver delivers message texts to messageReceived.
        SmsReceiver.bindListener(this);

        handler = new Handler();

        Bundle args = getArguments();
        if (args != null) {
            // get arguments
            userName = args.getString(EXTRA_USER_NAME);
            password = args.getString(EXTRA_PASSWORD);
        }

        if (userName != null && password != null)
            this.requestOtp();
    }

    private void initializeComponents(View view) {
        Button btnSendOtp = (Button) view.findViewById(R.id.btnSendOtp);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        otpRemainTime = (TextView) view.findViewById(R.id.otpRemainTime);
        txtOtp = (EditText) view.findViewById(R.id.txtOTP);

        btnSendOtp.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // Every editor action, whatever its actionId, takes the same path as tapping Confirm.
        txtOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onClick(btnConfirm);
                return true;
            }
        });

        // The label stays empty until the first tick, one INTERVAL later.
        otpRemainTime.setText(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // handler is created only in initialize, so this relies on onCreateView having run.
        handler.removeCallbacks(updateTimerThread);
        SmsReceiver.bindListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // get arguments
        initialize();

        View view = inflater.inflate(R.layout.fragment_authenticate, container, false);

        // The tick runs after initializeComponents below has assigned otpRemainTime, which the
        // tick writes to.
        handler.postDelayed(updateTimerThread, INTERVAL);

        initializeComponents(view);

        return view;
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        this.listener = listener;
    }

    /**
     * The result comes back through onSendOTPStart and onSendOTPFinished, not as a return value.
     */
    private void requestOtp() {
        User user = new User()
                .setUserName(userName)
                .setPassword(password);

        new ServiceHelper.SendOTP(this, user).execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendOtp:
                this.requestOtp();
                break;
            case R.id.btnConfirm:
                // A typed code goes through the same digit extraction as an SMS.
                this.messageReceived(txtOtp.getText().toString());

                break;
        }
    }

    @Override
    public void messageReceived(String messageText) {
        // Once the user is marked verified, later messages and Confirm taps are ignored.
        if (!GlobalVar.IsUserVerified) {
            // The first run of digits taken from the text, in Latin digits and with its leading
            // zeros, replaces the field content. The trimmed field text is what gets validated.
            String tempPassword = Utility.extractDigits(messageText);
            txtOtp.setText(tempPassword);

            String ip = IPHelper.getIPAddress(true);
            LogHelper.i(TAG, "IPv4:" + ip);

            // passwordId is 0 until a send has returned a positive id.
            new ServiceHelper.ValidateOTP(this, passwordId, txtOtp.getText().toString().trim(), ip).execute();
        }
    }

    @Override
    public void onSendOTPStart() {
        Toast.makeText(getContext(), getString(R.string.authenticate_requesting), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendOTPFinished(Pair<Integer, String> result) {
        // The dialog may have been closed while the request ran.
        if (!isAdded())
            return;
        if (result != null) {
            Toast.makeText(getContext(), result.getR(), Toast.LENGTH_SHORT).show();

            // The left value is the code id. Only a positive id restarts the countdown and
            // replaces passwordId; zero or a negative id keeps the old id and timer.
            if (result.getL() > 0) {
                counter = 3 * 60;
                passwordId = result.getL();
            }
        } else {
            Toast.makeText(getContext(), "سرویس در دسترس نمی باشد", Toast.LENGTH_SHORT).show();

            // The runnable is still posted, so the next tick writes the countdown again.
            otpRemainTime.setText(null);
        }
    }

    @Override
    public void onValidateOTPStart() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), getString(R.string.waiting_validation), WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onValidateOTPFinished(Pair<Boolean, String> result) {
        // The parent is closed as a DialogFragment whatever the result, so this fragment must be
        // hosted in one. setAuthenticationListener must be called before a non-null result
        // arrives. Nothing is done once the dialog has been closed.
        if (!isAdded())
            return;
        // The spinner is closed on both the null and the non-null path.
        WaitingDialogHelper.dismissWaitingDialog(getActivity());

        if (result != null) {
            Toast.makeText(getActivity(), result.getR(), Toast.LENGTH_SHORT).show();

            // The left value of the pair is the validation flag.
            listener.onValidationFinished(result.getL());
        }

        ((DialogFragment) getParentFragment()).dismiss();
    }

    /**
     * Receives true or false from the validation result.
     */
    public interface AuthenticationListener {
        void onValidationFinished(boolean validated);
    }
}
