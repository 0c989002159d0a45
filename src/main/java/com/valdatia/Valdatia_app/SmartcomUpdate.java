/*
 * Fetches the Smartcom build version over MQTT behind a horizontal progress bar. If the version
 * changed while the screen was open, it clears the upgrade flag and saves the site. onCreate
 * builds the bar and an MqttHelper whose callback stores valid response text in
 * Globals.SMARTCOMVERSION. loginToMQTT starts a six-second timer on the main thread, after which
 * getBuildVersion publishes "buildversion" on the command topic. The helper, bar and timer are
 * static fields shared by the instance and the static methods. endActivity stops the timer,
 * unsubscribes, compares versions and then finishes.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.MqttHelper;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class SmartcomUpdate extends Activity {
	
	String OldSmartcomVersion;
	
	static String tag="Smartcom";

	/**
	 * Static so the static MQTT methods can reach it; each onCreate replaces it and
	 * MQTTDisconnected clears it.
	 */
	static MqttHelper mqttHelper=null;
	static int MQTTSubscribed=0;
	
	static CountDownTimer Build_Timer;
	/**
	 * Holds the bar of the most recently created screen, which the static progress steps update.
	 */
	static ProgressBar pgProgress;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
		Log.w(tag,"onCreate() event");

		// The screen's own progress bar and MQTT link, which the static methods below use; in
		// upgrade mode MqttHelper subscribes <name>/response and then calls loginToMQTT here.
		pgProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// Progress uses a 0 to 10 scale: 6 at login, 8 when the command is sent, and 10 when a
		// version reply arrives.
		pgProgress.setMax(10);
		setContentView(pgProgress);
		// Set before the helper is created and not reset anywhere in this class.
		Globals.UpgradeSmartcom = 1;
		mqttHelper = new MqttHelper();
		mqttHelper.MqttHelper(getApplicationContext(), 15, true, true);
		mqttHelper.setCallback(new MqttCallbackExtended() {
			public void connectComplete(boolean reconnect, String serverURI) {
			}

			public void connectionLost(Throwable cause) {
			}

			// The reply to "buildversion", as Connections takes it: a short text with "V" and ".".
			public void messageArrived(String topic, MqttMessage message) {
				final String version = message.toString();
				// Only short, version-like text on a topic containing "response" is kept. For
				// example, "V1.2.3" (6 characters, with a V and a dot) is stored, while "OK" or
				// any text over 10 characters is dropped.
				if (topic.contains("response") && version.contains("V") && version.contains(".") && version.length() <= 10) {
					Globals.SMARTCOMVERSION = version;
					// The Globals value is set at once, while the bar and title change through
					// runOnUiThread so they run on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							pgProgress.setProgress(10);
							setTitle(version);
						}
					});
				}
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
	 }
	
	@Override
	public void onResume() {
	    super.onResume();
	    Log.w(tag,"onResume() event");

	    
	    if(AppDelegate.onAppResume(this) && OldSmartcomVersion==null) {
	    	// This snapshot is only taken once, on the first resume where onAppResume returns true. Without it,
	    	// checkVersion's comparison throws on null, which is caught, so nothing is saved.
	    	OldSmartcomVersion=Globals.SMARTCOMVERSION;
	    }
	}

	@Override
	public void onRestart() {
	    super.onRestart();
	    Log.w(tag,"onRestart() event");

	    AppDelegate.onAppRestart(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    Log.w(tag,"onPause() event");

	    AppDelegate.onAppPause(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    Log.d(tag,"onStop() event");

	    AppDelegate.onAppStop(this);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.w(tag,"onDestroy() event");

	    AppDelegate.onAppDestroy(this);
        Runtime.getRuntime().gc();
	}
	
	/**
	 * Returns without sending if there is no helper, no client or no live connection. It publishes
	 * at QoS 2, and a publish MqttException is only logged, so callers are never told of a
	 * failure.
	 */
	public static void sendMQTTData(byte[] data, String topic, boolean retained) {

		if (mqttHelper == null || mqttHelper.mqttAndroidClient == null || !mqttHelper.mqttAndroidClient.isConnected()) {
			Log.w("MQTT", String.format("Not Sending MQTT Data!"));
			return;
		}
		try {
				Log.w("MQTT", String.format("Sending MQTT Data on "+topic+" Data: %s", data.toString()));
				mqttHelper.mqttAndroidClient.publish(topic, data, 2, retained);
		} catch (MqttException e) {
			Log.i("Exception", e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * CountDownTimer creates its Handler on the thread that builds it. Posting to the main looper
	 * gives the timer a Looper there and runs its callbacks on the main thread.
	 */
	public static void loginToMQTT() {
		MQTTSubscribed = 1;
		pgProgress.setProgress(6);
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
		      public void run() {
		    	  startBuildTimer();
		      }
		 });
		
	}
	
	public static void startBuildTimer() {

		// Waits about six seconds before the command is sent; the one-second ticks only log the
		// countdown.
		Build_Timer=new CountDownTimer(6000, 1000) {

			public void onTick(long millisUntilFinished) {
				Log.w(tag, "Build Timer..........Seconds remaining: " + millisUntilFinished / 1000);
			}

			public void onFinish() {
				Log.w(tag,"Build Timer Finished");
				// Clears the static reference first, so a later endActivity finds no timer left to
				// cancel.
				cancelBuildTimer();
				getBuildVersion();
			}
		}.start();
		
	}
	
	/**
	 * Does nothing when no timer is running, so both onFinish and endActivity can call it.
	 */
	public static void cancelBuildTimer() {

		if (Build_Timer!=null) {
			Build_Timer.cancel();
			Build_Timer=null;
		}
	}
	
	public static void getBuildVersion() {
		try {
			pgProgress.setProgress(8);
			// The topic is the lower-cased MQTT name plus "/command", so "Site01" gives
			// "site01/command". Locale.ENGLISH keeps the lower-casing independent of the device
			// language, and a null name or bar throws and is caught below.
			String topic=String.format("%s/%s",Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "command");
			String buildcmd="buildversion";
			sendMQTTData(buildcmd.getBytes("UTF-8"), topic, false);
			
			
		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();
		}
	}
	
	public static void stopBuildVersion() {
		try {

			String topic=String.format("%s/%s",Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "response");
			// A null helper throws here, and the error is only logged.
			mqttHelper.commandUnsubscribe(topic);
		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();
		}
	}
	
	
	
	public static void disconnectMQTT() {

				try {
					MQTTDisconnected();
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	// Drops the MQTT helper reference
	public static void MQTTDisconnected() {


		try {
			if(mqttHelper!=null) {
				mqttHelper=null;
			}
	    	
	    } catch (Exception e) {
	    	Log.w("Exception", e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	  public void finish() {
	    super.finish();
	    Log.d(tag, "onFinish() event");
	    // Zero resources turn off the exit animation.
	    this.overridePendingTransition(0,0);
	  }
	
	@Override
	public void onBackPressed(){
		endActivity();
	}

	/**
	 * The timer is cancelled first so getBuildVersion cannot fire after leaving, and the response
	 * topic is dropped only while connected. checkVersion runs before finish.
	 */
	public void endActivity() {

	   cancelBuildTimer();
	   if (mqttHelper!=null && mqttHelper.mqttAndroidClient != null && mqttHelper.mqttAndroidClient.isConnected()) {
		   stopBuildVersion();
	   }
		checkVersion();
		finish();
	}

	
	/**
	 * Compares the onResume snapshot with the current version. For example, "V1.0" then "V1.1"
	 * sets SMARTCOMUPGRADE to "0" and saves the site; equal strings change nothing.
	 */
	public  void checkVersion() {
		
		try {
			if (!OldSmartcomVersion.equals(Globals.SMARTCOMVERSION)) {
		 			Globals.SMARTCOMUPGRADE="0";
		 			
		 			sendToServer();
			}	
		} catch (Exception e) {
	    	Log.w("Exception", e.toString());
			e.printStackTrace();
		}

	}
	
	public void sendToServer() {
		
	    	saveVersion();

	}
	
	public void saveVersion() {

		try {
			Globals.siteDict.writeSite(Globals.SITE);
			Globals.siteDict.updateSite(Globals.SITE);
		} catch (Exception e) {
	    	Log.w("Exception", e.toString());
			// A failed save is only logged, so the flag set in checkVersion stays changed in
			// Globals.
			e.printStackTrace();
		}
	}

}
