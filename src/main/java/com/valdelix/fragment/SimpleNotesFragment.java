/*
 * Lists help topics as cards and, when one is tapped, opens a paged tutorial for it inside the
 * surrounding BasicDialogFragment. It must be a child of a BasicDialogFragment: onCreateView
 * registers it as that parent's back-press listener, and onClick sets the parent's title and swaps
 * the parent's fragment_container content. Each topic's SERVICE_ constant selects a builder that
 * returns RawHelpPageFragment pages, each a help string plus a raw image, and these pages are
 * handed to a new HelpContainerFragment. Because that swap goes on the back stack, back returns to
 * the list, and onDialogBackPressed restores the list's title.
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

public class SimpleNotesFragment extends Fragment implements ServiceCardAdapter.AdapterListener, BasicDialogFragment.DialogBackPressedListener {
    public static final String TAG = SimpleNotesFragment.class.getSimpleName();

    /**
     * These values are matched against the id that ServiceCardAdapter passes to onClick.
     */
    public static final int SERVICE_HOME = 0;
    public static final int SERVICE_LIST = 1;
    public static final int SERVICE_ACCOUNTS = 2;
    public static final int SERVICE_LOANS = 3;
    public static final int SERVICE_SUPPORT = 4;
    public static final int SERVICE_ABOUT = 5;
    public static final int SERVICE_ABOUT_VALDELIX = 6;


    /**
     * Casts the parent to BasicDialogFragment, so hosting this fragment under any other parent
     * throws ClassCastException, and having no parent fragment throws NullPointerException.
     * Registering as listener lets the parent call onDialogBackPressed.
     */
    private void initialize() {
        BasicDialogFragment containerFragment = (BasicDialogFragment) getParentFragment();
        containerFragment.setDialogBackPressedListener(this);

    }

    private void initializeComponents(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Array order must stay in step with the SERVICE_ constants: home, list, accounts, loans,
        // support, about, about_valdelix.
        Services[] services = new Services[]{
                new Services(getString(R.string.simple_note_frag_home), null, true),
                new Services(getString(R.string.simple_note_frag_list), null, true),
                new Services(getString(R.string.simple_note_frag_accounts), null, true),
                new Services(getString(R.string.simple_note_frag_loans), null, true),
                new Services(getString(R.string.simple_note_frag_support), null, true),
                new Services(getString(R.string.simple_note_frag_about), null, true),
                new Services(getString(R.string.simple_note_frag_about_valdelix), null, true)
        };


        // All cards get the same white title, milky description and peach background through
        // chained setters.
        for (Services s: services) {
            s.setTitleColor(R.color.white).setDescriptionColor(R.color.milky_70).setBackColor(R.color.peach);
        }

        // Taps on a card come back to this fragment through the AdapterListener callback
        // onClick(int).
        ServiceCardAdapter adapter = new ServiceCardAdapter( getContext(), services);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);


        // The default LinearLayoutManager orientation is vertical, so the cards stack in array
        // order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize runs before inflation because it needs only the parent fragment, not this
        // fragment's view.
        initialize();
        View view = inflater.inflate(R.layout.fragment_simple_notes, container, false);
        initializeComponents(view);
        return view;
    }

    /**
     * Each page pairs a help string with a raw image, and list order is the order pages are shown.
     */
    private List<Fragment> getHomeFragments() {
        List<Fragment> fragmentList = new ArrayList<>(5);
        RawHelpPageFragment p1 = new RawHelpPageFragment();
        p1.setTextMessage(getString(R.string.help_home_page_1));
        p1.setImageResId(R.raw.main_page_account);
        fragmentList.add(p1);

        RawHelpPageFragment p2 = new RawHelpPageFragment();
        p2.setTextMessage(getString(R.string.help_home_page_2));
        p2.setImageResId(R.raw.main_page_account_top_section_selected);
        fragmentList.add(p2);

        RawHelpPageFragment p3 = new RawHelpPageFragment();
        p3.setTextMessage(getString(R.string.help_home_page_3));
        p3.setImageResId(R.raw.main_page_account_bottom_selected);
        fragmentList.add(p3);

        RawHelpPageFragment p4 = new RawHelpPageFragment();
        p4.setTextMessage(getString(R.string.help_home_page_4));
        p4.setImageResId(R.raw.main_page_loan);
        fragmentList.add(p4);

        RawHelpPageFragment p5 = new RawHelpPageFragment();
        p5.setTextMessage(getString(R.string.help_home_page_5));
        p5.setImageResId(R.raw.main_page_loan_bottom_selected);
        fragmentList.add(p5);

        return fragmentList;
    }

    /**
     * Six loan pages, built as new instances on each call, so opening the same topic twice never
     * reuses pages already attached to an earlier container.
     */
    private List<Fragment> getLoanFragments() {
        List<Fragment> fragmentList = new ArrayList<>(6);
        RawHelpPageFragment p1 = new RawHelpPageFragment();
        p1.setTextMessage(getString(R.string.help_loan_page_1));
        p1.setImageResId(R.raw.loan_page);
        fragmentList.add(p1);

        RawHelpPageFragment p2 = new RawHelpPageFragment();
        p2.setTextMessage(getString(R.string.help_loan_page_2));
        p2.setImageResId(R.raw.loan_page_top_selectd);
        fragmentList.add(p2);

        RawHelpPageFragment p3 = new RawHelpPageFragment();
        p3.setTextMessage(getString(R.string.help_loan_page_3));
        p3.setImageResId(R.raw.loan_details);
        fragmentList.add(p3);

        RawHelpPageFragment p4 = new RawHelpPageFragment();
        p4.setTextMessage(getString(R.string.help_loan_page_4));
        p4.setImageResId(R.raw.loan_ins_pay);
        fragmentList.add(p4);

        RawHelpPageFragment p5 = new RawHelpPageFragment();
        p5.setTextMessage(getString(R.string.help_loan_page_5));
        p5.setImageResId(R.raw.loan_transaction);
        fragmentList.add(p5);

        RawHelpPageFragment p6 = new RawHelpPageFragment();
        p6.setTextMessage(getString(R.string.help_loan_page_6));
        p6.setImageResId(R.raw.loan_statement);
        fragmentList.add(p6);

        return fragmentList;
    }


    /**
     * Nine account pages, in the order the list preserves for display.
     */
    private List<Fragment> getAccountFragments() {
        List<Fragment> fragmentList = new ArrayList<>(9);
        RawHelpPageFragment p1 = new RawHelpPageFragment();
        p1.setTextMessage(getString(R.string.help_account_page_1));
        p1.setImageResId(R.raw.account_page);
        fragmentList.add(p1);

        RawHelpPageFragment p2 = new RawHelpPageFragment();
        p2.setTextMessage(getString(R.string.help_account_page_2));
        p2.setImageResId(R.raw.account_page_top_selected);
        fragmentList.add(p2);

        RawHelpPageFragment p3 = new RawHelpPageFragment();
        p3.setTextMessage(getString(R.string.help_account_page_3));
        p3.setImageResId(R.raw.account_details);
        fragmentList.add(p3);

        RawHelpPageFragment p4 = new RawHelpPageFragment();
        p4.setTextMessage(getString(R.string.help_account_page_4));
        p4.setImageResId(R.raw.account_details_2);
        fragmentList.add(p4);

        RawHelpPageFragment p5 = new RawHelpPageFragment();
        p5.setTextMessage(getString(R.string.help_account_page_5));
        p5.setImageResId(R.raw.account_transfer);
        fragmentList.add(p5);

        RawHelpPageFragment p6 = new RawHelpPageFragment();
        p6.setTextMessage(getString(R.string.help_account_page_6));
        p6.setImageResId(R.raw.recent_statement);
        fragmentList.add(p6);

        RawHelpPageFragment p7 = new RawHelpPageFragment();
        p7.setTextMessage(getString(R.string.help_account_page_7));
        p7.setImageResId(R.raw.account_statement);
        fragmentList.add(p7);

        RawHelpPageFragment p8 = new RawHelpPageFragment();
        p8.setTextMessage(getString(R.string.help_account_page_8));
        p8.setImageResId(R.raw.statement_filter);
        fragmentList.add(p8);

        RawHelpPageFragment p9 = new RawHelpPageFragment();
        p9.setTextMessage(getString(R.string.help_account_page_9));
        p9.setImageResId(R.raw.account_ins_pay);
        fragmentList.add(p9);


        return fragmentList;
    }

    /**
     * The about topic has a single page.
     */
    private List<Fragment> getAboutFragments() {
        List<Fragment> fragmentList = new ArrayList<>(1);
        RawHelpPageFragment p1 = new RawHelpPageFragment();
        p1.setTextMessage(getString(R.string.help_about_page));
        p1.setImageResId(R.raw.about_page);
        fragmentList.add(p1);

        return fragmentList;
    }

    /**
     * Two support pages.
     */
    private List<Fragment> getSupportFragments() {
        List<Fragment> fragmentList = new ArrayList<>(2);


        RawHelpPageFragment p1 = new RawHelpPageFragment();
        p1.setTextMessage(getString(R.string.help_support_page_1));
        p1.setImageResId(R.raw.support_page);
        fragmentList.add(p1);

        RawHelpPageFragment p2 = new RawHelpPageFragment();
        p2.setTextMessage(getString(R.string.help_support_page_2));
        p2.setImageResId(R.raw.support_top_selected);
        fragmentList.add(p2);

        return fragmentList;
    }

    /**
     * Three navigation pages, used for the SERVICE_LIST card.
     */
    private List<Fragment> getNavigationFragments() {
        List<Fragment> fragmentList = new ArrayList<>(2);

        RawHelpPageFragment p1 = new RawHelpPageFragment();
        p1.setTextMessage(getString(R.string.help_navigation_page_1));
        p1.setImageResId(R.raw.navigation_drawer);
        fragmentList.add(p1);

        RawHelpPageFragment p2 = new RawHelpPageFragment();
        p2.setTextMessage(getString(R.string.help_navigation_page_2));
        p2.setImageResId(R.raw.navigation_drawer_top_selected);
        fragmentList.add(p2);

        RawHelpPageFragment p3 = new RawHelpPageFragment();
        p3.setTextMessage(getString(R.string.help_navigation_page_3));
        p3.setImageResId(R.raw.navigation_drawer_bottom_selected);
        fragmentList.add(p3);

        return fragmentList;
    }

    /**
     * Three pages for the SERVICE_ABOUT_VALDELIX card.
     */
    private List<Fragment> getAboutValdelixFragments() {
        List<Fragment> fragmentList = new ArrayList<>(1);
        RawHelpPageFragment p1 = new RawHelpPageFragment();
        p1.setTextMessage(getString(R.string.help_about_valdelix_page_1));
        p1.setImageResId(R.raw.navigation_valdelix_focus);
        fragmentList.add(p1);

        RawHelpPageFragment p2 = new RawHelpPageFragment();
        p2.setTextMessage(getString(R.string.help_about_valdelix_page_2));
        p2.setImageResId(R.raw.about_valdelix_page);
        fragmentList.add(p2);

        RawHelpPageFragment p3 = new RawHelpPageFragment();
        p3.setTextMessage(getString(R.string.help_about_valdelix_page_3));
        p3.setImageResId(R.raw.about_valdelix_rating_focus);
        fragmentList.add(p3);

        return fragmentList;
    }

    /**
     * Handles a card tap. The new HelpContainerFragment receives the topic's pages, the parent
     * dialog's title changes to the topic name, and the container replaces what occupies
     * fragment_container. Finally the topic's tutorial position is passed to TutorialUtility.
     */
    @Override
    public void onClick(int id) {
        BasicDialogFragment containerFragment = (BasicDialogFragment) getParentFragment();
        HelpContainerFragment fragment = new HelpContainerFragment();
        // The transaction runs on the parent's child fragment manager, so the replace targets the
        // parent's fragment_container rather than anything inside this fragment's view.
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        switch (id) {
            case SERVICE_HOME:
                fragment.setFragmentList(getHomeFragments());
                containerFragment.setDialogTitle(getString(R.string.simple_note_frag_home));
                // Putting the swap on the back stack lets a back press pop the help container and
                // bring the list back; onDialogBackPressed then resets the title.
                transaction.replace(R.id.fragment_container, fragment).addToBackStack(HelpContainerFragment.TAG).commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_HOME);
                break;
            case SERVICE_ACCOUNTS:
                fragment.setFragmentList(getAccountFragments());
                containerFragment.setDialogTitle(getString(R.string.simple_note_frag_accounts));
                transaction.replace(R.id.fragment_container, fragment).addToBackStack(HelpContainerFragment.TAG).commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_ACCOUNT);
                break;
            case SERVICE_LOANS:
                fragment.setFragmentList(getLoanFragments());
                containerFragment.setDialogTitle(getString(R.string.simple_note_frag_loans));
                transaction.replace(R.id.fragment_container, fragment).addToBackStack(HelpContainerFragment.TAG).commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_LOAN);
                break;
            case SERVICE_LIST:
                fragment.setFragmentList(getNavigationFragments());
                containerFragment.setDialogTitle(getString(R.string.simple_note_frag_list));
                transaction.replace(R.id.fragment_container, fragment).addToBackStack(HelpContainerFragment.TAG).commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_NAVIGATION);
                break;
            case SERVICE_SUPPORT:
                fragment.setFragmentList(getSupportFragments());
                containerFragment.setDialogTitle(getString(R.string.simple_note_frag_support));
                transaction.replace(R.id.fragment_container, fragment).addToBackStack(HelpContainerFragment.TAG).commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_SUPPORT);
                break;
            case SERVICE_ABOUT:
                fragment.setFragmentList(getAboutFragments());
                containerFragment.setDialogTitle(getString(R.string.simple_note_frag_about));
                transaction.replace(R.id.fragment_container, fragment).addToBackStack(HelpContainerFragment.TAG).commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_ABOUT);
                break;
            case SERVICE_ABOUT_VALDELIX:
                fragment.setFragmentList(getAboutValdelixFragments());
                containerFragment.setDialogTitle(getString(R.string.simple_note_frag_about_valdelix));
                transaction.replace(R.id.fragment_container, fragment).addToBackStack(HelpContainerFragment.TAG).commit();
                TutorialUtility.passTutorial(getContext(), TutorialUtility.POSITION_ABOUT);
                break;
            // An unknown id leaves the new container and the open transaction unused, and the
            // screen does not change.
            default:
                break;
        }
    }

    /**
     * Undoes the topic title set in onClick by putting the list heading back on the parent dialog.
     */
    @Override
    public void onDialogBackPressed() {
        BasicDialogFragment containerFragment = (BasicDialogFragment) getParentFragment();
        containerFragment.setDialogTitle(getString(R.string.help_service_simple_notes));
    }
}
