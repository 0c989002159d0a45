/*
 * Lists the site's camera names and opens CameraDetailsActivity for the row that is tapped.
 * setAdaptor reads Globals.NumberOfCameras names from Globals.CAMERANAMEARRAY into a list and
 * binds that list through CameraArrayAdapter. It runs in onCreate and again on each resume that
 * AppDelegate allows, so the rows follow the current Globals. A tap passes the selection through
 * Globals rather than through Intent extras.
 */
package com.valdatia.Valdatia_app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.adaptor.CameraArrayAdapter;

import java.util.ArrayList;

public class CameraTableViewActivity extends ListActivity {
    Button btnBack;
    Button btnAdd;
    ImageView ivConnect;
    TextView tvTitle;
    String tag = "";
    ArrayList<String> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        if (AppDelegate.onAppResume(CameraTableViewActivity.this)) {
        }


        // setListAdapter makes ListActivity install its default list layout as the content view,
        // so this call must come after requestWindowFeature and before the title layout is set.
        setAdaptor();

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(Globals.SITENAME);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Menu));

        setButtonClicks();
    }


    public void setAdaptor() {
        // A fresh list on each call keeps a rebuild on resume from duplicating rows.
        list = new ArrayList<String>();

        // If reading a name fails partway, the error is logged and the names read up to that point
        // are still shown.
        try {
            for (int i = 0; i < Globals.NumberOfCameras; i++) {
                list.add(Globals.CAMERANAMEARRAY.getString(i));

            }

        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }

        setListAdapter(new CameraArrayAdapter(this, list));
        getListView().setDividerHeight(0);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Keeps the row drawn as pressed while the next screen opens.
        v.setPressed(true);

        // Screen code 80 and the tapped row position are left in Globals, because the Intent below
        // carries no extras.
        Globals.SelectedScreen = 80;
        Globals.CameraNumber = position;
          startCameraDetails();


    }

    public void startCameraDetails() {

        Intent startIntent = new Intent(CameraTableViewActivity.this, CameraDetailsActivity.class);
        startActivity(startIntent);
    }

    public void setButtonClicks() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                endActivity();

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");

        if (AppDelegate.onAppResume(CameraTableViewActivity.this)) {
            setAdaptor();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");

        AppDelegate.onAppStart(CameraTableViewActivity.this);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");

        AppDelegate.onAppRestart(CameraTableViewActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");

        AppDelegate.onAppPause(CameraTableViewActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");

        AppDelegate.onAppStop(CameraTableViewActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");

        AppDelegate.onAppDestroy(CameraTableViewActivity.this);
    }

    @Override
    public void onBackPressed() {
        endActivity();
    }

    public void endActivity() {
        finish();
    }

    /**
     * Every exit runs through this override, so each one plays the reverse of the entry animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


}
