/*
 * Routes the user from the launch screen. With no network it opens LostConnectionActivity. When
 * getAppOpenFirstTime reports false it goes straight to MainActivity. Otherwise it shows a
 * swipeable onboarding pager, and its button clears preference data and continues to MainActivity.
 * Each route to another screen finishes this activity, so Back does not return here.
 */
package app.recordtv.library.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import app.recordtv.library.R;
import app.recordtv.library.activities.LostConnectionActivity;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.adapters.ViewPagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;

public class StartActivity extends Activity {
    ViewPagerAdapter vpAdapter;
    CirclePageIndicator cpIndicator;
    ViewPager vp;
    Button btnWatch;
    Helper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // finish() plus return stops onCreate here, so no pager views are wired for an activity
        // that is closing.
        if (!Helper.isInternetAvailable(this)) {
            Intent i = new Intent(this, LostConnectionActivity.class);
            startActivity(i);
            finish();
            return;
        }
        // Any launch where getAppOpenFirstTime reports false skips the pager entirely.
        if (!UserData.getAppOpenFirstTime(this)) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            return;
        }


        vp = (ViewPager) findViewById(R.id.pager);
        cpIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        btnWatch = (Button) findViewById(R.id.btnWatch);
        btnWatch.setTypeface(Helper.getTypeface(this), Typeface.BOLD);

        // Five captions and five drawables, listed in matching order and handed together to the
        // adapter.
        String[] textPager = {"100+ HD Channels for FREE", "Music, News, Sports 24/7", "Watch in both portrait & landscape mode", "Follow your favorite channels & shows", "Add & share 1000s of channels on the web"};
        int[] imgPager = {R.drawable.img_vp_1, R.drawable.img_vp_2, R.drawable.img_vp_3, R.drawable.img_vp_4, R.drawable.img_vp_5};

        vpAdapter = new ViewPagerAdapter(this, imgPager, textPager);

        vp.setAdapter(vpAdapter);
        // setViewPager needs the pager to already have an adapter, so this must come after
        // setAdapter.
        cpIndicator.setViewPager(vp);

        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData.clearPrefData(StartActivity.this);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

}
