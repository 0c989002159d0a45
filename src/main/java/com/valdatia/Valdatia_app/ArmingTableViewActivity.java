package com.valdatia.Valdatia_app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_app.widget.SegmentedButton;
import com.valdatia.Valdatia_rkp.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class ArmingTableViewActivity extends Activity implements PanelInterface {
	
	//Set all the screen variables
	ListView listView;
	Button btnAdd;
	Button btnBack;
	TextView tvTitle;
	ImageButton logoButton;
	ImageView ivConnect;
	ArrayList<String> list;
	AudioManager audioManager;
	
	//Set the connection object
	Connections panelConnections = Connections.getInstance();
	
	//Set the dialog
	int SiteSelected;
	String UITitle;
	String UIMessage;
	int FeedbackTime;
	String tag = "";
	
	//Set arm or disarm command
	byte Command;
	byte[] text;
	boolean ReadyToArm;
	
	//Create the timer
	private Timer myTimer;
	
	//Connect - runs on background process
	private Handler runhandlerConnectionChanged = new Handler(); 
	private  Runnable connectionChangedUpdater = new Runnable() {
		public void run(){
			checkConnection();
          	}
	};			
	
	//Something Changed
	private Handler runhandlerSomethingChanged = new Handler(); 
		private  Runnable somethingChangedUpdater = new Runnable()
		{
		public void run()
		{
			//Make sure you are connected and ready
		if (panelConnections.Connected == true && panelConnections.Ready == true) {	
							
			//See if user areas are set up
			if (panelConnections.UserMatched == false && panelConnections.AreaMatched == false && !Globals.APPUNLOCKED) {
				if (Globals.GotUserAreas == true) {
					showUserAlert();
					Globals.GotUserAreas = false;
					Globals.GotPanelType = false;
				}
			}
			else {
				// The first update after onResume builds the rows. Clearing both flags makes this
				// run only once per resume.
				if (Globals.GotPanelType == true && Globals.ArmingScreenStarted == true) {
					//This is the first time in so set the arrays and flags
					setArrays();
					Globals.GotPanelType = false;
					Globals.ArmingScreenStarted = false;
					
					//Update Arrays
					somethingChanged();
				}
				else {
					// A button press forces a full refresh instead of only redrawing the rows.
					if (Globals.ButtonPressed == true) {
						Globals.ButtonPressed = false;
						//Update Arrays
						somethingChanged();
					}
					else {
						try {
							//Check if we are in Entry/Exit/Alarm
							if (Globals.InEntry == false && Globals.InExit == false && Globals.InAlarm == false) {
								//Update Arrays
								updateArrays();
							}
							else {
								//If in exit, set the feedback time to 1 second
								if (Globals.InExit == true) {
									FeedbackTime = 1000;
								}
								
								//If in entry, set the feedback time to half a second
								if (Globals.InEntry == true) {
									FeedbackTime = 500;
								}
								
								//If in alarm, set the feedback time to quarter of a second
								if (Globals.InAlarm == true) {
									FeedbackTime = 250;
								}
								
								//Start Exit Loop
								onExit();
							}
						}
						catch (Exception e) {
							Log.i("Exception", e.toString());
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
};

	//START EXIT MODE

	private Handler runhandlerExit = new Handler(); 
	private boolean ExitPending = false;
	
		private  Runnable ExitUpdater = new Runnable()	{
			public void run() {	
				ExitPending = false;
				try {
					//Update Exit
					if (Globals.InEntry == false && Globals.InExit == false && Globals.InAlarm == false) { 
						if (myTimer != null) {
							myTimer.cancel();
							myTimer = null;
							
						}
					}
					else {
						if (Globals.ExitStart == true) {
							Globals.ExitStart = false;
							playSound();
						}
						else {
							Globals.ExitStart = true;
							playSound();
						}
						updateArrays();
						onExit();
					}
				} catch (Exception e) {
					Log.i("Exception", e.toString());
					e.printStackTrace();	
				}  				
			};	
		};

	//Update Exit Loop
	
	private Runnable Timer_Tick = new Runnable() { 
        public void run (){
        	if (Globals.ExitTimerStarted == true) {
        		updateArrays();
        	}
        	else {
        		myTimer = null;	
        		myTimer.cancel();
        	}
        }
	};

	


    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     
     this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
     
     //Colour the status bar
     Window window = getWindow();
     window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
     window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
     window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));
     
     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
     // requestWindowFeature must come before setContentView, and setFeatureInt after it, for the
     // custom title to apply.
     this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
     setContentView(R.layout.tableview);
     getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlearming);
              
     //Now set the local components
     tvTitle = (TextView) findViewById(R.id.tvTitle);
     tvTitle.setText(Globals.SITENAME);
             
     btnAdd = (Button) findViewById(R.id.btnAdd);
     btnAdd.setVisibility(View.INVISIBLE);
     
     ivConnect = (ImageView) findViewById(R.id.ivConnect);
     ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
     
     btnBack = (Button) findViewById(R.id.btnBack);
     btnBack.setText("< " + getResources().getString(R.string.Back));
     
     logoButton = (ImageButton) findViewById(R.id.logoCell);
     setButtonClicks(); 
     
     SegmentedButton buttons = (SegmentedButton) findViewById(R.id.segmented);
     buttons.clearButtons();
     buttons.addButtons(Globals.DisarmingSegment, Globals.ArmingSegment,Globals.PartArmingSegment,Globals.ResettingSegment);
     //Set the selected segment
     int selectedIndex = Integer.valueOf(Globals.ArmingOption);
     buttons.setPushedButtonIndex(selectedIndex);
     buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton(){
         //Implement interface Method
         public void onClick(int index){
         	// somethingChanged only posts, so the runnable runs after ArmingOption has been
         	// updated.
         	checkConnection();
         	somethingChanged();
         	Globals.ArmingOption = index;
         }
     });
     // Connection state and sounds are only set up when the app resume check passes. audioManager
     // stays null otherwise, and playSound relies on it.
     if (AppDelegate.onAppResume(this)) {
	      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
         Globals.ArmingOption = 0;
         
         panelConnections.owner = this;
            
         //Make sure you are set as the area view
         panelConnections.Screen = panelConnections.AREA;
        
         //Set the adapter
         setAdapter();
            
         
         //Initialize buttonPressed variable as false
         Globals.ButtonPressed = false;
         Globals.ExitStart = false;
         Globals.ExitTimerStarted = false;
         Globals.UseWintexProtocol = 0;
        
         //See if we are already connected plus that the STAYCONNECTED does not prohibit this
         if (Globals.STAYCONNECTED == 0 && panelConnections.Connected == false) {
         	//Only when you are connected to the internet can you connect to the panel!
         	if (Globals.haveInternetConnection) {
   	    		AppDelegate.Connect(this);					
         	}
		}
		else {
				//Update Arrays
				somethingChanged();
		}
     }
    }
 
    /**
     * Each call creates a fresh list holding one placeholder row until setArrays fills it.
     */
    public void setAdapter () {
        //Get the listview
        listView = (ListView) findViewById(R.id.listView);
        
        //Tell it what to display
        setRows();
        
        //Set the adapter
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.emptytableview, list) {
            public View getView(final int position, View convertView, ViewGroup parent) {
            	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	View rowView;

            	// Rows holding the "XXX" marker are areas this user may not use. They are drawn as
            	// empty rows with no button.
            	if (list.get(position).contentEquals("XXX")) {
    			    //This area not allowed so show empty row
            		rowView = inflater.inflate(R.layout.emptytableview, parent, false);
            	}
            	else {
	                rowView = inflater.inflate(R.layout.armingtableview, parent, false);
	                TextView textView = (TextView) rowView.findViewById(R.id.label);
	                
	                ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.logoCell);
	                
	                //Set the id of the button as the position....this can be retrieved from the button later and will tell you which area here it is!
	                imageButton.setTag(position);
	                
	                textView.setText (list.get(position));
	                textView.setTextColor(Color.BLACK);
	                
	                imageButton.setBackgroundColor(Color.TRANSPARENT);
	                
	
	                //Do this depending what panel is connected
	                if (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt || Integer.valueOf(Globals.PANELRANGE) == Globals.prPremInt) {
	                	//Using 1 byte
		                int mask = checkPosition(position);
		                int entrymask = mask;
		                int areamask = mask;
		                int lengthBuffer = 1;
		                
		                //Now call function to set entry and exit booleans
		                setEntryExit(entrymask,1);
		                
		                //Enable/Disable buttons
		                if (Globals.InEntry == false && Globals.InExit == false && Globals.InAlarm == false) {
			                //Set the image according to whether we are armed or disarmed
			                //Check mask value to see if area is armed/or Part Armed or True Disarmed
			                if ((((panelConnections.BUFFER[9] + (0*lengthBuffer)) & areamask )) != 0) {
			                	//This area is SET
			                	imageButton.setBackgroundResource(R.drawable.armon);
			                }
			                else {
			                	if (((((panelConnections.BUFFER[1] + (0*lengthBuffer)) & areamask )) != 0)) {
				                	//This area is SET Part Set
				                	imageButton.setBackgroundResource(R.drawable.partarmon);
			                	}
			                	else {
			                		//This area is DISARMED
			                		imageButton.setBackgroundResource(R.drawable.disarmon);
			                	}
			                }
		                }
		                else {
		                	//Need to show that we are in either EXIT, ENTRY or ALARM
		                	if (Globals.ExitStart == true) {
		                		imageButton.setBackgroundResource(R.drawable.disarmon);
		                	}
		                	else {
		                		if (((((panelConnections.BUFFER[1] + (0*lengthBuffer)) & areamask )) != 0)) {
				                	//This area is Part Set
				                	imageButton.setBackgroundResource(R.drawable.partarmon);
			                	}
			                	else {
			                		imageButton.setBackgroundResource(R.drawable.armon);
			                	}
		                	}
		                }
		                
	    	        }
	                else {
	
		            	//Using 2 bytes //Check how many bytes we are using. On an Elite 640 with version 3.00 or greater the byte length comes from Globals.ByteLength
		                //Calculate which area we want
		                int length = 2;
		                // Any exception here, such as an index past the end of BUFFER, leaves the
		                // row with its default image.
		                try {
				            int start = 0;
				            int augment = 0;
				            // On an E640 from version 300, areas are spread over ByteLength-1
				            // bytes and augment picks the byte within each block. Example: length
				            // 2 and position 10 give augment 1 and start 4, so armed is read from
				            // BUFFER[13] and part armed from BUFFER[15]. Other panels only cover
				            // positions 0..15.
				            if (Globals.ConnectedPanelType == Globals.ptE640 && Globals.PANELVERSION >= 300) {
				                length = Globals.ByteLength -1;
				                if (position >= 0 && position <= 7) {
				                	start = checkPosition(position);
				                }
				                else {
				                	if (position >= 8 && position <= 15) {
				                		augment=1;
				                    	start = checkPosition(position-8);
				                    }
				                    else {
				                    	if (position >= 16 && position <= 23) {
				                    		augment=2;
					                    	start = checkPosition(position-16);
				                        }
				                        else {
				                        	if (position >= 24 && position <= 31) {
				                        		augment=3;
					                        	start = checkPosition(position-24);
				                            }
				                            else {
				                            	if (position >= 32 && position <= 39) {
				                            		augment=4;
					                            	start = checkPosition(position-32);
				                                }
				                                else {
				                                	if (position >= 40 && position <= 47) {
				                                		augment=5;
						                            	start = checkPosition(position-40);
				                                    }
				                                    else {
				                                    	if (position >= 48 && position <= 55) {
				                                    		augment=6;
							                            	start = checkPosition(position-48);
				                                        }
				                                        else {
				                                        	if (position >= 56 && position <= 63) {
				                                        		augment=7;
								                            	start = checkPosition(position-56);
				                                            }
				                                        }
				                                    }
				                                }
				                            }
				                        }
				                    }
				                }
		                    }
		                    else {
		                      if (position >= 0 && position <= 7) {
		                        start = checkPosition(position);
		                      }
		                      else {
		                          if (position >= 8 && position <= 15) {
		                              augment=1;
		                              start = checkPosition(position - 8);
		                          }
		                      }
				            }
		            
		                    setEntryExit(start,length);
		            
				            //Enable/Disable buttons
		                    if (Globals.InEntry == false && Globals.InExit == false && Globals.InAlarm == false) {
		                        //Set the image according to whether we are armed or disarmed
		                        //Check mask value to see if area is armed/or Part Armed or True Disarmed
		                        if ((((panelConnections.BUFFER[(length*6) + augment] & (char)start )) != 0)) {
		                        	//This area is SET
		                        	imageButton.setBackgroundResource(R.drawable.armon);
		                        }
		                        else {
		                        	if ((((panelConnections.BUFFER[(length*7) + augment] & (char)start )) != 0)) {
		                        		//This area is SET Part Set
		                        		imageButton.setBackgroundResource(R.drawable.partarmon);
		                        	}
		                        	else {
		                        		//This area is DISARMED
		                        		imageButton.setBackgroundResource(R.drawable.disarmon);
		                        	}
		                        }
		                    }
				            else {
	            				//Need to show that we are in either EXIT, ENTRY or ALARM
	            				if (Globals.ExitStart == true) {
	            					imageButton.setBackgroundResource(R.drawable.disarmon);
	            				}
	            				else {
	            					if ((((panelConnections.BUFFER[(length*7) + augment] & (char)start )) != 0)) {
	            						//This area is SET Part Set
	            						imageButton.setBackgroundResource(R.drawable.partarmon);
	            					}
	            					else {
	            						imageButton.setBackgroundResource(R.drawable.armon);
	            					}
	            				}
				            }
		                }
		                catch(Exception e) {
		                	
		                }
	                }
            	}
            	
                rowView.setTag(position);
                rowView.setOnClickListener(new OnClickListener() {
            		public void onClick(View v) {
                  //nothing here
                  }
            	});
                
                rowView.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	int position = Integer.valueOf(v.getTag().toString());
                        //Edit the area
                    	showUIAlert(position);
                    	
                        return true;
                    }});
                
                return rowView;
           }
       });
               
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0x000000);
    }
    
    public void setRows() {
    	//This section creates the correct number of rows and leaves them empty
    	
        this.list = new ArrayList<String>();
        list.add(0,"XXX");
        
    }
    
    public void updateArrays() {
        try {
            // Exceptions are ignored, so calling this before the adapter exists does nothing.
            ArrayAdapter<?> adaptor = ((ArrayAdapter<?>)listView.getAdapter());
            adaptor.notifyDataSetChanged();
        }
        catch (Exception e) {
        }
    }
    
	public void armingButton(View v) {
		//Button pressed
		Globals.ButtonPressed = true;
		
		//Change colour to white
		final RelativeLayout vwParentRow = (RelativeLayout)v.getParent();
		
		//Set the button object
		ImageButton btnChild = (ImageButton)vwParentRow.getChildAt(1);
			
		// The white image shows the press at once. ButtonPressed makes the next update redraw the
		// real state.
		btnChild.setBackgroundResource(R.drawable.powerwhite);
		
		//Get the id of the button you just pressed
		int btn = Integer.valueOf(btnChild.getTag().toString());
		
		//Now set call a function to set the appropriate mask
		buttonPressed(btn);
     }

	public void setArrays() {		
        // This drops the single placeholder row added by setRows. It depends on setRows having
        // just run, which onResume ensures by calling setAdapter before setting
        // ArmingScreenStarted.
        list.remove(0);
        updateAreaText();
    	//Now start the loop to create each of the arrays
    	//Processing 8 areas per byte!
        
    	int mask = 1;
    	int areamask = 16;
    	for (int x=0;x<Globals.NumberOfAreas;x++)	{
    		//Shift the bit you are looking at each time..and flick back to the first bit at the start of each byte
    		int y = x;
			// The mask restarts at bit 0 at each multiple of 8, so each area is tested against its
			// own bit within its own SmartkeyAreas byte.
			if (y==8 || y==16 || y==24 || y==32 || y==40 || y==48 || y==56) {
				mask = 1;
				areamask = 16;
			}
    		
			try {
		    	//Check which bit to look at
				 if (y >= 0 && y <= 7) {
					if ((char)mask == (Globals.SmartkeyAreasB1 & (char)mask)) {
						list.add(Globals.AREATEXTARRAY.getString(x));
					}
					else {
						list.add("XXX");
					}
				 }
				 else {
					 if (y >= 8 && y <= 15) {
						if ((char)mask == (Globals.SmartkeyAreasB2 & (char)mask)) {
							list.add(Globals.AREATEXTARRAY.getString(x));
						}
						else {
							list.add("XXX");
						}
					 }
				 	else {
				 		// Bytes 3 to 8 are only consulted on an E640 from version 300. On other
				 		// panels, areas beyond 16 get no row at all.
				 		if (Globals.ConnectedPanelType == Globals.ptE640 && Globals.PANELVERSION >= 300) {
				 			if (y >= 16 && y <= 23) {
				 				if ((char)mask == (Globals.SmartkeyAreasB3 & (char)mask)) {
				 					list.add(Globals.AREATEXTARRAY.getString(x));
				 				}
				 				else {
				 					list.add("XXX");
				 				}
				 			}
				 			else {
				 				if (y >= 24 && y <= 31) {
				 					if ((char)mask == (Globals.SmartkeyAreasB4 & (char)mask)) {
				 						list.add(Globals.AREATEXTARRAY.getString(x));
				 					}
				 					else {
				 						list.add("XXX");
				 					}
				 				}
				 				else {
				 					if (y >= 32 && y <= 39) {
				 						if ((char)mask == (Globals.SmartkeyAreasB5 & (char)mask)) {
				 							list.add(Globals.AREATEXTARRAY.getString(x));
				 						}
				 						else {
				 							list.add("XXX");
				 						}
				 					}
				 					else {
				 						if (y >= 40 && y <= 47) {
				 							if ((char)mask == (Globals.SmartkeyAreasB6 & (char)mask)) {
				 								list.add(Globals.AREATEXTARRAY.getString(x));
				 							}
				 							else {
				 								list.add("XXX");
				 							}
				 						}
				 						else {
				 							if (y >= 48 && y <= 55) {
				 								if ((char)mask == (Globals.SmartkeyAreasB7 & (char)mask)) {
				 									list.add(Globals.AREATEXTARRAY.getString(x));
				 								}
				 								else {
				 									list.add("XXX");
				 								}
				 							}
				 							else {
				 								if (y >= 56 && y <= 63) {
				 									if ((char)mask == (Globals.SmartkeyAreasB8 & (char)mask)) {
				 										list.add(Globals.AREATEXTARRAY.getString(x));
				 									}
				 									else {
				 										list.add("XXX");
				 									}
				 								}
				 							}
				 						}
				 					}
				 				}
				 			}
				 		}
				 	}
		    	 }
				
				mask =  mask *2;
				areamask = areamask *2;
			}
			catch (Exception e) {
				Log.i("Exception", e.toString());
				e.printStackTrace();
			}
    	}
    	updateArrays();
    }
         
    public void setEntryExit(int mask, int lengthBuffer) {		
		//Premier panels have a 1 Byte data structure and this is different so need different code to extract the information
		if (Globals.ConnectedPanelRange == Globals.prPremierInt || Globals.ConnectedPanelRange == Globals.prPremInt) {
			// On 1-byte panels BUFFER[0] carries entry bits in the low nibble and exit bits in the
			// high nibble, so a mask of 16..128 can only report exit and 1..8 only entry. InAlarm
			// is not changed on this path.
			if ((0x0f & panelConnections.BUFFER[0] & (char)mask)  != 0) {
				Globals.InEntry = true;
			}
			else {
				Globals.InEntry = false;
			}
			
			if ((0xf0 & panelConnections.BUFFER[0] & (char)mask)  != 0) {
				Globals.InExit = true;
			}
			else {
				Globals.InExit = false;
			}
		}
		else {
	    	// The flags are cleared first because the loop below only ever sets them.
	    	Globals.InEntry = false;
	    	Globals.InExit = false;
			Globals.InAlarm = false;
			for (int i=0;i<lengthBuffer;i++) {
	    		//Look to see if we are in Entry, Exit or Alarm Mode
	    		if ((panelConnections.BUFFER[(lengthBuffer*1) + i] & (char)mask) != 0) {
	    			//We are in Entry Mode
	    			Globals.InEntry = true;
	    		}
	    		
	    		if ((panelConnections.BUFFER[(lengthBuffer*3) + i] & (char)mask) != 0) {
	    			//We are in Exit Mode
	    			Globals.InExit = true;
	    		}
				
	    		if ((panelConnections.BUFFER[(lengthBuffer*12) + i] & (char)mask) != 0) {
	    			//We are in Alarm Mode
	    			Globals.InAlarm = true;
	    		}
			}
		}
    }
    
	/**
	 * Maps a bit position within a byte to its mask (1 << x) for 0..7, and returns 0 for anything
	 * else. Example: 5 gives 32.
	 */
	public int checkPosition(int x) {
        int mask;
		//Check which button we have pressed and set bitVal accordingly
        if (x == 0) { 
        	mask = 1;
        }
        else {
        	if (x==1) {
        		mask = 2;
        	}
	        else {
	        	if (x==2) {
	        		mask = 4;
	        	}
		        else {
		        	if (x==3) {
		        		mask = 8;
		        	}
			        else {
			        	if (x==4) {
			        		mask = 16;
			        	}
				        else {
				        	if (x==5) {
				        		mask = 32;
				        	}
					        else {
					        	if (x==6) {
					        		mask = 64;
					        	}
						        else {
						        	if (x==7) {
						        		mask = 128;
						        	}
							        else {
							        	mask = 0;
							        }
						        }
					        }
				        }
			        }
		        }
	        }
        }	    			
		return mask;
	}
	
	    	
	/**
	 * Trims or pads the area names to NumberOfAreas and saves the site only when the count
	 * changed. Padding names are one-based: with 4 names and 6 areas, "Area 5" and "Area 6" are
	 * added.
	 */
	public void updateAreaText() {
		//Update Area Text
		long len = Globals.AREATEXTARRAY.length();
		
		//See if there is a change in the number of areas
		if (len == Globals.NumberOfAreas) {
			//Just exit as no change is needed
			Log.i("Area Array No Change", "");
		}
		else {
			if (len > Globals.NumberOfAreas) {
				// A new array is built from the first NumberOfAreas entries because the names
				// beyond that count are dropped.
				JSONArray JArray = Globals.AREATEXTARRAY;
				Globals.AREATEXTARRAY = new JSONArray();
				//Keep only the first NumberOfAreas entries
				for (int y=0;y<Globals.NumberOfAreas;y++) {
						//Put
						try {
							Globals.AREATEXTARRAY.put(y,JArray.get(y));
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				Log.i("Area Array Decreased", "");
			}
			else {
				if (len < Globals.NumberOfAreas) {
					//Add to the existing array
					for (long x=len;x < Globals.NumberOfAreas;x++) {
						Globals.AREATEXTARRAY.put("Area " + (x+1));
					}
					Log.i("Area Array Increased", "");
				}
			}
			
	   		//Write this array AREATEXT to the site file!
	   		Globals.siteDict.writeSite(Globals.SITE);
          
	   		//Now update the site array as well!
	   		Globals.siteDict.updateSite(Globals.SITE);
		}		
	}
	    
	public void buttonPressed(int x) {
        int mask;
        int maskA;
		//Check which button we have pressed and set mask accordingly
        if (x == 0) { 
        	mask = 1;
        }
        else {
        	if (x==1) {
        		mask = 2;
        	}
	        else {
	        	if (x==2) {
	        		mask = 4;
	        	}
		        else {
		        	if (x==3) {
		        		mask = 8;
		        	}
			        else {
			        	if (x==4) {
			        		mask = 16;
			        	}
				        else {
				        	if (x==5) {
				        		mask = 32;
				        	}
					        else {
					        	if (x==6) {
					        		mask = 64;
					        	}
						        else {
						        	if (x==7) {
						        		mask = 128;
						        	}
							        else {
							        	mask = 0;
							        }
						        }
					        }
				        }
			        }
		        }
	        }
        }
           	    
		//Check which button we have pressed and set mask accordingly
        if (x == 8) { 
        	maskA = 1;
        }
        else {
        	if (x==9) {
        		maskA = 2;
        	}
	        else {
	        	if (x==10) {
	        		maskA = 4;
	        	}
		        else {
		        	if (x==11) {
		        		maskA = 8;
		        	}
			        else {
			        	if (x==12) {
			        		maskA = 16;
			        	}
				        else {
				        	if (x==13) {
				        		maskA = 32;
				        	}
					        else {
					        	if (x==14) {
					        		maskA = 64;
					        	}
						        else {
						        	if (x==15) {
						        		maskA = 128;
						        	}
							        else {
							        	maskA = 0;
							        }
						        }
					        }
				        }
			        }
		        }
	        }
        }
                  	    
		//Set the 2 masks
		Globals.SmartkeyAreasB12 = (char)mask;
		Globals.SmartkeyAreasB22 = (char)maskA;

        //Set the command according to the user option for the arming system segment choosen
        if (Globals.ArmingOption == 0) {
        	//Disarm
        	Command ='D';
        }

        if (Globals.ArmingOption == 1) {
        	//Arm
        	Command = 'A';
        }
        
        if (Globals.ArmingOption == 2) {
        	//Part Arm
        	Command = 'Y';
        }
        
        if (Globals.ArmingOption == 3) {
        	//Reset
        	Command = 'R';
        }        
        
		//Send string to panel after searching string against data in buffer
		if (Globals.ConnectedPanelRange == Globals.prPremierInt || Globals.ConnectedPanelRange == Globals.prPremInt) {
			ReadyToArm = false;
			
			//No force arm allowed
			if ((((char)mask == (panelConnections.BUFFER[2] & (char)mask & 0x0f))) ) {
				ReadyToArm = true;
			}
			text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12};
		}
		else {
			//Check here is this is 2 byte or 8 byte
			if (Globals.ConnectedPanelRange == Globals.prElite && Globals.PANELVERSION >= 300 && Globals.PD6662ENABLED == 0) {
				//8 byte - however the user has disabled PD6662 support so we are using a different structure
				ReadyToArm = false;
				if (((char)mask == (panelConnections.BUFFER[0] & (char)mask))) {
					if (((char)maskA == (panelConnections.BUFFER[0] & (char)maskA))) {
						ReadyToArm = true;
					}
				}
				setMessage(x);
			}
			else {
				//2 byte - Check if you can arm or not!
				ReadyToArm = false;
				// Exactly one of mask and maskA is non-zero for positions 0..15. The zero one
				// always passes its test, since (BUFFER[0] & 0) == 0, so only the pressed area's
				// bit in BUFFER[0] decides readiness. Positions above 15 make both masks 0, so
				// readiness is always true.
				if (((char)mask == (panelConnections.BUFFER[0] & (char)mask))) {
					if (((char)maskA == (panelConnections.BUFFER[0] & (char)maskA))) {
						ReadyToArm = true;
					}
				}
				text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12,(byte)Globals.SmartkeyAreasB22};
			}
		}
	
        //Send the command
        if (Globals.haveInternetConnection && panelConnections.Ready) {
			if (ReadyToArm == true) {
				panelConnections.writeKeyCommand(text, 0);
			}
			else {
				//Forcefully arm via this area (or group) to include the ones with faults
				if (Globals.ACTIVEZONEWARNING == false && (Globals.ArmingOption == 1 || Globals.ArmingOption == 2)) {
					//show message you cannot arm via this area because of faulty zones
					UITitle = getString(R.string.ArmingNotAllowed);
					UIMessage = getString(R.string.ActiveZones);
					showUIAlert(UITitle, UIMessage);
				}
				else {
					//Force Arm or other type of arming is ok
					panelConnections.writeKeyCommand(text, 0);
				}
			}
        }
	}
	
	
    public void setMessage(int x) {
    	//Prepare the command string here
		try {
	        
        String USERCODE = "DDDDDD";
        //Write the usercode into the field
        int codItem=0;

        int len=Globals.USERCODE.length( );
        char[] chars = USERCODE.toCharArray();
        for (int m=0;m<len;m++){
           codItem=len-m-1;
           chars[5-m]=Globals.USERCODE.charAt(codItem);
        }

        USERCODE=String.valueOf(chars);

		//Get the bytes from the user code
		String bb = USERCODE.substring(0,2);
		String cc = USERCODE.substring(2,4);
		String dd = USERCODE.substring(4,6);
		
		//Get the hex value of the user Code from the bytes.
		int b=Integer.decode("0x" + bb).byteValue();
		int c=Integer.decode("0x" + cc).byteValue();
		int d=Integer.decode("0x" + dd).byteValue();
		
		//Correct any negative values
		if (b < 0) {
			b=b+256;
		}
		
		if (c < 0) {
			c=c+256;
		}
		
		if (d < 0) {
			d=d+256;
		}
		
		//Set the startbyte which is X
		int startByte = 88;
		
		int SIZE;
		//This will work for E640. All other Prems will have only 1
		SIZE = 6;
		
        // The frame is 5 header bytes (start, command and three user code bytes) plus one mask
        // byte per 8 areas. Up to 8 areas gives 6 bytes, 9 to 16 areas gives 7, and more than 16
        // gives 13 (8 mask bytes).
        if (Globals.NumberOfAreas > 16) {
        	SIZE =  13;
        }
        else {
            if (Globals.NumberOfAreas > 8) {
            	SIZE =  7;
            }
        }

		//Set the default array
        byte[] myBytes = new byte[SIZE];
        
        //Now fill the array with 0s
        for (int j=5;j<SIZE;j++) {
          myBytes[j]=0;
        }
        
        //Set the byte     
        myBytes[0] = (byte)startByte;
        myBytes[1] = Command;
		myBytes[2] = (byte)b;
		myBytes[3] = (byte)c;
		myBytes[4] = (byte)d;
        
		//Now you have to set each byte 1 by one according to which number of buttons on panel

		//Do this depending on how many buttons the panel has! Based on boolean value
		if (Globals.NumberOfAreas > 16) {
			//Using 8 byte on E640		
			int bitVal=0;
			
			int quotient;
			int remainder;
			
			// With more than 16 areas, x is the row position and only that area's bit is set.
			// Example: x=10 gives quotient 1 and remainder 2, so myBytes[6]=4 and all other mask
			// bytes stay 0.
			quotient = (int)x/8;
			remainder = x%8;
			
			
			if (remainder == 0) {
				bitVal=1;
			}
			else {
				if (remainder == 1) {
					bitVal=2;
				}
				else {
					if (remainder == 2) {
						bitVal=4;
					}
					else {
						if (remainder == 3) {
							bitVal=8;
						}
						else {
							if (remainder == 4) {
								bitVal=16;
							}
							else {
								if (remainder == 5) {
									bitVal=32;
								}
								else {
									if (remainder == 6) {
										bitVal=64;
									}
									else {
										if (remainder == 7) {
											bitVal=128;
										}
									}
								}
							}
						}
					}
				}
			}
				
			//Move in the mask value
	        myBytes[5+quotient] = (byte)bitVal;
		}
		else {
			//Using 1-2 byte on older panels	
			//Move in the mask value
	        myBytes[5] = (byte)Globals.SmartkeyAreasB12;
	        if (Globals.NumberOfAreas > 8) {
	        	//Using 2 byte on older panels	
	        	myBytes[6] = (byte)Globals.SmartkeyAreasB22;
	        }
		}
        
		
		//Now build the command string
        ByteArrayOutputStream blegh=new ByteArrayOutputStream();

        //Write array into stream
        blegh.write(myBytes);
        
        for (int i=0;i<SIZE;i++) {
          // The user code is right-aligned into six characters, padded on the left from the
          // template, then split into three two-digit hex pairs that become three bytes. Example:
          // code "1234" gives "DD1234", so bb="DD", cc="12", dd="34" and b=221, c=18, d=52 after
          // correction. It must hold at most six hex digits.
          int intVal = myBytes[i] &0xff;
            String byteStr = Integer.toHexString(intVal);          
        }

        //Write stream into array
        text = blegh.toByteArray( );
		} 
		catch (IOException e) {
		//A badness has occured
			e.printStackTrace();
		} 
    
    }
	    
	public void showUIAlert(String title, String uimessage) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(uimessage);
			alertDialog.setButton(getString(R.string.OK),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			           	 dialog.dismiss();
			            }
			        });
			alertDialog.show();            	
		}
	    
	public void setButtonClicks() {	
    	
		btnBack.setOnClickListener(new OnClickListener() {
	         	public void onClick(View v) {
	         		//Disconnect if needed and close the screen
	         		endActivity();;
	         	}
	    });
			
		btnAdd.setOnClickListener(new OnClickListener() {
	         	public void onClick(View v) {
		//Do nothing!     		
	    	}
	    });
	}

	@Override
	public void onResume()
	{	
		super.onResume();
		Log.w(tag, "onResume() event");
		if (AppDelegate.onAppResume(this)) {
	        
        panelConnections.owner = this;
        
        //Make sure you are set as the area view
        panelConnections.Screen = panelConnections.AREA;
        
        //Indicate that the arming screen is started
        Globals.ArmingScreenStarted = true;
        
        //Set the adapter
        setAdapter();
        
        //Update Arrays
        somethingChanged();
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
		runhandlerExit.removeCallbacks(ExitUpdater);
		AppDelegate.onAppDestroy(this);
	}
	
	@Override 
	public void onBackPressed() {
		//Clean up and disconnect if you are not staying connected
		endActivity();
	}
	
	public void endActivity() {
		Globals.StartAutoLogin = 0;
		Globals.ExitTimerStarted = false;
		
		if (Globals.haveInternetConnection) {
			//Disconnect from panel if you are connected and you have not selected the option to stay connected
			if (panelConnections.Connected && Globals.STAYCONNECTED == 0) {		
				if (Globals.DISCONNECTINGWARNING == false) {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Disconnecting) +" "+ getString(R.string.Please_wait), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
				Disconnect();
			}
			
			finish();
		}
		else {
			//Finish with no connection because you are offline
			finish();
		}
	}
	
	@Override
	public void postMessage(final String message) {
		// Toasts must be shown on the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {
	        public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
	        }
	    });
	}

	@Override
	public void onNewLCDStatus(String message) {
	}
	@Override
	public void connectionChanged() {
		//The connection status has changed
		runhandlerConnectionChanged.post(connectionChangedUpdater);
	}
	
	@Override
	public void somethingChanged() {
		//Something other than the connection status has changed
		runhandlerSomethingChanged.post(somethingChangedUpdater);
	}
	
	public void showUserAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));			
		// Setting Dialog Title
		alertDialog.setTitle(getString(R.string.UserAreasNotValid));
		// Setting Dialog Message
		alertDialog.setMessage(R.string.YourUserAreasAreNotValid);
		alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
			// Showing Alert Message
			alertDialog.show();
	}
		
	public void onExit() {
		// Schedules one ExitUpdater run after FeedbackTime milliseconds, unless one is already pending.
		if (!ExitPending) {
			ExitPending = true;
			runhandlerExit.postDelayed(ExitUpdater, FeedbackTime);
		}
	}
	
	public void playSound() {
		// The click is played only when entry/exit tones are enabled.
		if (Globals.ENTRYEXITTONES) {
			audioManager.playSoundEffect(android.media.AudioManager.FX_KEY_CLICK, (float) 0.9); 
		}
	}
	
	public void checkConnection() {
		try {
	        // Later checks overwrite earlier ones, so the LED shows the latest state in this
	        // order: Disconnected, then Ready, then LoggedIn, then Connected.
	        if (panelConnections.Connected == true) {
	        	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
	        }
	
	        if (panelConnections.LoggedIn == true) {
	        	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
	        }
	        
	        if (panelConnections.Ready == true ) {
	        	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
	        }
	        
	        if (panelConnections.Disconnected == true ) {
	        	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
	        }
		}
		catch (Exception e) { 
			Log.i("Exception", e.toString());
			e.printStackTrace();
		}
 	}
	
	public void Disconnect() {	
		panelConnections.DisconnectFromPanel();
	}
	
	@Override
	public void finish() {
	    super.finish();     
	    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);     
	} 
	
	//Show the UI alert and pass the cell details
	public void showUIAlert(final int position) {
		SiteSelected = position;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));			
		// Setting Dialog Title
		alertDialog.setTitle(getString(R.string.EditText));
		// Setting Dialog Message
		alertDialog.setMessage(getString(R.string.Choose_Action));
		alertDialog.setPositiveButton(getResources().getString(R.string.Edit), new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog,int id) {
			//Remember which area is being edited
			Globals.SelectedArea = position;
			dialog.cancel();
			
           	//Set flags so the site details will load the correct initial screen AND everything will know that the site is different to previous
          	Globals.GotPanelType = true;
        	Globals.GotUserAreas = true;
			
			//Now start the site details screen
			startSiteDetails();
		}
		});
		
		alertDialog.setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = alertDialog.create();
       
		alert.show();
       	
		// Dialog buttons exist only after show(), so they are coloured after it.
		Button positive_button = alert.getButton( AlertDialog.BUTTON_POSITIVE);          
		Button neutral_button = alert.getButton( AlertDialog.BUTTON_NEUTRAL);
              
		positive_button.setBackgroundColor(Color.GREEN);
		neutral_button.setBackgroundColor(Color.LTGRAY);
              
        }

	public void startSiteDetails() {
		Intent intent = new Intent( this, SiteDetailsActivity.class );
		startActivity(intent);	
	}

}
