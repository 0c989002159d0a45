/*
 * Shows a PDF guide inside a WebView by wrapping the guide's web address in an iframe that points
 * at the Google Docs viewer. onCreate picks the guide file from Globals.SelectedScreen and the
 * language from Globals.CurrentLanguage before inflating the layout. It then wires the back button
 * and, when Globals.WebViewStarted is 0, loads the viewer. Lifecycle callbacks only log and
 * forward to AppDelegate. Leaving through the back button or the system back key resets
 * WebViewStarted and plays the reverse slide animation in finish.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

public class PDFViewerActivity extends Activity
{
	@SuppressWarnings("deprecation")
	@Override
	
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    

		// Slide-in animation for entry; finish plays the mirrored pair on exit.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);	
	       
		Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
        // Can run before the layout exists because it only fills Language, WebInstructions and
        // InstructionType, which startPDFViewer reads later.
        setValdatiaWebsiteInstructions();
		
		 // Must come before setContentView, since requesting a window feature after content is set
		 // throws an AndroidRuntimeException.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
	        	
        setContentView(R.layout.pdfviewer);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
    	
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);
    	    	
		btnAdd = (Button)findViewById(R.id.btnAdd);
    	btnAdd.setVisibility(View.INVISIBLE);
    	
    	ivConnect = (ImageView)findViewById(R.id.ivConnect);
    	ivConnect.setVisibility(View.INVISIBLE);
    	
    	btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Login));
				
	    setButtonClicks();
	    
        // webView is looked up only in this branch, so startPDFViewer depends on this branch
        // having assigned it.
        if (Globals.WebViewStarted == 0)
	    {
	    	webView = (WebView) findViewById(R.id.webView);
	    	startPDFViewer();
	    }
    
    }
	
	String tag = "";

	@Override
	public void onResume()
	{	
		super.onResume();
		Log.w(tag, "onResume() event");
		if (!AppDelegate.onAppResume(this)) {
        }
	}
	
	@Override
	public void onStart()
	{	
		super.onStart();
		Log.w(tag, "onStart() event");
		
		AppDelegate.onAppStart(this);
		
	}
	
	@Override
    public void onRestart() 
	{
        super.onRestart();
        Log.w(tag, "onRestart() event");
        
		AppDelegate.onAppRestart(this);
		
    }
	
	
	
	@Override
	public void onPause()
	{	
		super.onPause();
		Log.w(tag, "onPause() event");
		
		AppDelegate.onAppPause(this);
		
	}
	
	@Override
	public void onStop()
	{	
		super.onStop();
		Log.w(tag, "onStop() event");
		
		AppDelegate.onAppStop(this);
		
	}
	
	@Override
	public void onDestroy()
	{	
		super.onDestroy();
		Log.w(tag, "onDestroy() event");
		
		AppDelegate.onAppDestroy(this);
		
	}
	
	TextView tvTitle;
    Button btnAdd;
    Button btnBack;
    ImageView ivConnect;
    
    public  String Language;
    public  String WebInstructions;
	public  String InstructionType;
	
    private WebView webView;
	
    public void setValdatiaWebsiteInstructions()
	{
		
		setLanguage();
		
		// Example: screen 100 with language "de" selects the German app guide. Any other screen
		// value leaves WebInstructions as it was (null on a fresh activity), and the next line
		// appends it as it stands.
		if (Globals.SelectedScreen == 100)
		{
			WebInstructions = "INS584_AppGuide_" + Language + ".pdf";
		}
		else if (Globals.SelectedScreen == 101)
		{
			WebInstructions = "INS654_PushGuide_" + Language + ".pdf";
		}
		
		InstructionType = "http://www.vendor.example/Apps/" + WebInstructions;

	}
		
	public void setLanguage()
	{
		// Matching is exact and case sensitive, so "de" is kept while "DE" or "it" falls back to
		// "en". CurrentLanguage must not be null, since equals is called on it.
		if (Globals.CurrentLanguage.equals("sv") || Globals.CurrentLanguage.equals("es") || Globals.CurrentLanguage.equals("nb") || Globals.CurrentLanguage.equals("da") || Globals.CurrentLanguage.equals("fi") 
				|| Globals.CurrentLanguage.equals("bg") || Globals.CurrentLanguage.equals("fr") || Globals.CurrentLanguage.equals("nl") || Globals.CurrentLanguage.equals("sk") 
				|| Globals.CurrentLanguage.equals("hu") || Globals.CurrentLanguage.equals("de") || Globals.CurrentLanguage.equals("tr")
				)
		{	
			Language = Globals.CurrentLanguage;
		}
		else
		{
			Language = "en";
		}
		
		
	}
	
	public void setButtonClicks()
	{
		btnBack.setOnClickListener(new View.OnClickListener() 
	      {
	          	@Override
				public void onClick(View v) 
				{
	          		endActivity();
				}
				
		  });
		
		btnAdd.setOnClickListener(new View.OnClickListener() 
	      {
	          	@Override
				public void onClick(View v) 
				{
					
				}
				
		  });
	}
	
    public void startPDFViewer()
    {
        try
        {
     	           
            // A plain WebViewClient keeps page navigation inside this WebView instead of handing
            // links to an external browser.
            webView.setWebViewClient(new WebViewClient());
        	           
        	webView.setVerticalScrollBarEnabled(false);
	        webView.getSettings().setJavaScriptEnabled(false);
		            	
	     	webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	     	
	     	// The guide is not fetched directly. The viewer service receives the full guide
	     	// address as its url parameter and renders the PDF in an iframe that fills the
	     	// WebView.
	     	String doc = "<iframe src='http://docs.google.com/gview?url=" + InstructionType + "&embedded=true' width='100%' height='100%' style='border: none;'></iframe>";
	     		     	
	     	
	     	// Enable JavaScript
	     	webView.getSettings().setJavaScriptEnabled(true);
	     	
	     	// Enable File access
	     	webView.getSettings().setAllowFileAccess(true);
	     	
        	   // Any exception raised while configuring or loading the view is caught below and
        	   // discarded, leaving the page blank.
        	   webView.loadData(doc, "text/html", "UTF-8");
        	   
        	   Globals.WebViewStarted = 0;
		              
        } 
        catch (Exception e){}
    }
    
    @Override
	public void onBackPressed()
	{	
		endActivity();
	}
	
	public void endActivity()
	{
	    // Reset to 0 so that the check in onCreate loads the viewer the next time this screen is
	    // created.
	    Globals.WebViewStarted = 0;
		finish();
		
	}
    
	@Override
	public void finish()
	{	
		super.finish();
		
		// Called after super.finish so the exit uses the reverse of the entry slide.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
}
