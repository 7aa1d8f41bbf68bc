/*
 * Shows a read-only diagnostics screen. In onCreate it fills text views with the SIM and network
 * countries from Helper, Config.detectedCountry, the stored NRIC state, premium status with its
 * expiry date, and the installed Google Play services version code. The referral count is the one
 * value filled in later, when the Branch rewards callback returns.
 */
package app.recordtv.library.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.recordtv.library.R;
import app.recordtv.library.controllers.Config;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.models.RTUser;
import app.recordtv.library.models.UserData;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.joda.time.DateTime;

public class DebugInfoActivity extends AppCompatActivity {
    Helper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_info);
        final Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Debug Info");
        myToolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow only closes this activity; no other screen is started.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtSIM = (TextView) findViewById(R.id.txtSIM);
        TextView txtIP = (TextView) findViewById(R.id.txtIP);
        TextView txtNRIC = (TextView) findViewById(R.id.txtNRIC);
        TextView txtNetworkCountry = (TextView) findViewById(R.id.txtNetworkCountry);
        TextView txtPremium = (TextView) findViewById(R.id.txtPremium);
        TextView txtPremiumDate = (TextView) findViewById(R.id.txtPremiumExpired);
        TextView txtPlaySerVersion = (TextView) findViewById(R.id.txtPlayServiceVersion);
        final TextView txtBranchRef = (TextView) findViewById(R.id.txtBranchRefer);
        // An empty carrier country string means no SIM; otherwise the code is shown upper-cased,
        // e.g. "my" becomes "MY". Helper is called twice, once for the test and once for the
        // display, and the network line below works the same way.
        txtSIM.setText("SIM CARD COUNTRY : " + (Helper.detectUsingCarrier(this).equals("") ? "No SIM Card" : Helper.detectUsingCarrier(this).toUpperCase()));
        txtNetworkCountry.setText("NETWORK CARD COUNTRY : " + (Helper.detectUsingNetwork(this).equals("") ? "Unknown" : Helper.detectUsingNetwork(this).toUpperCase()));
        txtIP.setText("IP COUNTRY : "+(Config.detectedCountry.equals("")?"Unknown Country":Config.detectedCountry));
        // The NRIC number is shown only when the verified flag stored in UserData is set;
        // otherwise a fixed message replaces it.
        txtNRIC.setText("NRIC NUMBER : "+(UserData.getNRICVerified(this)?UserData.getNRICNumber(this):"You are not verified"));
        // loadRewards answers asynchronously, which is why txtBranchRef is final. The view is
        // written only when there was no error and Branch has an identified user; in every other
        // case it keeps its layout text.
        Branch.getInstance().loadRewards(new Branch.BranchReferralStateChangedListener() {
            @Override
            public void onStateChanged(boolean changed, BranchError branchError) {
                if (branchError == null) {
                    if (Branch.getInstance().isUserIdentified()) {
                        txtBranchRef.setText("USER REFERRED : " + Branch.getInstance().getCreditsForBucket("Referring Count"));
                    }
                }
            }
        });
        // Premium is decided locally first. If the current time in seconds is before the stored
        // expiry, e.g. now 1000 against expiry 2000, the user counts as premium. Only once that
        // time has passed does the code ask RTUser.currentUser().isSubscriber().
        boolean status = true;
        if (System.currentTimeMillis() / 1000 < UserData.getPremiumExpireDateLocal(this)) {
            status = true;
        } else {
            status = RTUser.currentUser().isSubscriber();
        }
        txtPremium.setText("USER TYPE : "+ (status?"Congratulation! You are premium user!":"Sorry, you are not premium user! Please subscribe to become premium Users."));
        // The stored expiry date is in seconds; DateTime expects milliseconds
        txtPremiumDate.setText("EXPIRY DATE : "+new DateTime(UserData.getPremiumExpireDateLocal(this) * 1000L).toString());
        // getPackageInfo throws NameNotFoundException when the Play services package is not
        // installed. That exception is caught and ignored, leaving the version view with its
        // layout text.
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.google.android.gms", 0);
            txtPlaySerVersion.setText("Version : "+packageInfo.versionCode);
        } catch (Exception ex) {

        }
    }
}
