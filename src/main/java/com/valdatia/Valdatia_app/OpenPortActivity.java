/*
 * Activity that asks the Wi-Fi router to add a TCP port mapping, using the name, internal address,
 * internal port and external port in four text fields. Post takes a multicast lock and starts
 * sendUDP, whose thread sends an SSDP search and reads replies until one carries a gateway
 * LOCATION; addResponseToArray turns that reply into the description URL and a base address.
 * getXML fetches the description, and parseXML at stage 1 hands it to startParse, which collects
 * service types and control URLs into ResultsArray. sendOpenPort then posts a SOAP AddPortMapping
 * through openPort, and parseXML at stage 2 reports the reply or retries with the next service.
 * ParseStage, GetGateway, ControlString and RouterStatus are shared by the worker thread, the
 * AsyncTasks and the UI thread, and each message sent or received is kept for the email report.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SSDPSearchMsg;
import com.valdatia.Valdatia_app.Controllers.SSDPSocket;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_rkp.R;

import java.io.StringReader;
import java.net.DatagramPacket;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OpenPortActivity extends Activity implements InputFilter {

	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private Button btnRegister;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textViewS;
	private TextView textViewU;
	
	private CheckBox checkBoxS;
	private CheckBox checkBoxU;
	
	TextView tvTitle;
	Button btnAdd,btnBack;
	ProgressBar progressBar;
	String Port;
	int PortInt;
	String ResponseString,RouterStatus;
	WifiManager wm;
	String[] lines;
    /**
     * Search state: 0 idle, 1 while the receive loop in sendUDP runs, 2 once a gateway reply has
     * been seen.
     */
    int GetGateway = 0;
	String GatewayAddress,IPAddress,Scheme;
	SSDPSearchMsg searchProduct;
	SSDPSocket sock;
	String ResponseString1,ResponseString2,ResponseString3,ControlArray;
	String SendString1,SendString2,SendString3;
	WifiManager.MulticastLock multicastLock;
	/**
	 * Routes each HTTP reply in parseXML: 1 expects the device description, 2 expects the
	 * AddPortMapping reply, 3 and 4 follow a reply; 0 makes parseXML ignore replies.
	 */
	int ParseStage = 0;
	/**
	 * Index in ResultsArray of the control URL to post to; the service type used as the SOAP
	 * scheme sits at ControlString-1. It starts at 1 and retries move it to 3, 5, 7, then 9.
	 */
	int ControlString;
	String ControlText = "";
	
	ImageView ivConnect;

	/**
	 * When true, every status update through setText also hides the progress bar.
	 */
	boolean TimeOut = false;
	Connections Connections_2 = Connections.getInstance();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The custom title must be requested before setContentView, and the title layout set after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.openport);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		Port = "64441";
		PortInt = Integer.valueOf(Port);		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);
		btnAdd = ((Button) findViewById(R.id.btnAdd));
		btnAdd.setText("");
		ivConnect = (ImageView)findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.VISIBLE);
		
		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_email));
		
		btnBack = ((Button) findViewById(R.id.btnBack));
		btnBack.setText("< "+getResources().getString(R.string.Back));
		
		// saveSettings writes the site through this fresh dictionary when the screen is left.
		Globals.siteDict = new SiteDictionary();
		
		// initialisePage must run first, because setText and setTextViewFilters use the views it
		// looks up.
		initialisePage();
		setText();
		setButtonClicks();
		setTextViewFilters();
	}

	public void initialisePage()
	{
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textViewS = (TextView) findViewById(R.id.textViewS);
		textViewU = (TextView) findViewById(R.id.textViewU);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		checkBoxS = (CheckBox) findViewById(R.id.checkBoxS);
		checkBoxU = (CheckBox) findViewById(R.id.checkBoxU);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void setText(){

		setTitle(Globals.SITENAME);

		editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		editText3.setInputType(InputType.TYPE_CLASS_TEXT);
		editText4.setInputType(InputType.TYPE_CLASS_TEXT);

		textView1.setText(getString(R.string.Name));
		textView2.setText(getString(R.string.InternalIPAddress));
		textView3.setText(getString(R.string.InternalPort));
		textView4.setText(getString(R.string.ExternalPort));
		textView5.setText(getString(R.string.Status));
		textView6.setText("");

		editText1.setText("ComIP/ComWIFI");
		editText2.setText(Globals.INTERNALIPADDRESS);
		// The internal port falls back to HOSTPORT when INTERNALPORT is empty; if INTERNALPORT is
		// null, equals throws and the field is left blank.
		try{
			if(Globals.INTERNALPORT.equals(""))
				editText3.setText(Globals.HOSTPORT);
			else
				editText3.setText(Globals.INTERNALPORT);
		} catch(Exception e){
			editText3.setText("");
			Log.i("Exception", e.toString());
			e.printStackTrace();
		}
		editText4.setText(Globals.HOSTPORT);

		textViewS.setVisibility(View.INVISIBLE);
		checkBoxS.setVisibility(View.INVISIBLE);
		textViewU.setVisibility(View.INVISIBLE);
		checkBoxU.setVisibility(View.INVISIBLE);
		btnRegister.setVisibility(View.VISIBLE);
		btnRegister.setText(getString(R.string.OpenPort));
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
		// Returning null tells the framework to accept the typed text unchanged.
		return null;
	}

	//send a UDP message to the router to get it's IP and gateway functions
	public void Post(View view)
	{
		// Refreshes Globals.haveWIFIConnection, which the next line reads.
		haveNetworkConnection();

		if(Globals.haveWIFIConnection)
		{
			// Each tap creates a new lock, so any lock from an earlier attempt is released first.
			releaseMultiLock();
			wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			multicastLock = wm.createMulticastLock("multicastLock");
			// Without reference counting, one release frees the lock however many times it was
			// acquired.
			multicastLock.setReferenceCounted(false);
			multicastLock.acquire();

			// Resets the state of any earlier attempt; ResultsArray is cleared so indices from an
			// old description do not carry over, and ParseStage ends at 1 so the first HTTP reply
			// is read as the description.
			ParseStage = 0;
			TimeOut = false;
			ControlString = 1;
			ResultsArray.clear();
			RouterStatus = "";
			setText(textView6,RouterStatus);
			ControlText = "";
			ParseStage = 1;
			progressBar.setVisibility(View.VISIBLE);
			// Must be 1 before sendUDP starts, or the receive loop never runs.
			GetGateway = 1;
			sendUDP();
		}
		else{
			RouterStatus = "No WIFI Connection Detected";
			setText(textView6,RouterStatus);
		}
	}
	
	//send the UDP message to search for http header containing LOCATION:
	public void sendUDP(){

        // Network I/O runs on this thread; status updates go through setText, which posts them to
        // the UI thread.
        Thread udpSendThread = new Thread() {
            public void run() {
                try {
                    searchProduct = new SSDPSearchMsg("ST: ssdp:all");
                    sock = new SSDPSocket();
                    RouterStatus = "Waiting For Router to Respond";
                    setText(textView6,RouterStatus);
                    SendString1 = searchProduct.toString();
                    sock.send(searchProduct.toString());
                    String response = "";
                    // Each datagram replaces response, so after the loop it holds the matching
                    // reply. Any exception from send or receive lands in the catch, which stops
                    // the search and hides the progress bar.
                    while (GetGateway == 1) {
                        DatagramPacket dp = sock.receive();
                        response = new String(dp.getData());
                        System.out.println(response);
                        // we just want 1 response
                        if (response.contains("LOCATION") && response.contains("InternetGatewayDevice")) {
                            GetGateway = 2;
                        }
                    }

                    // If endActivity reset GetGateway to 0, the loop exits without a match and no
                    // request is sent.
                    if(GetGateway == 2){
                        GatewayAddress = addResponseToArray(response);
                        RouterStatus = RouterStatus + "\nSending uPNP Request";
                        setText(textView6,RouterStatus);
                        releaseMultiLock();
                        SendString2 = GatewayAddress;
                        new getXML().execute(GatewayAddress);
                    }
                } catch (Exception e) {
                    Log.i("Exception", e.toString());
                    e.printStackTrace();

                    TimeOut = true;
                    RouterStatus = RouterStatus + "\nNo Response From Router";
                    setText(textView6,RouterStatus);
                    releaseMultiLock();
                    GetGateway = 0;
                }
            }
        };

		udpSendThread.start();
	}

	public void releaseMultiLock(){
		try{
			if (multicastLock!=null){ 
				multicastLock.release(); 
				multicastLock = null; 
			}
		}catch(Exception e){
			Log.i("Exception", e.toString());
			e.printStackTrace();
		}
	}

	private String addResponseToArray(String XMLResponse){
		ResponseString3 = XMLResponse; 
		lines = XMLResponse.split("\r\n");
		for (int counter = 0; counter < lines.length; counter++){
			if(lines[counter].contains("LOCATION")){
				XMLResponse = lines[counter].replace("LOCATION:", "");
				XMLResponse = XMLResponse.replace(" ", ""); 
				XMLResponse = XMLResponse.replace("\r", "");
				XMLResponse = XMLResponse.replace("\n", ""); 
			}
		}
		int pos = 0;
		for (int counter = 0; counter < XMLResponse.length(); counter++){
			if(XMLResponse.charAt(counter) == ':') {
				pos = counter;
			}
		}
		// Starting past "//" keeps the scheme's slashes from being taken as the path start when
		// the host has no port.
		for (int counter = Math.max(pos, XMLResponse.indexOf("//") + 2); counter < XMLResponse.length(); counter++){
			if(XMLResponse.charAt(counter) == '/') {
				pos = counter;
				break;
			}
		}

		IPAddress = XMLResponse.substring(0, pos);
		return XMLResponse;
	}

	/**
	 * Can be called from any thread because the update is posted to the UI thread; the value is
	 * captured at call time.
	 */
	private void setText(final TextView text,final String value){
		runOnUiThread(new Runnable() {
			public void run() {
				if(TimeOut == true)
					progressBar.setVisibility(View.INVISIBLE);
				text.setText(value);
			}
		});
	}

	/**
	 * Filled by startParse and read in pairs by sendOpenPort: each even index a service type, the
	 * next odd index its control URL.
	 */
	ArrayList<String> ResultsArray = new ArrayList<String>();
	/**
	 * One intent reused by every sendEmail call; its extras are overwritten each time.
	 */
	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
	/**
	 * Sets the global flag true only if some network of type WIFI reports itself connected.
	 */
	public void haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
		}

		Globals.haveWIFIConnection = (haveConnectedWifi);
	}

	public void showUIAlert(String title, String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Returns null if creation fails; callers then throw inside their own try, and the call is
	 * reported as "EXCEPT".
	 */
	public HttpClient _getNewHttpClient()
	{      
		DefaultHttpClient client = null;
		try
		{ 
			client = new DefaultHttpClient();        
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Globals.CO_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Globals.SO_TIMEOUT);
		}
		catch (Exception e) 
		{
			System.out.println("e="+e);
			e.printStackTrace();
			client = null;
		}
		return client;
	}

	/**
	 * Blocking GET that returns {tag, text}: "JSON" with the body when there is an entity, "null"
	 * with "" when there is none, or "EXCEPT" with the exception message. The tag does not
	 * describe the body's format; the router sends XML.
	 */
	public String[] getData(String URL){

		// Lifts StrictMode limits for the calling thread so the request is not rejected on it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		String result;
		String result2;
		HttpClient _httpClient = null;
		try{
			HttpGet request = new HttpGet(URL);

			_httpClient=_getNewHttpClient();

			HttpResponse response = _httpClient.execute(request);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null){	
				result = "JSON";
				result2 = EntityUtils.toString(resEntity);
			}
			else{
				result = "null";
				result2 = "";
			}
		} 
		catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
				}
			});
			result = "EXCEPT";
			result2 = e.getMessage();
		} finally {
			// Shutting down the connection manager frees the client's connections whatever the
			// outcome.
			if (_httpClient != null) _httpClient.getConnectionManager().shutdown();
		}

		String[] output = {result,result2};

		return output;
	}   

	/**
	 * Fetches the device description off the UI thread; onPostExecute runs on the UI thread and
	 * passes a body to parseXML while ParseStage is 1.
	 */
	public class getXML extends AsyncTask<String, Integer, String[]> {
		@Override
		protected String[] doInBackground(String... arg0) {
			return postToCloud(arg0[0]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(!result[0].equals("null"))
			{
				String output = result[0];
				if(output.equals("JSON"))
				{	    	  
					ResponseString = result[1];
					parseXML(ResponseString);
				}							
				else if(output.equals("EXCEPT"))
				{
					// Only the error path hides the progress bar here, because a successful fetch
					// goes on to the port request.
					progressBar.setVisibility(View.INVISIBLE);
					showUIAlert(getString(R.string.ServerError),result[1]);
				}
			}
		}

		private String[] postToCloud(String URL) {
			String[] result = getData(URL);
			return result;
		}
	}  

	/**
	 * Sends the AddPortMapping request built by postData; the reply goes to parseXML at stage 2.
	 */
	public class openPort extends AsyncTask<String, Integer, String[]> {
		@Override
		protected String[] doInBackground(String... arg0) {
			return openRouterPort(arg0[0]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			progressBar.setVisibility(View.INVISIBLE);
			if(!result[0].equals("null"))
			{
				String output = result[0];
				if(output.equals("JSON"))
				{
					ResponseString = result[1];
					parseXML(ResponseString);
				}							
				else if(output.equals("EXCEPT"))
				{
					showUIAlert(getString(R.string.ServerError),result[1]);
				}
			}
		}

		private String[] openRouterPort(String URL) {
			String[] result = postData(URL);
			return result;
		}
	} 

	/**
	 * Builds and posts the SOAP AddPortMapping body for a permanent (lease 0), enabled TCP
	 * mapping. The field values are HTML-escaped so characters such as '<' or '&' cannot break the
	 * XML. Scheme must already be set by sendOpenPort, and the result follows the same three-tag
	 * convention as getData.
	 */
	public String[] postData(String URL){

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		String result;
		String result2;
		HttpClient _httpClient = null;

		try{
			String Name,Host,PortInt,PortExt,CreateXML;

			Name = TextUtils.htmlEncode(editText1.getText().toString());
			Host = TextUtils.htmlEncode(editText2.getText().toString());
			PortInt = TextUtils.htmlEncode(editText3.getText().toString());
			PortExt = TextUtils.htmlEncode(editText4.getText().toString());

			// Scheme already carries its double quotes, so it forms a valid attribute value here
			// and the quoted SoapAction header below.
			CreateXML = "<u:AddPortMapping xmlns:u="+Scheme+">\n";
			String PortRequest = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n"
					+ "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "
					+ "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
					+ "<s:Body>\n"
					+ CreateXML
					+ "<NewRemoteHost></NewRemoteHost>\n"
					+ "<NewExternalPort>"+PortExt+"</NewExternalPort>\n"
					+ "<NewProtocol>TCP</NewProtocol>\n"
					+ "<NewInternalPort>"+PortInt+"</NewInternalPort>\n"
					+ "<NewInternalClient>"+Host+"</NewInternalClient>\n"
					+ "<NewEnabled>1</NewEnabled>\n"
					+ "<NewPortMappingDescription>"+Name+"</NewPortMappingDescription>\n"
					+ "<NewLeaseDuration>0</NewLeaseDuration>\n"
					+ "</u:AddPortMapping>\n"
					+ "</s:Body>\n"
					+ "</s:Envelope>\n";

			SendString3 = PortRequest;

			HttpPost request = new HttpPost(URL);
			request.setHeader("SoapAction", Scheme);
			request.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
			StringEntity se = new StringEntity(PortRequest,"UTF-8"); 
			request.setEntity(se); 

			_httpClient=_getNewHttpClient();

			HttpResponse response = _httpClient.execute(request);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null){	
				result = "JSON";
				result2 = EntityUtils.toString(resEntity);
			}
			else{
				result = "null";
				result2 = "";
			}
		} 
		catch (Exception e) {
			result = "EXCEPT";
			result2 = e.getMessage();
		} finally {
			if (_httpClient != null) _httpClient.getConnectionManager().shutdown();
		}

		String[] output = {result,result2};

		return output;
	} 

	/**
	 * Steps the ParseStage state machine once per HTTP reply. At stage 2 the reply is matched by
	 * plain substring, tested in order, so those digits anywhere in the text select that branch.
	 */
	public void parseXML(String response)
	{
		if(ParseStage == 1){
			ParseStage = 2;
			ResponseString1 = response;
			startParse(response);
		}
		else if(ParseStage == 2){ 
			ParseStage = 3;

			if (response.contains("718")) {
				RouterStatus = RouterStatus + "\nPort Already Open";
			} 
			else if (response.contains("911")) {
				RouterStatus = RouterStatus + "\nIP Address Range Error";
			} 
			else if (response.contains("AddPortMappingResponse")) {
				RouterStatus = RouterStatus + "\nPort Opened Successfully";
			} 
			else if (response.contains("501")) {
				// On a 501 the next service pair is tried only if ResultsArray holds it. Example:
				// size 4 and ControlString 1 moves to 3, posting to IPAddress + entry 3 with entry
				// 2 as scheme; a later 501 needs size at least 6. ParseStage returns to 2 so
				// sendOpenPort sends and the next reply is parsed.
				if(ResultsArray.size() >= 4 && ControlString == 1){
					ControlString = 3;
					ParseStage = 2;
					RouterStatus = RouterStatus + "\nTrying Another Command";
					setText(textView6,RouterStatus);
					sendOpenPort();
				}
				else if(ResultsArray.size() >= 6 && ControlString == 3){
					ControlString = 5;
					ParseStage = 2;
					RouterStatus = RouterStatus + "\nTrying Another Command";
					setText(textView6,RouterStatus);
					sendOpenPort();
				}
				else if(ResultsArray.size() >= 8 && ControlString == 5){
					ControlString = 7;
					ParseStage = 2;
					RouterStatus = RouterStatus + "\nTrying Another Command";
					setText(textView6,RouterStatus);
					sendOpenPort();
				}
				else if(ResultsArray.size() >= 10 && ControlString == 7){
					ControlString = 9;
					ParseStage = 2;
					RouterStatus = RouterStatus + "\nTrying Another Command";
					setText(textView6,RouterStatus);
					sendOpenPort();
				}
				else{
					RouterStatus = RouterStatus + "\nFailed To Open Port";
					setText(textView6,RouterStatus);
				}
			} 
			else {
				RouterStatus = RouterStatus + "\nUnknown Error";
			}
			
			// Kept for the email report, as is each request and reply.
			ResponseString2 = response;
			setText(textView6,RouterStatus);
		}
		else if(ParseStage == 3){
			ParseStage = 4;
		}
	}
	
	/**
	 * Walks the description with a pull parser, keeping the latest text node and, at each
	 * controlURL or serviceType end tag, appending it to ResultsArray with whitespace removed. The
	 * first entry kept must contain "PConnection"; later entries are kept only if entry 0 does.
	 * When the list is empty, get(0) throws and the inner catch skips that entry.
	 */
	public void startParse(String response){

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(response));
			int eventType = xpp.getEventType();
			String text = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					System.out.println("End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					System.out.println("Start tag "+xpp.getName());
				} else if (eventType == XmlPullParser.END_TAG) {

					String EndTag = xpp.getName();
					System.out.println("End tag "+EndTag);

					try{
						if(EndTag.equals("controlURL") || EndTag.equals("serviceType")) {
							text = text.replace(" ", "").trim();
							text = text.replace("\r", "");
							text = text.replace("\n", "");

							if(text.length() > 0 && text.contains("PConnection"))
								ResultsArray.add(text);
							else if(text.length() > 0 && ResultsArray.get(0).contains("PConnection"))
								ResultsArray.add(text);
						}
					} catch (Exception e) {
						System.out.println("e="+e);
						e.printStackTrace();
					}

				} else if (eventType == XmlPullParser.TEXT) {
					text = xpp.getText();
					System.out.println("Text "+text);
				}
				eventType = xpp.next();              
			}

			// Reached once the whole document is read, so the collected entries are complete
			// before the first port request.
			if(eventType == XmlPullParser.END_DOCUMENT)
				sendOpenPort();
		
		} catch (Exception e) {
			Log.i("Exception", e.toString());
			e.printStackTrace();
			progressBar.setVisibility(View.INVISIBLE);
			RouterStatus = RouterStatus + "\nFailed To Open Port";
			setText(textView6,RouterStatus);
		}
	}

	public void sendOpenPort(){
		ControlText = ResultsArray.get(ControlString);
		if(ParseStage == 2 && ControlText != ""){
			RouterStatus = RouterStatus + "\nSending Request To Open Port";
			setText(textView6,RouterStatus);
			Scheme = "\""+ResultsArray.get(ControlString-1)+"#AddPortMapping\"";
			new openPort().execute(IPAddress+ControlText);
		}
	}

	public void setButtonClicks(){
		btnBack.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View view) {
				endActivity();
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View view) {
				sendEmail();
			}
		});
	}

	/**
	 * Builds a plain-text report of each message in the exchange, from the SSDP search to the port
	 * reply, and hands it to an email app with no recipient filled in. Steps never reached show as
	 * "null".
	 */
	public void sendEmail(){
		ControlArray = "";
		for(int i = 0; i < ResultsArray.size(); i++){
			ControlArray = ControlArray + ResultsArray.get(i) + "\n"; 
		}

		String Email = "";
		String Subject = "uPNP XML Files";
		String Body = "Search:\n\n"+SendString1
				+ "Notify:\n\n"+ResponseString3
				+ "Request Config:\n\n"+SendString2
				+ "\n\nConfig:\n\n"+ResponseString1
				+ "\n\nControl Command:\n\n"+ControlArray
				+ "\n\nOpen Port:\n\n"+SendString3
				+ "\nResponse:\n\n"+ResponseString2
				+ "\n\n";

		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{Email});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);

		startActivity(emailIntent);
	}

	/**
	 * Only the address and both ports are stored; the description field is not saved.
	 */
	public void saveSettings(){
		Globals.INTERNALIPADDRESS=editText2.getText().toString();
		Globals.INTERNALPORT=editText3.getText().toString();
		Globals.HOSTPORT=editText4.getText().toString();		
		Globals.siteDict.writeSite(Globals.SITE);
		Globals.siteDict.updateSite(Globals.SITE);
	}

	/**
	 * One shared filter drops any character outside '!'..'}', so typing "a b" yields "ab".
	 */
	private void setTextViewFilters() {

		InputFilter filter = new InputFilter() {
			// Drops disallowed characters; returns null when the input is kept unchanged
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				boolean keepOriginal = true;
				StringBuilder sb = new StringBuilder(end - start);
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (isCharAllowed(c))
						sb.append(c);
					else
						keepOriginal = false;
				}
				if (keepOriginal)
					return null;
				else {
					// Copies the source's spans onto the filtered text so their styling is kept.
					if (source instanceof Spanned) {
						SpannableString sp = new SpannableString(sb);
						TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
						return sp;
					} else {
						return sb;
					}
				}

			}

			private boolean isCharAllowed(char c) {
				// printable ASCII from '!' to '}'
				return (c >= '!' && c <= '}' );
			}
		};

		editText1.setFilters(new InputFilter[] { filter });
		editText2.setFilters(new InputFilter[] { filter });	
		editText3.setFilters(new InputFilter[] { filter });	
		editText4.setFilters(new InputFilter[] { filter });	
	}

	String tag = "";

	/**
	 * Each lifecycle step is logged and forwarded to AppDelegate; onResume ignores its result.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Log.w(tag, "onResume() event");
		if(AppDelegate.onAppResume(this))
		{
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		Log.w(tag, "onStart() event");
		AppDelegate.onAppStart(this);
	}

	@Override
	public void onRestart(){
		super.onRestart();
		Log.w(tag, "onRestart() event");
		AppDelegate.onAppRestart(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		Log.w(tag, "onPause() event");
		AppDelegate.onAppPause(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		Log.w(tag, "onStop() event");
		AppDelegate.onAppStop(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.w(tag, "onDestroy() event");
		AppDelegate.onAppDestroy(this);
	}

	@Override
	public void onBackPressed(){
		endActivity();
	}

	/**
	 * Saves the fields, then resets the stages so late replies are ignored and the receive loop
	 * stops after its current receive, and frees the multicast lock.
	 */
	public void endActivity(){
		saveSettings();
		ParseStage = 0;
		GetGateway = 0;
		releaseMultiLock();

		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
