/*
 * A dialog that holds one child fragment in R.id.fragment_container under a title bar. The content
 * comes from setFragment or from a Serializable EXTRA_FRAGMENT argument, and it is loaded when the
 * dialog attaches. The back button pops the child back stack if it has entries; otherwise it
 * dismisses the dialog. The optional back and dismiss listeners report which of the two happened.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.mobilebank.R;

import java.io.Serializable;

public class BasicDialogFragment extends MyBaseSupportBlurDialogFragment implements Serializable
{
    public static final String TAG = BasicDialogFragment.class.getSimpleName();
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_DIALOG_TITLE = "dialog_title";

    /**
     * When EXTRA_FRAGMENT is present, initialize overwrites whatever setFragment assigned.
     */
    private Fragment fragment;
    private TextView lblTitle;
    private String dialogTitle;
    private BasicDialogFragment.DialogDismissListener dialogDismissListener;
    private DialogBackPressedListener dialogBackPressedListener;

    public BasicDialogFragment()
    {
        // Required empty public constructor
    }

    /**
     * Called from onAttach and again from onCreateView, so the arguments win both times. With
     * non-null arguments, a missing title key sets dialogTitle to null.
     */
    private void initialize()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            // get arguments
            if (args.containsKey(EXTRA_FRAGMENT))
                fragment = (Fragment) args.getSerializable(EXTRA_FRAGMENT);
            dialogTitle = args.getString(EXTRA_DIALOG_TITLE);
        }
    }

    private void initializeComponents(View view)
    {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        ImageButton btnShare = (ImageButton) view.findViewById(R.id.btnShare);
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        ImageButton btnSave = (ImageButton) view.findViewById(R.id.btnSave);

        lblTitle.setText(dialogTitle);
        // The share and save buttons are always hidden here.
        btnShare.setVisibility(View.GONE);
        btnBack.setOnClickListener(v -> {
            // Example: with one child entry on the stack, a press pops it and calls the back
            // listener; the next press dismisses the dialog and calls the dismiss listener. Either
            // listener may be null.
            if (getChildFragmentManager().getBackStackEntryCount() > 0){
                getChildFragmentManager().popBackStack();
                if(dialogBackPressedListener != null)
                    dialogBackPressedListener.onDialogBackPressed();
            }
            else {
                dismiss();
                if(dialogDismissListener != null)
                    dialogDismissListener.onBasicDialogDismiss();
            }
        });

        btnSave.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        // get arguments
        initialize();

        View view = inflater.inflate(R.layout.fragment_dialog_layout, container, false);

        initializeComponents(view);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Loading happens at attach, so the fragment must be set or in the arguments before the
        // dialog is shown.
        initialize();
        // Runs after initialize, so a fragment given in the arguments is the one that gets loaded.
        loadFragment();
    }

    public void setFragment(Fragment fragment)
    {
        this.fragment = fragment;
    }

    public void setDialogDismissListener(DialogDismissListener listener)
    {
        this.dialogDismissListener = listener;
    }

    public void setDialogBackPressedListener(DialogBackPressedListener listener)
    {
        this.dialogBackPressedListener = listener;
    }

    /**
     * lblTitle exists only after onCreateView, so call this after the view is created. Before
     * that, pass the title as EXTRA_DIALOG_TITLE.
     */
    public void setDialogTitle(String dialogTitle)
    {
        this.dialogTitle = dialogTitle;

        lblTitle.setText(this.dialogTitle);
    }

    private void loadFragment()
    {
        if (fragment != null)
        {
            // replace is not added to the back stack, so loading the content leaves the stack
            // empty. The back button dismisses the dialog unless children push their own entries.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment, TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }

    /**
     * Called after the back button has dismissed the dialog.
     */
    public interface DialogDismissListener
    {
        void onBasicDialogDismiss();
    }

    /**
     * Called after the back button has popped one child back-stack entry.
     */
    public interface DialogBackPressedListener
    {
        void onDialogBackPressed();
    }
}
