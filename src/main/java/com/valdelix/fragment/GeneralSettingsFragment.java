/*
 * Holds one switch for whether the welcome dialog is shown. The switch starts from SettingsHelper,
 * each toggle updates the helper in memory, and saveSettings writes it out when the fragment
 * detaches.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valdelix.helpers.SettingsHelper;
import com.valdelix.mobilebank.R;

public class GeneralSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = GeneralSettingsFragment.class.getSimpleName();
    Switch switchShowWelcome;

    private SettingsHelper settingsHelper;

    private void initialize() {
        settingsHelper = new SettingsHelper(getContext());
    }

    private void initializeComponents(View view) {
        switchShowWelcome = (Switch)view.findViewById(R.id.switch_show_welcome);

        // The checked state is set before the listener is attached, so the initial value does not
        // count as a change.
        switchShowWelcome.setChecked(settingsHelper.isShowWelcomeDialog());

        switchShowWelcome.setOnCheckedChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        // initialize fragment
        initialize();

        View view = inflater.inflate(R.layout.fragment_general_seetings, container, false);

        // initialize components
        initializeComponents(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Toggles are saved only here. settingsHelper is created in onCreateView, so this relies
        // on that having run.
        settingsHelper.saveSettings();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settingsHelper.setShowWelcomeDialog(isChecked);
    }
}
