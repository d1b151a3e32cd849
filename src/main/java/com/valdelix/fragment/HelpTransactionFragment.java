/*
 * Lists six help topics as tappable cards and, on a tap, swaps in a HelpContainerFragment holding
 * that topic's paged help screens. The fragment lives inside a BasicDialogFragment. onCreateView
 * first registers itself as that parent's back-press listener, then builds the card list. onClick
 * maps the tapped position to a SERVICE_ constant and fills the container with pages from the
 * matching builder method. It then retitles the dialog, replaces the parent's fragment_container
 * through a back-stacked transaction and passes the topic's tutorial position to TutorialUtility.
 * onDialogBackPressed puts the list title back on the dialog.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Services;
import com.valdelix.utilities.TutorialUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Both the adapter's click callback and the dialog's back-press callback arrive here, and both
 * reach the dialog through getParentFragment().
 */
public class HelpTransactionFragment extends Fragment implements ServiceCardAdapter.AdapterListener, BasicDialogFragment.DialogBackPressedListener{

    public static final String TAG = HelpTransactionFragment.class.getSimpleName();

    /**
     * Each value equals the index of its entry in the services array built in
     * initializeComponents, so the adapter's click position selects the topic directly. Reordering
     * the array without renumbering these, or the reverse, sends taps to the wrong help pages.
     */
    public static final int SERVICE_SELF_ACCOUNT_TRANSFER = 0;
    public static final int SERVICE_INTER_BRANCH_TRANSFER = 1;
    public static final int SERVICE_SATNA_TRANSFER = 2;
    public static final int SERVICE_SELF_LOAN_INS_PAY = 3;
    public static final int SERVICE_LOAN_INS_PAY = 4;
    public static final int SERVICE_CHANGE_PASSWORD = 5;

    /**
     * Registers this fragment with the parent dialog so back presses reach onDialogBackPressed.
     * The cast requires the parent to be a BasicDialogFragment; any other parent throws
     * ClassCastException.
     */
    private void initialize() {
        BasicDialogFragment basicDialogFragment = (BasicDialogFragment) getParentFragment();
        basicDialogFragment.setDialogBackPressedListener(this);
    }

    private void initializeComponents(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Entry order is the position contract with onClick: index 0 is the self-account topic and
        // index 5 the password topic. Each card gets a localized title, null as its second
        // argument and true as its third.
        Services[] services = {
                new Services(getString(R.string.help_transfer_frag_self_account), null, true),
                new Services(getString(R.string.help_transfer_frag_inter_branch), null, true),
                new Services(getString(R.string.help_transfer_frag_satna), null, true),
                new Services(getString(R.string.help_transfer_frag_self_loan), null, true),
                new Services(getString(R.string.help_transfer_frag_loan), null, true),
                new Services(getString(R.string.help_transfer_frag_change_password), null, true)

        };
        // Applies the same three colors to every card before the adapter is created, so styling is
        // in place before the list is first bound.
        for (Services service : services) {
            // Colors are passed as resource IDs, not resolved color values.
            service.setTitleColor(R.color.white)
                    .setDescriptionColor(R.color.milky_70)
                    .setBackColor(R.color.peach);
        }
        ServiceCardAdapter serviceCardAdapter = new ServiceCardAdapter(getContext(), services);
        // With this fragment as listener, card taps come back through onClick carrying the card's
        // position.
        serviceCardAdapter.setListener(this);
        recyclerView.setAdapter(serviceCardAdapter);
        // LinearLayoutManager built from a Context alone is vertical, so the six cards stack in a
        // single column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize depends only on getParentFragment, not on the view, so it can run before
        // inflation; the back-press listener is in place before the card list exists.
        initialize();
        // Reuses the fragment_simple_notes layout; initializeComponents needs it to contain a
        // RecyclerView with id recyclerView.
        View rootView = inflater.inflate(R.layout.fragment_simple_notes, container, false);
        initializeComponents(rootView);
        return rootView;
    }

