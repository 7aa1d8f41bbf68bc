/*
 * Shows the filter summary used to build a playlist. Three flow layouts list the countries,
 * languages and categories held in UserAddChannel's static selection lists, each as a tag with its
 * channel count, or show a prompt when a list is empty. Each "more" button opens
 * FilterItemActivity with a type extra, and that screen writes the choices back into
 * UserAddChannel before returning here. "View result" asks UserAddChannel to repopulate its
 * channels, then opens FilterPlaylistActivity with the filtered extra set.
 */
package app.recordtv.library.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recordtv.library.R;
import app.recordtv.library.models.UserAddChannel;

import java.util.ArrayList;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class FilterEmptyActivity extends AppCompatActivity {
    Toolbar myToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_empty);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // The channel count in the title is the size of UserAddChannel.filteredChannels at the
        // moment onCreate runs.
        getSupportActionBar().setTitle("Filter Playlist (" + UserAddChannel.filteredChannels.size() + " Chs)");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.BLACK);
        Button btnMoreCountry = (Button) findViewById(R.id.btnMoreCountry);
        Button btnMoreLang = (Button) findViewById(R.id.btnMoreLanguage);
        Button btnMoreCat = (Button) findViewById(R.id.btnMoreCategory);
        // The type strings "country", "lang" and "category" are what FilterItemActivity compares
        // against. Any value other than the first two is treated there as category.
        btnMoreCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FilterEmptyActivity.this, FilterItemActivity.class);
                i.putExtra("type", "country");
                startActivity(i);
            }
        });
        btnMoreLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FilterEmptyActivity.this, FilterItemActivity.class);
                i.putExtra("type", "lang");
                startActivity(i);
            }
        });
        btnMoreCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FilterEmptyActivity.this, FilterItemActivity.class);
                i.putExtra("type", "category");
                startActivity(i);
            }
        });
        final FlowLayout layoutCountries = (FlowLayout) findViewById(R.id.listCountries);
        final FlowLayout layoutLang = (FlowLayout) findViewById(R.id.listLanguage);
        final FlowLayout layoutCat = (FlowLayout) findViewById(R.id.listCategories);
        // Each section either renders one tag per selected value or, when its list is empty, adds
        // a single black prompt TextView instead. Each of the three sections is decided on its
        // own.
        if (UserAddChannel.listSelectedCountry.size() > 0) {
            doLayout(UserAddChannel.listSelectedCountry, layoutCountries, "country");
        } else {
            TextView txtInfo = new TextView(this);
            txtInfo.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
            txtInfo.setPadding(10, 10, 10, 10);
            txtInfo.setText("Please select country first");
            txtInfo.setTextColor(Color.BLACK);
            layoutCountries.addView(txtInfo);
        }
        if (UserAddChannel.listSelectedCategory.size() > 0) {
            doLayout(UserAddChannel.listSelectedCategory, layoutCat, "category");
        } else {
            TextView txtInfo = new TextView(this);
            txtInfo.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
            txtInfo.setPadding(10, 10, 10, 10);
            txtInfo.setText("Please select category first");
            txtInfo.setTextColor(Color.BLACK);
            layoutCat.addView(txtInfo);

        }
        if (UserAddChannel.listSelectedLang.size() > 0) {
            doLayout(UserAddChannel.listSelectedLang, layoutLang, "lang");
        } else {
            TextView txtInfo = new TextView(this);
            txtInfo.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
            txtInfo.setPadding(10, 10, 10, 10);
            txtInfo.setText("Please select language first");
            txtInfo.setTextColor(Color.BLACK);
            layoutLang.addView(txtInfo);
        }
        Button btnViewResult = (Button) findViewById(R.id.btnViewResult);
        // repopulateChannel runs before the launch so that FilterPlaylistActivity, which reads
        // UserAddChannel.filteredChannels when the filtered extra is true, sees what that call
        // produced. finish then drops this summary from the back stack.
        btnViewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAddChannel.repopulateChannel();
                Intent i = new Intent(FilterEmptyActivity.this, FilterPlaylistActivity.class);
                i.putExtra("filtered", true);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Builds one tag per item and appends it to the given FlowLayout in list order. Each tag is a
     * horizontal LinearLayout with a gray border background holding the item's name and its
     * channel count. The type string decides how the name is rendered, which UserAddChannel count
     * method is used and which colour the count gets.
     */
    private void doLayout(ArrayList<String> items, FlowLayout layout, String type) {
        for (int i = 0; i < items.size(); i++) {
            LinearLayout itemTag = new LinearLayout(this);
            FlowLayout.LayoutParams itemTagParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemTagParams.setMargins(4, 4, 4, 4);
            itemTag.setPadding(25, 10, 25, 10);
            itemTag.setLayoutParams(itemTagParams);
            itemTag.setOrientation(LinearLayout.HORIZONTAL);
            itemTag.setBackground(getResources().getDrawable(R.drawable.gray_border_bg));
            TextView txtName = new TextView(this);
            LinearLayout.LayoutParams txtNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txtName.setLayoutParams(txtNameParams);
            // Country items are treated as region codes: a Locale with an empty language and the
            // item as its country yields a display name in the device language, e.g. "FR" shows as
            // "France" on an English device. Language and category items are shown as stored.
            if (type.equalsIgnoreCase("country")) {
                Locale local = new Locale("", items.get(i));
                txtName.setText(local.getDisplayCountry());
            } else {
                txtName.setText(items.get(i));
            }
            txtName.setTextSize(16);
            TextView txtCount = new TextView(FilterEmptyActivity.this);
            LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countParams.setMargins(7, 0, 0, 0);
            txtCount.setLayoutParams(countParams);
            txtCount.setTextSize(16);
            // The count comes from the method matching the section: country counts use the
            // green_bg colour, language counts use yellow_bg, and any other type falls to the
            // category count in blue_bg.
            if (type.equals("country")) {
                txtCount.setText("" + UserAddChannel.countChannelByCountry(items.get(i)));
                txtCount.setTextColor(getResources().getColor(R.color.green_bg));

            } else if (type.equals("lang")) {
                txtCount.setText("" + UserAddChannel.countChannelByLang(items.get(i)));
                txtCount.setTextColor(getResources().getColor(R.color.yellow_bg));
            } else {
                txtCount.setText("" + UserAddChannel.countChannelByCat(items.get(i)));
                txtCount.setTextColor(getResources().getColor(R.color.blue_bg));
            }
            itemTag.addView(txtName);
            itemTag.addView(txtCount);
            // The view id is the item's index in its list, so the three sections reuse the same
            // ids starting at 0.
            itemTag.setId(i);
            layout.addView(itemTag);
        }
    }

}
