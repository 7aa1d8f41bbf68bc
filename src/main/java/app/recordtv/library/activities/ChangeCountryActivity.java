/*
 * Lets the user pick a country from the list the SDK loads. setupList subscribes to loadCountries
 * and, on completion, fills the ListView through CountryAdapter from the SDK's stored country
 * codes. Choosing a row tracks it, saves the code as the last opened country, sets the reload flag
 * and finishes with RESULT_OK; the toolbar's back arrow just finishes.
 */
package app.recordtv.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.recordtv.library.R;
import app.recordtv.library.models.UserData;
import app.recordtv.library.tracker.TrackerFactory;

import com.drarafen.library.sdk.InstantTV;

import java.util.ArrayList;
import java.util.Locale;

import rx.Subscriber;

public class ChangeCountryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_country);
        setupToolbar();
        setupList();
    }

    public void setupList() {
        final ListView countryList = (ListView) findViewById(R.id.countryListView);
        InstantTV
                .instance()
                .loadCountries()
                .subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {
                        // The adapter reads InstantTV.instance().getCountries() instead of the
                        // values passed to onNext, so the list depends on the SDK having stored
                        // them before completion.
                        CountryAdapter ca = new CountryAdapter(ChangeCountryActivity.this, InstantTV.instance().getCountries());
                        countryList.setAdapter(ca);
                        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes the same getCountries() list the adapter was
                                // built from, so each row maps to its own code.
                                TrackerFactory.getTracker().selectCountryBehaviour(InstantTV.instance().getCountries().get(position));

                                UserData.saveCountryLastOpen(ChangeCountryActivity.this, InstantTV.instance().getCountries().get(position));

                                UserData.setAppReload(ChangeCountryActivity.this, true);
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<String> strings) {

                    }
                });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Country");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCountryActivity.this.finish();
            }
        });
    }

    /**
     * Shows each country code as its localized display name next to a matching flag drawable.
     */
    public class CountryAdapter extends ArrayAdapter<String> {
        private Context mContext;
        private ArrayList<String> listCountry;

        public CountryAdapter(Context context, ArrayList<String> listCountry) {
            // The -1 layout id is not used by the overridden getView, which inflates
            // custom_list_country itself.
            super(context, -1, listCountry);

            mContext = context;
            this.listCountry = listCountry;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A Locale with an empty language and the code as region gives the country name in the
            // device language, e.g. "US" becomes "United States" on an English device.
            String countryName = new Locale("", listCountry.get(position)).getDisplayCountry();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.custom_list_country, parent, false);
            ImageView imgCountry;
            TextView textCountry;
            imgCountry = (ImageView) rowView.findViewById(R.id.imageView4);
            textCountry = (TextView) rowView.findViewById(R.id.textView6);

            textCountry.setText(countryName);
            // Flag drawables are named after the lower-case country code
            imgCountry.setImageResource(mContext.getResources().getIdentifier(listCountry.get(position).toLowerCase(), "drawable", mContext.getPackageName()));
            return rowView;
        }
    }

}