    @Override
    public void onClick(int position) {
        // The dialog reference, new container and transaction are created for every tap. A
        // position outside 0 to 5 matches no case, so the transaction is never committed and
        // nothing changes on screen.
        BasicDialogFragment basicDialogFragment = (BasicDialogFragment) getParentFragment();
        HelpContainerFragment helpContainerFragment = new HelpContainerFragment();
        // The transaction runs on the parent's child fragment manager, so replace swaps whatever
        // the parent shows in fragment_container. The back-stack entry lets a back press return
        // that container to its previous content.
        FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();

        switch (position) {
            // Every case runs the same four steps in this order. The pages are set on the
            // container before commit, so it has them when it is attached. Then the dialog title
            // names the topic, the replace is committed under HelpContainerFragment.TAG, and the
            // topic's tutorial position is passed. Example: a tap on the second card gives
            // position 1, SERVICE_INTER_BRANCH_TRANSFER, so the container gets the six
            // inter-branch pages and POSITION_TRANSFER_INTER_BRANCH is passed.
            case SERVICE_SELF_ACCOUNT_TRANSFER: {
                helpContainerFragment.setFragmentList(getSelfAccountFragments());
                basicDialogFragment.setDialogTitle(getString(R.string.help_transfer_frag_self_account));
                fragmentTransaction.replace(R.id.fragment_container, helpContainerFragment)
                    .addToBackStack(HelpContainerFragment.TAG)
                    .commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_TRANSFER_SELF);
                break;
            }

            case SERVICE_INTER_BRANCH_TRANSFER: {
                helpContainerFragment.setFragmentList(getInterBranchFragments());
                basicDialogFragment.setDialogTitle(getString(R.string.help_transfer_frag_inter_branch));
                fragmentTransaction.replace(R.id.fragment_container, helpContainerFragment)
                    .addToBackStack(HelpContainerFragment.TAG)
                    .commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_TRANSFER_INTER_BRANCH);
                break;
            }

