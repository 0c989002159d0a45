/*
 * Shows a live MJPEG feed from one of four configured cameras in a full-screen MjpegView under a
 * custom title bar. onCreate builds the view and, when AppDelegate.onAppResume returns true, calls
 * setCamera. setCamera builds a stream URL from the Globals camera lists for the index held in
 * Camera and starts a background task that opens it. That task passes the resulting stream to the
 * view on the UI thread. The add button stops playback, moves to the next camera index and reopens
 * the stream, and onResume puts that camera's name from Globals.CAMERANAMEARRAY in the title.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.MjpegView.MjpegInputStream;
import com.valdatia.Valdatia_app.MjpegView.MjpegView;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CameraActivity extends Activity {
	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;
	TextView tvTitle;
	String tag = "";

	/**
	 * The activity's only content view; every stream task hands its result to it.
	 */
	private MjpegView mv;
	private MjpegInputStream mIn = null;
	private boolean showFps = false;
	private boolean mRun = false;
	String URL;
	/**
	 * Index into the Globals camera arrays, kept in 0 to 3 by the add button's wrap-around.
	 */
	int Camera;


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The custom title must be requested before setContentView, and its layout is set only
		// after it, so the title widgets below can be found only once both steps have run.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);


		// Every visit starts on the first camera.
		Camera = 0;

		mv = new MjpegView(this);
		setContentView(mv);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setText("+");
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the "+" is drawn 30 pixels high.
		btnAdd.setTextSize(0, 30);
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));
		tvTitle = (TextView) findViewById(R.id.tvTitle);


		setButtonClicks();

	    // The stream is opened only when AppDelegate.onAppResume returns true for this activity.
	    if(AppDelegate.onAppResume(CameraActivity.this))
		{
			setCamera();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");

		if(AppDelegate.onAppResume(CameraActivity.this))
		{
			try
			{
				// If reading the name fails, the error is logged and the title keeps its previous
				// text.
				tvTitle.setText(Globals.CAMERANAMEARRAY.getString(Camera));

			} catch (Exception e)
			{
				Log.w("Exception", e.toString());
				e.printStackTrace();
			}
				try
				{
					tvTitle.setText(Globals.CAMERANAMEARRAY.getString(Camera));

				} catch (Exception e)
				{
					Log.w("Exception", e.toString());
					e.printStackTrace();
				}



		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.w(tag, "onStart() event");

		AppDelegate.onAppStart(CameraActivity.this);
	}

	@Override
	public void onRestart(){
		super.onRestart();
		Log.w(tag, "onRestart() event");

		AppDelegate.onAppRestart(CameraActivity.this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.w(tag, "onPause() event");

		AppDelegate.onAppPause(CameraActivity.this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.w(tag, "onStop() event");

		AppDelegate.onAppStop(CameraActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(tag, "onDestroy() event");

		AppDelegate.onAppDestroy(CameraActivity.this);
	}

	public void setButtonClicks()
	{

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				endActivity();

			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.d("CameraActivity", "New Camera Selected");
				// The current stream is stopped before the index changes and a new stream is
				// requested.
				mv.stopPlayback();
				 Camera++;
				// Wraps the index, so 3 steps to 4 and is reset to 0, and presses cycle through 0,
				// 1, 2, 3.
				if(Camera==4)
				{
					Camera=0;
				}
				setCamera();
			}

		});

	}

	public void setCamera()
	{

        int x = Camera;
        // Each assignment replaces the one before, so only the last form reaches the task: the
        // stored host plus /videostream.cgi, with user and pwd URL-encoded as UTF-8 (for example
        // "a b" becomes "a+b"). If an earlier lookup throws, URL keeps its previous value, which
        // is null on the first call.
        try {
            URL= "http://"+Globals.CAMERAURLARRAY.get(x)+Globals.CAMERACOMMARRAY.get(x)+"?&user="+Globals.CAMERAUSERARRAY.get(x)+"&pwd="+Globals.CAMERAPASSARRAY.get(x);
            URL= "http://"+Globals.CAMERAURLARRAY.get(x)+"/videostream.cgi?&user="+Globals.CAMERAUSERARRAY.get(x)+"&pwd="+Globals.CAMERAPASSARRAY.get(x);
            URL= Globals.CAMERAURLARRAY.get(x)+"/videostream.cgi?&user="+URLEncoder.encode(String.valueOf(Globals.CAMERAUSERARRAY.get(x)), "UTF-8")+"&pwd="+URLEncoder.encode(String.valueOf(Globals.CAMERAPASSARRAY.get(x)), "UTF-8");




        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }

		// Camera 0 uses DoRead1 and the others use DoRead2; both run the same request and hand-off
		// steps.
		if(Camera==0)
		{
			new DoRead1().execute(URL);
		}else
		{
			new DoRead2().execute(URL);
		}




	}

	@Override
	public void onBackPressed()
	{
		// System back stops playback before finishing.
		mv.stopPlayback();
		endActivity();
	}

	public void endActivity()
    {
		finish();
	}

	/**
	 * Runs one HTTP GET on the URL off the UI thread and returns an MjpegInputStream over the
	 * response body, or null on a 401 or a connection error.
	 */
	public class DoRead2 extends AsyncTask<String, Void, MjpegInputStream> {
		@Override
		protected MjpegInputStream doInBackground(String... url) {
			HttpResponse res = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			Log.d("CameraActivity", "1. Sending http request");
			try {
				res = httpclient.execute(new HttpGet(URI.create(url[0])));
				Log.d("CameraActivity", "2. Request finished, status = " + res.getStatusLine().getStatusCode());
				if(res.getStatusLine().getStatusCode()==401)
				{
					// camera refused the credentials, no stream
					return null;
				}
				return new MjpegInputStream(res.getEntity().getContent());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.d("CameraActivity", "Request failed-ClientProtocolException", e);
				//Error connecting to camera
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("CameraActivity", "Request failed-IOException", e);
				//Error connecting to camera
			}
			return null;
		}

		/**
		 * Runs on the UI thread and passes the result to the view even when it is null, then sets
		 * display mode 4 and turns off the fps overlay.
		 */
		protected void onPostExecute(MjpegInputStream result) {
			mv.setSource(result);
			mv.setDisplayMode(4);
			mv.showFps(false);
		}
	}

	/**
	 * Performs the same steps as DoRead2 and is used only for camera 0.
	 */
	public class DoRead1 extends AsyncTask<String, Void, MjpegInputStream> {
		@Override
		protected MjpegInputStream doInBackground(String... url) {
			HttpResponse res = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			Log.d("CameraActivity", "1. Sending http request");
			try {
				res = httpclient.execute(new HttpGet(URI.create(url[0])));
				Log.d("CameraActivity", "2. Request finished, status = " + res.getStatusLine().getStatusCode());
				if(res.getStatusLine().getStatusCode()==401)
				{
					// camera refused the credentials, no stream
					return null;
				}
				return new MjpegInputStream(res.getEntity().getContent());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.d("CameraActivity", "Request failed-ClientProtocolException", e);
				//Error connecting to camera
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("CameraActivity", "Request failed-IOException", e);
				//Error connecting to camera
			}
			return null;
		}

		protected void onPostExecute(MjpegInputStream result) {
			mv.setSource(result);
			mv.setDisplayMode(4);
			mv.showFps(false);
		}
	}



}
