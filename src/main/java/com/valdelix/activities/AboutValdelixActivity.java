/*
 * Shows an about screen with contact buttons and a rating bar. Each contact button passes a URL or
 * value and a contact type to contactUs, which turns the pair into a view, mail, call or geo
 * intent. The submit button builds a Rating from the rating bar and sends it with a
 * ServiceHelper.SetRating task, whose start and finish callbacks show a waiting dialog, then
 * dismiss it and toast the returned message. The toolbar back button and system back both work
 * with the navigation drawer set up by NavigationMenuHelper.
 */
package com.valdelix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.fragment.WaitingDialogFragment;
import com.valdelix.helpers.IPHelper;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.WaitingDialogHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Rating;
import com.valdelix.models.Result;
import com.valdelix.utilities.Utility;

import java.util.Locale;

public class AboutValdelixActivity extends AppCompatActivity implements View.OnClickListener, ServiceHelper.SetRatingListener {

    public static final String TAG = AboutValdelixActivity.class.getSimpleName();

    /**
     * Tags that onClick passes and contactUs switches on; only their being distinct matters.
     */
    private static final int CONTACT_TYPE_WEB_URL = 0x65;
    private static final int CONTACT_TYPE_CALL = 0x161;
    private static final int CONTACT_TYPE_EMAIL = 0x177;
    private static final int CONTACT_TYPE_LOCATION = 0x2ff;

    private static final double LOCATION_LATITUDE = 34.5697451;
    private static final double LOCATION_LONGITUDE = 50.8091578;

    /**
     * Keeps the most recently started rating task; each submit replaces it with a new one.
     */
    private ServiceHelper.SetRating setRatingTask;
    private NavigationMenuHelper navigationMenuHelper;

    private DrawerLayout drawer;
    private RatingBar ratingBar;

    private void initialization() {
        try {
            Utility.forceRTLIfSupported(this);
            navigationMenuHelper = new NavigationMenuHelper(this);
            // Marks this screen's entry as the current item in the navigation menu.
            NavigationMenuHelper.setCurrentPosition(R.id.btn_valdelix);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeComponents() {
        TextView toolbarTitle;
        ImageButton btnShare;
        ImageButton btnBack;
        ImageButton btnSubmit;
        ImageButton btnInstagram;
        ImageButton btnTelegram;
        ImageButton btnWebsite;
        ImageButton btnLocation;
        ImageButton btnEmail;
        ImageButton btnCall;
        Toolbar toolbar;

        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
        btnShare = (ImageButton)findViewById(R.id.action_share);
        btnBack = (ImageButton)findViewById(R.id.action_back);
        btnSubmit = (ImageButton)findViewById(R.id.btn_submit);
        btnInstagram = (ImageButton)findViewById(R.id.btn_instagram);
        btnTelegram = (ImageButton)findViewById(R.id.btn_telegram);
        btnWebsite = (ImageButton)findViewById(R.id.btn_website);
        btnLocation = (ImageButton)findViewById(R.id.btn_location);
        btnEmail = (ImageButton)findViewById(R.id.btn_email);
        btnCall = (ImageButton)findViewById(R.id.btn_call);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ratingBar = (RatingBar) findViewById(R.id.rate_bar);

        // Clears the toolbar title text; the action bar's own title is hidden as well.
        toolbarTitle.setText(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnShare.setVisibility(View.INVISIBLE);
        toolbar.setBackground(getResources().getDrawable(R.drawable.fade_lc_gray));

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnTelegram.setOnClickListener(this);
        btnWebsite.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_about_valdelix);
        initialization();
        initializeComponents();
    }

    /**
     * Navigation keys are hidden again on every resume, not just on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utility.hideNavigationKeys(this);
    }

    @Override
    public void onBackPressed() {
        // Closes an open drawer first; otherwise returns through the parent activity helper.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            Utility.backToParentActivity(this, false);
    }

    /**
     * Reads the current star value, so a submit with no stars chosen sends whatever getRating
     * returns; the reply arrives in onSetRatingStart and onSetRatingFinished.
     */
    private void submitRating() {
        String uniqueID;
        float rate;

        // Whatever IPHelper.getMACAddress returns for "wlan0" is stored in the Rating's IP field.
        uniqueID = IPHelper.getMACAddress("wlan0");
        rate = ratingBar.getRating();
        Rating rating = new Rating().setIP(uniqueID).setVersion("1.0.961216.0").setRate(rate);

        setRatingTask = new ServiceHelper.SetRating(this, rating);
        setRatingTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // The toolbar back button opens or closes the drawer rather than leaving the
                // screen.
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);

                break;
            case R.id.btn_submit:
                submitRating();
                break;
            case R.id.btn_website:
                contactUs(getString(R.string.valdelix_url_website), CONTACT_TYPE_WEB_URL);
                break;
            case R.id.btn_instagram:
                contactUs(getString(R.string.valdelix_url_instagram), CONTACT_TYPE_WEB_URL);
                break;
            case R.id.btn_telegram:
                contactUs(getString(R.string.valdelix_url_telegram), CONTACT_TYPE_WEB_URL);
                break;
            case R.id.btn_location:
                // Locale.ENGLISH keeps ASCII digits and a '.' separator whatever the device
                // locale, and %f rounds to six decimals, giving "geo:34.569745,50.809158".
                contactUs(String.format(Locale.ENGLISH, "geo:%f,%f", LOCATION_LATITUDE, LOCATION_LONGITUDE), CONTACT_TYPE_LOCATION);
                break;
            case R.id.btn_email:
                contactUs(getString(R.string.valdelix_url_email), CONTACT_TYPE_EMAIL);
                break;
            case R.id.btn_call:
                contactUs(getString(R.string.valdelix_url_call), CONTACT_TYPE_CALL);
                break;
        }
    }

    /**
     * Builds and starts an intent for the given type; a type with no matching case does nothing.
     */
    private void contactUs(String url, int type) {
        switch (type) {
            case CONTACT_TYPE_WEB_URL:
                Intent intent;
                if (!(url.startsWith("http://") || url.startsWith("https://")))
                    url = "http://" + url;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                break;
            case CONTACT_TYPE_EMAIL:
                // The stored value is only the address, so a mailto: scheme is prefixed.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s", url))));
                break;
            case CONTACT_TYPE_CALL:
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(String.format("tel:%s", url)));
                // ACTION_CALL requires CALL_PHONE, and starting it without that permission throws
                // a SecurityException; here the user gets a toast instead, and no permission
                // request is made.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, "شما به برنامه اجازه برقراری تماس تلفنی را نداده اید.", Toast.LENGTH_SHORT).show();
                else
                    startActivity(callIntent);
                break;
            case CONTACT_TYPE_LOCATION:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
        }
    }

    @Override
    public void onSetRatingStart() {
        // The waiting dialog stays up until onSetRatingFinished dismisses it.
        WaitingDialogHelper.showWaitingDialog(this, "در حال ثبت امتیاز شما", WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT);
    }

    @Override
    public void onSetRatingFinished(Result result) {
        // The dialog is dismissed before the message toast, whatever the outcome the result
        // reports.
        WaitingDialogHelper.dismissWaitingDialog(this);
        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