            case SERVICE_SATNA_TRANSFER: {
                helpContainerFragment.setFragmentList(getSatnaTransferFragments());
                basicDialogFragment.setDialogTitle(getString(R.string.help_transfer_frag_satna));
                fragmentTransaction.replace(R.id.fragment_container, helpContainerFragment)
                    .addToBackStack(HelpContainerFragment.TAG)
                    .commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_TRANSFER_SATNA);
                break;
            }

            case SERVICE_SELF_LOAN_INS_PAY: {
                helpContainerFragment.setFragmentList(getSelfLoanFragments());
                basicDialogFragment.setDialogTitle(getString(R.string.help_transfer_frag_self_loan));
                fragmentTransaction.replace(R.id.fragment_container, helpContainerFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_SELF_INS_PAY);
                break;
            }

            case SERVICE_LOAN_INS_PAY: {
                helpContainerFragment.setFragmentList(getLoanInsPayFragments());
                basicDialogFragment.setDialogTitle(getString(R.string.help_transfer_frag_loan));
                fragmentTransaction.replace(R.id.fragment_container, helpContainerFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_INS_PAY);
                break;
            }

            // The password topic is the only one with two pages instead of six.
            case SERVICE_CHANGE_PASSWORD: {
                helpContainerFragment.setFragmentList(getChangePasswordFragments());
                basicDialogFragment.setDialogTitle(getString(R.string.help_transfer_frag_change_password));
                fragmentTransaction.replace(R.id.fragment_container, helpContainerFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_CHANGE_PASSWORD);
                break;
            }
        }

    }

    /**
     * Runs through the listener registered in initialize and resets the dialog title to the help
     * list's title, replacing the topic title set in onClick.
     */
    @Override
    public void onDialogBackPressed() {
        BasicDialogFragment basicDialogFragment = (BasicDialogFragment) getParentFragment();
        basicDialogFragment.setDialogTitle(getString(R.string.help_service_transfer));
    }

    /**
     * Builds six pages, each a RawHelpPageFragment with a text string and a raw image resource.
     * List order is the page order given to the container.
     */
    private List<Fragment> getSelfAccountFragments() {
        // The 6 is only an initial capacity; the list still grows if more pages are added.
        List<Fragment> fragmentList = new ArrayList<>(6);

        RawHelpPageFragment helpPageFragment1 = new RawHelpPageFragment();
        helpPageFragment1.setTextMessage(getString(R.string.help_self_account_transfer_page_1));
        helpPageFragment1.setImageResId(R.raw.account_transfer);
        fragmentList.add(helpPageFragment1);

        RawHelpPageFragment helpPageFragment2 = new RawHelpPageFragment();
        helpPageFragment2.setTextMessage(getString(R.string.help_self_account_transfer_page_2));
        helpPageFragment2.setImageResId(R.raw.transfer_page);
        fragmentList.add(helpPageFragment2);

        RawHelpPageFragment helpPageFragment3 = new RawHelpPageFragment();
        helpPageFragment3.setTextMessage(getString(R.string.help_self_account_transfer_page_3));
        helpPageFragment3.setImageResId(R.raw.self_account_transfer);
        fragmentList.add(helpPageFragment3);

        RawHelpPageFragment helpPageFragment4 = new RawHelpPageFragment();
        helpPageFragment4.setTextMessage(getString(R.string.help_self_account_transfer_page_4));
        helpPageFragment4.setImageResId(R.raw.self_account_transfer_comment);
        fragmentList.add(helpPageFragment4);

        RawHelpPageFragment helpPageFragment5 = new RawHelpPageFragment();
        helpPageFragment5.setTextMessage(getString(R.string.help_self_account_transfer_page_5));
        helpPageFragment5.setImageResId(R.raw.self_account_transfer_summary);
        fragmentList.add(helpPageFragment5);

        RawHelpPageFragment helpPageFragment6 = new RawHelpPageFragment();
        helpPageFragment6.setTextMessage(getString(R.string.help_self_account_transfer_page_6));
        // error_page is the last image in all five six-page topics; only the password topic lacks
        // it.
        helpPageFragment6.setImageResId(R.raw.error_page);
        fragmentList.add(helpPageFragment6);

        return fragmentList;
    }

    /**
     * The first two images are the account_transfer and transfer_page pair also used by the
     * self-account topic, and pages 3 to 5 use the interbranch images; only the text strings
     * belong to this topic alone.
     */
    private List<Fragment> getSatnaTransferFragments() {
        List<Fragment> fragmentList = new ArrayList<>(6);

        RawHelpPageFragment helpPageFragment1 = new RawHelpPageFragment();
        helpPageFragment1.setTextMessage(getString(R.string.help_satna_transfer_page_1));
        helpPageFragment1.setImageResId(R.raw.account_transfer);
        fragmentList.add(helpPageFragment1);

        RawHelpPageFragment helpPageFragment2 = new RawHelpPageFragment();
        helpPageFragment2.setTextMessage(getString(R.string.help_satna_transfer_page_2));
        helpPageFragment2.setImageResId(R.raw.transfer_page);
        fragmentList.add(helpPageFragment2);

        RawHelpPageFragment helpPageFragment3 = new RawHelpPageFragment();
        helpPageFragment3.setTextMessage(getString(R.string.help_satna_transfer_page_3));
        helpPageFragment3.setImageResId(R.raw.interbranch_transfer);
        fragmentList.add(helpPageFragment3);

        RawHelpPageFragment helpPageFragment4 = new RawHelpPageFragment();
        helpPageFragment4.setTextMessage(getString(R.string.help_satna_transfer_page_4));
        helpPageFragment4.setImageResId(R.raw.interbranch_comment);
        fragmentList.add(helpPageFragment4);

        RawHelpPageFragment helpPageFragment5 = new RawHelpPageFragment();
        helpPageFragment5.setTextMessage(getString(R.string.help_satna_transfer_page_5));
        helpPageFragment5.setImageResId(R.raw.interbranch_summary);
        fragmentList.add(helpPageFragment5);

        RawHelpPageFragment helpPageFragment6 = new RawHelpPageFragment();
        helpPageFragment6.setTextMessage(getString(R.string.help_satna_transfer_page_6));
        helpPageFragment6.setImageResId(R.raw.error_page);
        fragmentList.add(helpPageFragment6);

        return fragmentList;
    }

    /**
     * Uses the same six images in the same order as getSatnaTransferFragments; only the text
     * strings differ. The capacity of 9 only presizes the backing array for the six pages added.
     */
    private List<Fragment> getInterBranchFragments() {
        List<Fragment> fragmentList = new ArrayList<>(9);

        RawHelpPageFragment helpPageFragment1 = new RawHelpPageFragment();
        helpPageFragment1.setTextMessage(getString(R.string.help_inter_branch_transfer_page_1));
        helpPageFragment1.setImageResId(R.raw.account_transfer);
        fragmentList.add(helpPageFragment1);

        RawHelpPageFragment helpPageFragment2 = new RawHelpPageFragment();
        helpPageFragment2.setTextMessage(getString(R.string.help_inter_branch_transfer_page_2));
        helpPageFragment2.setImageResId(R.raw.transfer_page);
        fragmentList.add(helpPageFragment2);

        RawHelpPageFragment helpPageFragment3 = new RawHelpPageFragment();
        helpPageFragment3.setTextMessage(getString(R.string.help_inter_branch_transfer_page_3));
        helpPageFragment3.setImageResId(R.raw.interbranch_transfer);
        fragmentList.add(helpPageFragment3);

        RawHelpPageFragment helpPageFragment4 = new RawHelpPageFragment();
        helpPageFragment4.setTextMessage(getString(R.string.help_inter_branch_transfer_page_4));
        helpPageFragment4.setImageResId(R.raw.interbranch_comment);
        fragmentList.add(helpPageFragment4);

        RawHelpPageFragment helpPageFragment5 = new RawHelpPageFragment();
        helpPageFragment5.setTextMessage(getString(R.string.help_inter_branch_transfer_page_5));
        helpPageFragment5.setImageResId(R.raw.interbranch_summary);
        fragmentList.add(helpPageFragment5);

        RawHelpPageFragment helpPageFragment6 = new RawHelpPageFragment();
        helpPageFragment6.setTextMessage(getString(R.string.help_inter_branch_transfer_page_6));
        helpPageFragment6.setImageResId(R.raw.error_page);
        fragmentList.add(helpPageFragment6);

        return fragmentList;
    }

    /**
     * Opens with loan_page, unlike the other topics, which start from account_transfer or
     * navigation_drawer. ArrayList grows past the initial capacity of 1 as the six pages are
     * added.
     */
    private List<Fragment> getSelfLoanFragments() {
        List<Fragment> fragmentList = new ArrayList<>(1);

        RawHelpPageFragment helpPageFragment1 = new RawHelpPageFragment();
        helpPageFragment1.setTextMessage(getString(R.string.help_self_loan_ins_pay_page_1));
        helpPageFragment1.setImageResId(R.raw.loan_page);
        fragmentList.add(helpPageFragment1);

        RawHelpPageFragment helpPageFragment2 = new RawHelpPageFragment();
        helpPageFragment2.setTextMessage(getString(R.string.help_self_loan_ins_pay_page_2));
        helpPageFragment2.setImageResId(R.raw.loan_ins_pay);
        fragmentList.add(helpPageFragment2);

        RawHelpPageFragment helpPageFragment3 = new RawHelpPageFragment();
        helpPageFragment3.setTextMessage(getString(R.string.help_self_loan_ins_pay_page_3));
        helpPageFragment3.setImageResId(R.raw.loan_ins_pay_comment);
        fragmentList.add(helpPageFragment3);

        RawHelpPageFragment helpPageFragment4 = new RawHelpPageFragment();
        helpPageFragment4.setTextMessage(getString(R.string.help_self_loan_ins_pay_page_4));
        helpPageFragment4.setImageResId(R.raw.loan_ins_pay_summary);
        fragmentList.add(helpPageFragment4);

        RawHelpPageFragment helpPageFragment5 = new RawHelpPageFragment();
        helpPageFragment5.setTextMessage(getString(R.string.help_self_loan_ins_pay_page_5));
        helpPageFragment5.setImageResId(R.raw.loan_ins_pay_receipt);
        fragmentList.add(helpPageFragment5);

        RawHelpPageFragment helpPageFragment6 = new RawHelpPageFragment();
        helpPageFragment6.setTextMessage(getString(R.string.help_self_loan_ins_pay_page_6));
        helpPageFragment6.setImageResId(R.raw.error_page);
        fragmentList.add(helpPageFragment6);

        return fragmentList;
    }

    /**
     * Starts from navigation_drawer and account_page rather than the loan_page used by
     * getSelfLoanFragments. It then shares loan_ins_pay_receipt and error_page with that builder
     * for pages 5 and 6.
     */
    private List<Fragment> getLoanInsPayFragments() {
        List<Fragment> fragmentList = new ArrayList<>(2);

        RawHelpPageFragment helpPageFragment1 = new RawHelpPageFragment();
        helpPageFragment1.setTextMessage(getString(R.string.help_loan_ins_pay_page_1));
        helpPageFragment1.setImageResId(R.raw.navigation_drawer);
        fragmentList.add(helpPageFragment1);

        RawHelpPageFragment helpPageFragment2 = new RawHelpPageFragment();
        helpPageFragment2.setTextMessage(getString(R.string.help_loan_ins_pay_page_2));
        helpPageFragment2.setImageResId(R.raw.account_page);
        fragmentList.add(helpPageFragment2);

        RawHelpPageFragment helpPageFragment3 = new RawHelpPageFragment();
        helpPageFragment3.setTextMessage(getString(R.string.help_loan_ins_pay_page_3));
        helpPageFragment3.setImageResId(R.raw.loan_ins_pay_quick);
        fragmentList.add(helpPageFragment3);

        RawHelpPageFragment helpPageFragment4 = new RawHelpPageFragment();
        helpPageFragment4.setTextMessage(getString(R.string.help_loan_ins_pay_page_4));
        helpPageFragment4.setImageResId(R.raw.account_ins_pay);
        fragmentList.add(helpPageFragment4);

        RawHelpPageFragment helpPageFragment5 = new RawHelpPageFragment();
        helpPageFragment5.setTextMessage(getString(R.string.help_loan_ins_pay_page_5));
        helpPageFragment5.setImageResId(R.raw.loan_ins_pay_receipt);
        fragmentList.add(helpPageFragment5);

        RawHelpPageFragment helpPageFragment6 = new RawHelpPageFragment();
        helpPageFragment6.setTextMessage(getString(R.string.help_loan_ins_pay_page_6));
        helpPageFragment6.setImageResId(R.raw.error_page);
        fragmentList.add(helpPageFragment6);

        return fragmentList;
    }

    /**
     * Two pages only, help_settings first and then help_change_password, with no closing error
     * page.
     */
    private List<Fragment> getChangePasswordFragments() {
        List<Fragment> fragmentList = new ArrayList<>(2);

        RawHelpPageFragment helpPageFragment1 = new RawHelpPageFragment();
        helpPageFragment1.setTextMessage(getString(R.string.help_change_password_page_1));
        helpPageFragment1.setImageResId(R.raw.help_settings);
        fragmentList.add(helpPageFragment1);

        RawHelpPageFragment helpPageFragment2 = new RawHelpPageFragment();
        helpPageFragment2.setTextMessage(getString(R.string.help_change_password_page_2));
        helpPageFragment2.setImageResId(R.raw.help_change_password);
        fragmentList.add(helpPageFragment2);

        return fragmentList;
    }
}
