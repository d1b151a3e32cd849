/*
 * Adapts a list of Account objects to a spinner. The closed spinner shows only the formatted
 * account number, from list_item_simple. Each dropdown row shows the number, the debit in money
 * format and a status indicator that is visible only for an account whose tag is "selected". Both
 * views reuse convertView when one is given and inflate their own layout otherwise.
 */
package com.valdelix.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.utilities.Utility;
import com.valdelix.views.AccStatusIndicator;

import java.util.List;

public class AccountsSpinnerAdapter extends ArrayAdapter<Account>
{
    private List<Account> list;
    Context context;

    public AccountsSpinnerAdapter(@NonNull Context context, @NonNull List<Account> objects) {
        // Resource id 0 is passed because both views are inflated here rather than by
        // ArrayAdapter's default.
        super(context, 0, objects);
        this.context = context;
        this.list = objects;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_item_account, parent, false);
        }
        Account account = list.get(position);

        TextView lblAccountNo = (TextView) convertView.findViewById(R.id.lbl_account_no);
        TextView lblAccountDebit = (TextView) convertView.findViewById(R.id.lbl_account_debit);
        AccStatusIndicator accStatusIndicator = (AccStatusIndicator) convertView.findViewById(R.id.acc_status_indicator);
        View divider = convertView.findViewById(R.id.divider);

        lblAccountNo.setText(account.getFormattedAccNo());
        lblAccountDebit.setText(Utility.numberToMoneyFormat(account.getDebit(), true));

        // A null tag, or any tag other than "selected", hides the indicator. INVISIBLE keeps its
        // space, so the rows keep the same layout.
        if(account.getTag() != null && account.getTag().equals("selected")){
            accStatusIndicator.setVisibility(View.VISIBLE);
        }else {
            accStatusIndicator.setVisibility(View.INVISIBLE);
        }

        // On API 19 and below, the divider is removed from the row layout entirely.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_item_simple, parent, false);
        }
        Account account = list.get(position);

        TextView lblAccountNo = (TextView) convertView.findViewById(R.id.text1);
        lblAccountNo.setText(account.getFormattedAccNo());
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
