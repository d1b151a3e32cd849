/*
 * Collects the filter for an account statement, which is either a from/to date pair or a
 * transaction count with three kind checkboxes, and the rdbByDate radio button switches between
 * the two modes. When the show button is clicked or an editor action fires on the count field, the
 * parent fragment is told through BtnShowClickListener. That parent then reads the user's choices
 * through the getters. Clicking a date field opens a Persian date picker, and selectedTextView
 * remembers which field the picked date is written back into. The getters read views bound in
 * onCreateView, so the view must exist before they are called.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdelix.helpers.LogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.valdelix.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.valdelix.utilities.Utility;

import java.util.Date;

/**
 * Shows the filters used to request an account statement.
 */
public class AccountStatementFilterFragment extends Fragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tag under which the date picker dialog is shown in the activity's fragment manager.
     */
    private static final String DATEPICKER = "DatePickerDialog";
    public static final String TAG = AccountStatementFilterFragment.class.getSimpleName();
    private TextView txtFromDate;
    private TextView txtToDate;
    private RadioButton rdbByDate;
    private Button btnShowStatement;
    private CheckBox chkTake;
    private CheckBox chkSettle;
    private CheckBox chkTransfer;
    private EditText txtCount;
    private BtnShowClickListener listener;
    /**
     * Date field that opened the picker most recently. onDateSet writes the chosen date into it.
     * onClick assigns it right after showing the dialog, before the user can pick a date.
     */
    private TextView selectedTextView;

    public AccountStatementFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_statement_filter, container, false);
        initializeComponents(view);
        return view;
    }

    private void initializeComponents(View container) {
        txtFromDate = (TextView) container.findViewById(R.id.txtFromDate);
        txtToDate = (TextView) container.findViewById(R.id.txtToDate);
        rdbByDate = (RadioButton) container.findViewById(R.id.rdbByDate);
        btnShowStatement = (Button) container.findViewById(R.id.btnShowBill);
        txtCount = (EditText) container.findViewById(R.id.txtCount);

        // The listener is taken from the parent fragment, not the activity. When the parent does
        // not implement the interface, the code only logs, listener stays null, and show clicks
        // and editor actions do nothing.
        if(getParentFragment() instanceof BtnShowClickListener){
            listener = (BtnShowClickListener) getParentFragment();
        } else {
            LogHelper.e(TAG, (getActivity().getClass().getSimpleName() + " must implement AccountStatementFilterFragment.BtnShowClickListener"));
        }

        // Both date fields start at today's date as formatted by Utility.toPersianDate.
        txtFromDate.setText(Utility.toPersianDate(new Date()));
        txtFromDate.setOnClickListener(this);

        txtToDate.setText(Utility.toPersianDate(new Date()));
        txtToDate.setOnClickListener(this);
        // Toggling this button switches which inputs are enabled, in onCheckedChanged.
        rdbByDate.setOnCheckedChangeListener(this);

        chkTake = (CheckBox) container.findViewById(R.id.chkTake);
        chkSettle = (CheckBox) container.findViewById(R.id.chkSettle);
        chkTransfer = (CheckBox) container.findViewById(R.id.chkTransfer);

        btnShowStatement.setOnClickListener(this);
        // Pressing the keyboard action on the count field requests the statement just like the
        // show button. Returning false leaves the event unconsumed, so the default editor
        // behaviour still runs.
        txtCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null) {
                    listener.OnClick();
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShowBill:
                if (listener != null) {
                    listener.OnClick();
                }

                break;

            // Both date fields share this branch. The picker always opens on today's Persian date,
            // not on the date already shown in the field.
            case R.id.txtFromDate:
            case R.id.txtToDate:
                PersianCalendar now = new PersianCalendar();
                DatePickerDialog dpd = DatePickerDialog.newInstance(AccountStatementFilterFragment.this,
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                dpd.setThemeDark(false);
                dpd.show(getActivity().getFragmentManager(), DATEPICKER);
                selectedTextView = (TextView) v;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Adds one to monthOfYear when building the text, with no zero padding. For example,
        // picker values 1402, 0, 5 become "1402/1/5".
        String date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        selectedTextView.setText(date);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means by-date mode: the date fields are enabled, and the kind checkboxes and
        // count field are disabled. Unchecked reverses this.
        txtFromDate.setEnabled(isChecked);
        txtToDate.setEnabled(isChecked);

        chkSettle.setEnabled(!isChecked);
        chkTake.setEnabled(!isChecked);
        chkTransfer.setEnabled(!isChecked);
        txtCount.setEnabled(!isChecked);
    }

    /**
     * Implemented by the parent fragment. OnClick carries no data, so the receiver reads the
     * filter through this fragment's getters.
     */
    public interface BtnShowClickListener {
        void OnClick();
    }

    public String getFromDate() {
        return txtFromDate.getText().toString();
    }

    public String getToDate() {
        return txtToDate.getText().toString();
    }

    public boolean getIsByDate() {
        return rdbByDate.isChecked();
    }

    public boolean getTake() {
        return chkTake.isChecked();
    }

    public boolean getSettle() {
        return chkSettle.isChecked();
    }

    public boolean getTransfer() {
        return chkTransfer.isChecked();
    }

    /**
     * Parses the count text directly. Empty or non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getTransactionCount() {
        return Integer.parseInt(txtCount.getText().toString());
    }
}
