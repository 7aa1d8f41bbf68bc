/*
 * Shows a lost-connection screen whose button checks connectivity off the main thread using the
 * inner CheckConnection task. While the check runs, a progress dialog and "SEARCH CONNECTION" are
 * shown. If Helper.isInternetAvailable reports a connection, the activity opens MainActivity and
 * finishes; otherwise it shows "LOST CONNECTION" so the user can press again.
 */
package app.recordtv.library.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.recordtv.library.R;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.views.MainActivity;

public class LostConnectionActivity extends Activity {
    Helper helper;
    TextView tx;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_connection);
        pDialog=new ProgressDialog(getApplicationContext());
        ImageView view=(ImageView)findViewById(R.id.imageView2);
        tx=(TextView)findViewById(R.id.textView);
        Button btn=(Button)findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can be executed only once, so each press creates a new
                // CheckConnection.
                new CheckConnection().execute();
            }
        });
    }

    private class CheckConnection extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tx.setText("SEARCH CONNECTION");
            // The dialog created in onCreate is replaced here by one tied to this activity, and
            // onPostExecute dismisses this one in both outcomes.
            pDialog = ProgressDialog.show(LostConnectionActivity.this, "", "Checking Internet Connection ...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            // The check runs in doInBackground so it can block without freezing the UI. It reports
            // the strings "found" or "nope", and onPostExecute compares them ignoring case.
            boolean connected=Helper.isInternetAvailable(LostConnectionActivity.this);
            return connected?"found":"nope";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s.equalsIgnoreCase("found")){
                pDialog.dismiss();
                Intent i=new Intent(LostConnectionActivity.this,MainActivity.class);
                startActivity(i);
                finish();
            }else{
                tx.setText("LOST CONNECTION");
                pDialog.dismiss();
            }
        }
    }
}
