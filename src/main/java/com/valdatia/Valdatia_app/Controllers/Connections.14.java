package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.util.Log;

import com.zalbelor.integration.zalbelor_Enrolment;
import com.zalbelor.integration.zalbelor_UDL;
import com.valdatia.Valdatia_app.Interfaces.ConnectionInterface;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Connections extends Thread implements Runnable {
	//region Variables
	
	/** Socket used for IP connections. */
	Socket echoSocket = null;
	/** Output stream for socket. */
	DataOutputStream os = null;
	/** Input stream for socket. */
	DataInputStream is = null;
	/** MQTT Client*/
	MqttHelper mqttHelper = null;
	
	public Context Context;
	Context ctx;
	int ZalbelorConnected;

	zalbelor_Enrolment emzEnrolmentObj;
	zalbelor_UDL emzUDLobj;
	
	/** Connected is the flag for the Panel Connection.<br>
	 * - True = There is an existing connection to the panel.<br>
	 * - False = There is no connection to the panel. */
	public boolean Connected = false;
	public boolean Connecting = false;
	public boolean Disconnected = false;
	public boolean Disconnecting = false;
	public boolean GettingPanelType = false;
	public boolean GettingUserAreas = false;
	public boolean GettingEventLog = false;
	public boolean EventLogReceived = false;
	public boolean LoggedIn = false;
	public boolean Ready = false;
	public boolean DataReady = false;
	public boolean LoggingIn = false;
	public boolean ClosingConnection = false;
	public boolean GetStatus = false;
	public boolean AllFinished = false;
	public double ConnectedSWVersion = 0.0;
	public String LOGEVENT;
	String NEWLOGEVENT;
	long Event;
	public static byte[] BUFFERZONES;
	public int SizeOfEventLog;
	public static byte[] BUFFER;
	public int messageLength;
	public String buffer;
	String Status;
	String ExtraDebug;
	int WintexHeartbeat;
	int SimpleHeartbeat;
	int LogPointerFailed;
	public static long WintexLoggedIn = 0;
	static int Timeout = 0;
	int ZoneStart;
	public int GetZoneAreas;
	public int ZONESTART;
	public int UpdateAreas;
	int connectionlost;
    int MQTT_Connected;
	int SendingHangup;

	/** Holds the screen that the user is currently viewing. */
	public int NONE = 0;
	public int Screen = NONE;

	private List<Command> commandlist = new ArrayList<>(); // History list of user entries.
	private List<Protocol> commandType = new ArrayList<>(); // History list of command types.

	public PanelInterface owner = null;
	public ConnectionInterface connectionInterface = null;
	
	//endregion
	
	//region Methods
	
	/** Requests the most recent Event Log pointer from the panel and, once it is
	 * returned, reads the Event Log.
	 * 
	 */
	private void getLogPointer() {
		// Continue if using SimpleProtocol
		if(Globals.UseWintexProtocol == 1) {
			return;
		}
			
		// Get the most recent Event Log pointer. If failed, try again. If failed 5 times, exit.
		for(int j=0; j<5; j++) {
			// Set message
			try{
				// Set data to be sent to the panel
				byte[] message = {};
				// Set message
				message = setMessage(message);


				// Send message to the panel
				sendData(message);
							

				// Receives data from panel
				checkForData();
				
				// If EventLog Pointer is returned read the Event Log and exit
				if(messageLength == 2) {
					if(!buffer.contains("")) {
						getEventLog();
						return;
					} else {
						Thread.sleep(250);
					}
				} else {
					Thread.sleep(250);
				}
			} catch (Exception e) {
				e.printStackTrace();Log.i("Exception", e.toString());
			}
		}
		
	}
	

	/** Scans the Event Log from the most recent entry, storing both the date-time
	 * and event data in arrays. Number of log entries scanned is dependent on the
	 * amount set in global variable NUMBEROFLOGEVENTS.
	 * 
	 */
	private void getEventLog() {
		LogPointerFailed++;
		GettingEventLog = true;
		int x;
		StringBuilder sb = new StringBuilder();
		String LogTime;
	    String LogEvent;
		int indent=16;
		
		// If using RKP or SMK set the number of log events read to 25
        if(Globals.CompileOption == Globals.smk || Globals.CompileOption == Globals.rkp) {
        	Globals.NUMBEROFLOGEVENTS = "25";
        }
        
        try {
			long RB1;
			long RB2;

			RB1 = BUFFER[0];
			RB2 = BUFFER[1];
			if (RB1 < 0) {
				RB1 += 256;
			}
			if (RB2 < 0) {
				RB2 += 256;
			}
			Event = (RB2 * 256) + RB1;
			Event = Event - 1;
			
			// Initialise the arrays that hold the Time and Description for each log event
			Globals.EVENTLOGARRAYTIME = new ArrayList<>();
			Globals.EVENTLOGARRAYEVENT = new ArrayList<>();
			
			
			// If getting more than 1 log event
			for(x=0; x < Integer.valueOf(Globals.NUMBEROFLOGEVENTS); x++) {
				
				if((EventLogReceived) || (Connected == false)) {
					break;		// Exit for loop
				}
				
				
				// Determines which Event Log pointer to send to the panel
				if(Event == 0) {
					Event = SizeOfEventLog - 1;
				}
				
				// Get the next log event from the panel
				GetNextEvent();
							

				Event = Event - 1;
				// Check returned log event for known faults
				if(NEWLOGEVENT.contains("Rmt Command Alarm")){
					NEWLOGEVENT = NEWLOGEVENT.replace("Alarm", "");
				}
				if(NEWLOGEVENT.contains("Armed by Engineer")){
					NEWLOGEVENT = NEWLOGEVENT.replace("Armed by Engineer", "Armed");
				}
						

				// Extract the Date and Time from the log event into a separate String			
				if(Globals.ConnectedPanelRange == Globals.prPremierInt) {
					indent = 18;
				} else {
					indent = 16;
				}
				if(NEWLOGEVENT.charAt(0) == ' ') {
					NEWLOGEVENT = NEWLOGEVENT.substring(1);
				}
				LogTime = NEWLOGEVENT.substring(0, indent);
				LogEvent = NEWLOGEVENT.substring(indent);

				Globals.EVENTLOGARRAYTIME.add(x, LogTime);
				Globals.EVENTLOGARRAYEVENT.add(x, LogEvent);
				
				sb.append(NEWLOGEVENT + "\n");
				sb.append("\n");
				Globals.EVENTLOG = sb.toString();
				Globals.LOGEVENTNUMBER = x+1;
				if(owner!= null) {
					owner.somethingChanged();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
        
        EventLogReceived = true;
	}
		

	/** Send a command to the panel to get the event log. It then retrieves the reply into
	 * a String variable NEWLOGEVENT.
	 * 
	 */
	public void GetNextEvent() {

		// Set data to be sent to the panel
		byte[] message = new byte[4];
    	message[0] = (byte) 'G';
    	message[1] = (byte) '2';
    	message[2] = (byte) (Event & 0xFF);
    	message[3] = (byte) (Event / 256);
    	// Set message
		message = setMessage(message);
		
		// Sends a G2 command and the requested event to the panel and gets the reply.
		// Send message to the panel
		sendData(message);
		
		// Receives data from panel
		checkForData();
		
		NEWLOGEVENT=buffer;
	}
	
	/** Sets the zone number to be requested from the panel.
	 * 
	 * @param i Integer value of the zone
	 */
	public void setZoneStart(Integer i) {
		ZoneStart = i;
	}
	
	
	/** Get zone status from the panel. Calling method set global variable ZoneStart
	 * with the zone number wanting to be retrieved.
	 * 
	 */
	public void getZoneStatus() {

		try {
			// Determine whether to get user areas. If zone is the same as previous don't get user areas
			if(ZONESTART == ZoneStart) {
				GetZoneAreas = 0;
			} else {
				GetZoneAreas = 1;
			}
			ZONESTART = ZoneStart;


			// Get zone user areas if an update is requested, or if the app is locked, still connected,
			// not connected to a Premier Panel and the zone has changed.
			if((UpdateAreas == 1) || (!Globals.APPUNLOCKED && !Disconnected && (Globals.ConnectedPanelRange != Globals.prPremierInt) && (GetZoneAreas == 1))) {
				// Check current codes - can the user see all areas
				getZoneAreas();
				
				if(UpdateAreas == 1) {
					UpdateAreas = 0;
				}
				GetZoneAreas = 1;
			}
			
			getZoneStatus2();	// Get zone status
			
		} catch (Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
	}
	
	
	private void getZoneStatus2() {
		byte[] message;
		// SetMessage
		// Send Message
		try{
			Globals.UseWintexProtocol = 0; // Use the Simple protocol
			if(Globals.CompileOption == Globals.con) {	// If this is the CONx compile option
				// Set data to be sent to the panel
				message = new byte[0];
				
				// Set message
				message = setMessage(message);

				// Send message to the panel
				sendData(message);
			} else {
				// Set data to be sent to the panel
				message = new byte[3];
		    	message[0] = (byte) 'Z';
		    	message[1] = (byte) ZoneStart;
		    	message[2] = (byte) 0x08;
		    	
		    	// Set message
				message = setMessage(message);

				// Send message to the panel
				sendData(message);
			}	
			
		} catch(Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		} finally {
			checkForData();	// Receives data from panel
		}

		try {
			if((Globals.CompileOption == Globals.con)) {	// If this is the CONx compile option
				System.arraycopy(BUFFER, 0, BUFFERZONES, 0, 100);
				
			} else if (Globals.SelectedScreen == 73) {	// If on the Zone Status screen
				if(GetZoneAreas == 1) {		// If need to get updated zone areas
					setZoneStatus();
					if(owner!= null) {
						owner.somethingChanged();
					}
				} else {
					// Check if zone statuses have changed. Only call method if data has changed
					checkSomethingChanged();
					
					if(Globals.SomethingChanged) {
						setZoneStatus();
						somethingHasChanged();	// Method that should be overridden
					}
				}
				
			} else {
				setZoneStatus();
				if(owner!= null) {
					owner.somethingChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
		
		DataReady = true;
	}
	
	public void setZoneStatus() {
		int j=0;
		for (int i = 0; i < Globals.ZONESTATUSARRAY.length; i++) {

			if ((BUFFER[j] & 0x03) == 0) {
				Status = Globals.Secure;
			} else if ((BUFFER[j] & 0x03) == 1) {
				Status = Globals.Active;
			} else if ((BUFFER[j] & 0x03) == 2) {
				Status = Globals.Tamper;
			} else if ((BUFFER[j] & 0x03) == 3) {
				Status = Globals.Shorted;
			}

			if (!((BUFFER[j] & 0x04) == 0)) {
				Status = Globals.Fault;
			}
			if (!((BUFFER[j] & 0x10) == 0)) {
				Status = Globals.Alarmed;
			}
			if ((!((BUFFER[j] & 0x20) == 0))
					|| (!((BUFFER[j] & 0x40) == 0))) {
				Status = Globals.Omitted;
			}
			if (!Globals.ZONESTATUSARRAY[i].equals(Globals.NotAvailable)){
				Globals.ZONESTATUSARRAY[i] = String.valueOf(Status);
			}
			
			j = j + Globals.ByteLength;
		}
		
	}

	private void getZoneAreas() {
		try {
			// Set data to be sent to the panel
			byte[] message = new byte[3];
			message[0] = (byte) 'Q';
			message[1] = (byte) ZoneStart;
			message[2] = (byte) 0x08;	// Always going to be 8 in the app
			
			// Set message
			message = setMessage(message);
			// Send message to the panel
			sendData(message);
			
        } catch (Exception e) {
        	e.printStackTrace();Log.i("Exception", e.toString());
        } finally {
        	checkForData();	// Receives data from panel
        }
		
		Status = Globals.NotAvailable;
		Globals.ZONEAREASARRAY = buffer;
		
		// If app locked, still connected and not connected to a Premier Panel - check zone user areas.
		if(!Globals.APPUNLOCKED && !Disconnected && (Globals.ConnectedPanelRange != Globals.prPremierInt) && (GetZoneAreas == 1)) {

			try {
				int j = 1;

                // Check current user's ability to see the zones
                // Check if E640 and is the codes firmware
                if((Globals.ConnectedPanelType == Globals.ptE640) && (ConnectedSWVersion >= 3.0)) {
                	int i;
                	for (i=0;i<8;i++) {
                		if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB1 == 0) || (Globals.SmartkeyAreasB1 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB1)  == 0))) {
							Globals.ZONESTATUSARRAY[i] = "";
						} else {
                			Globals.ZONESTATUSARRAY[i] = Status;
                		}
                		j += Globals.ByteLength+1;
                	}

                	// Check the second area byte from the start again
                	j = 1;
                	
                    for (i=0;i<8;i++) {
                    	if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB2 == 0) || (Globals.SmartkeyAreasB2 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB2)  == 0))) {
                    		Globals.ZONESTATUSARRAY[i] = "";
						} else {
                			Globals.ZONESTATUSARRAY[i] = Status;
                		}
                    	j += Globals.ByteLength+1;
                    }
                    
                } else if((Globals.ConnectedPanelType == Globals.pt168) || (Globals.ConnectedPanelType == Globals.ptE168)
                		|| (Globals.ConnectedPanelType == Globals.pt640) || (Globals.ConnectedPanelType == Globals.ptE640)
                		) {// Check if 168 or 640
                	j = 2;
                	int i;
                	for (i=0;i<8;i++) {
                		if ((!((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB1 == 0) || (Globals.SmartkeyAreasB1 == 255))))) {
							if ((BUFFER[j] & Globals.SmartkeyAreasB1) == 0) {
								Globals.ZONESTATUSARRAY[i] = Status;
							} else {
								Globals.ZONESTATUSARRAY[i] = "";
							}
                    	} else {
                    		Globals.ZONESTATUSARRAY[i] = "";
                    	}
                		j += Globals.ByteLength+1;
                	}
                	
                	// Check the second area byte from the start again
                	j = 1;
                	
                    for (i=0;i<8;i++) {
	                	if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB2 == 0) || (Globals.SmartkeyAreasB2 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB2)  == 0))) {
							Globals.ZONESTATUSARRAY[i] = "";
	                	} else {
	                		Globals.ZONESTATUSARRAY[i] = Status;
	                	}
	                	j += Globals.ByteLength+1;
	                }
                } else {
                	// Check current user's ability to see the zones - all other panels after earlier check
                	for (int i=0;i<8;i++) {
                		// Clear the status if the zone has no areas and the user has all or no areas, or if it shares an area with the user
                		if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB1 == 0) || (Globals.SmartkeyAreasB1 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB1) == 0))){
                			Globals.ZONESTATUSARRAY[i] = "";
                		} else {
                			Globals.ZONESTATUSARRAY[i] = Status;
                		}
                		j += Globals.ByteLength;
                	}
				}
            } catch (Exception e) {
            	e.printStackTrace();Log.i("Exception", e.toString());
            }
		}
	}
	
	/** Method to send a disconnect command to the panel. */
	public void DisconnectFromPanel() {
		this.Screen = NONE;
		this.ClosingConnection = true;
		this.connectionlost = 2;
		this.LoggedIn = false;

		Disconnecting = true;
		Timeout = 0;
		
		try {
			// If using MQTT
			if(Globals.USINGMQTT.equals("1")) {
				
				
				if((!Globals.USEAES) && mqttHelper != null && mqttHelper.mqttAndroidClient != null && mqttHelper.mqttAndroidClient.isConnected()) {
					// Disconnect using WinTex Protocol
					if(WintexLoggedIn == 1) {
						Globals.UseWintexProtocol = 1;
						sendHangup();
					} else {
						Disconnecting = false;
						ClosePanelConnection(0);
					}
					
				// If using AES MQTT
				} else if(Globals.USEAES && mqttHelper != null && mqttHelper.mqttAndroidClient != null && mqttHelper.mqttAndroidClient.isConnected()) {
					Globals.UseWintexProtocol = 1;
					sendHangup();
					
				// If there's no connection to close
				} else {
					Disconnecting = false;
					ClosePanelConnection(0);
				}


			} else if(Globals.USINGMQTT.equals("0")) {
				if(this.echoSocket != null && !Disconnected) {
					Globals.UseWintexProtocol = 0;
					sendHangup();
				} else {
					Disconnecting = false;
					ClosePanelConnection(0);
				}
				
			// If no connection method defined
			} else {
				Disconnecting = false;
				ClosePanelConnection(0);
			}
			
		} catch(Exception e) {			
			Disconnecting = false;
			ClosePanelConnection(0);
		}
	}

	/** Sends a hangup command to the connected panel and then closes the connections
	 * to the panel.
	 */
	public void sendHangup() {
		Thread t = new Thread() {
			@Override
			public void run() {
				SendingHangup = 1;				
				
				try {
					
					// If using WinTex Protocol
					if(Globals.USINGMQTT.equals("1") || Globals.UseWintexProtocol == 1) {
						Globals.UseWintexProtocol = 1;
						// Set data to be sent to the panel
						byte[] message = new byte[1];
						message[0] = (byte) 'H';
						// Set message using Wintex data
						message = wintexSumData(message, 'H');
						Disconnecting = true;
						writeKeyCommand(message, 1);


						for(int count=0; count < 10; count++) {
							Log.w("Hanging Up", "Count: " +count);
							// Check if data returned from panel is 3 6 246. If so panel disconnected.
							if((BUFFER[0] == 3) && (BUFFER[1] == 6) && ((BUFFER[2] & 0xFF) == 246)) {
								break;
							}
							Thread.sleep(500);
						}

					// If using SimpleProtocol
					} else if(Globals.UseWintexProtocol == 0) {
						Globals.UseWintexProtocol = 0;
						Screen = NONE;
						SimpleHeartbeat = 0;
						WintexHeartbeat = 0;
						commandlist.clear();
						commandType.clear();

						Disconnecting = true;
						
						String message_string = "H";
						byte[] message = message_string.getBytes();
						writeKeyCommand(message, 0);


						for(int count=0; count < 10; count++) {
							Log.w("Hanging Up", "Count: " +count);
							if((buffer.contains("")) || (buffer.contains("ERROR"))) {
								break;
							} else {
								Thread.sleep(500);
							}
						}
					}
					
				} catch(Exception iex) {
					iex.printStackTrace();Log.i("Exception", iex.toString());
				}
				
				SendingHangup = 0;
				Disconnecting = false;
				ClosePanelConnection(0);
			}
		};

		t.start();
		
	}
	
	
	/** Closes the connections to the panel.<br>
	 * Tag = 1 indicates to show a connection error
	 * @param tag Determines the connection error message to show.
	 */
	public void ClosePanelConnection(int tag) {
		this.connectionlost = 2;
		this.Disconnected = true;			
		
		if(owner!= null) {
			owner.connectionChanged();
		}
		
		// If tag equals 1, show the connection error message
		if(tag == 1) {
			String Message;
			
			// Can't Connect error
			Message = Context.getString(R.string.CannotConnect)
					+ "\n";
			
			// Check Internet and Connection settings, then try again
			Message += Context.getString(R.string.CheckInternet) + " "
					+ Context.getString(R.string.Connection) + ExtraDebug;
			
			// Show error message
			Globals.showToast(Context,Message,1);

			if(connectionInterface != null){
				connectionInterface.connectionsChanged("NO_SOCKET");
			}

		// Else if Tag equals 2
		} else if(tag == 2) {
			if(connectionInterface != null){
				connectionInterface.connectionsChanged("DISCONNECTED");
			}
			
		// Else report the disconnection
		} else {
			if(connectionInterface != null){
				connectionInterface.connectionsChanged("DISCONNECTED");
			}
		}
		
		this.ClosingConnection = true;
		this.LoggingIn = false;
		this.LoggedIn = false;
		this.Connecting = false;
		this.GettingPanelType = false;
		this.GettingUserAreas = false;
		this.GettingEventLog = false;
		this.EventLogReceived = false;
		this.Ready = false;
		this.DataReady = false;
		this.GetStatus = false;
		Globals.LCDSTATUS = null;
		LOGEVENT = null;
		this.Connected = false;
		this.AllFinished = true;
		this.Disconnecting = false;
        this.MQTT_Connected = 0;
		closeSockets();
	}

	/** Method that closes the sockets and streams to the panel. */
	public void closeSockets() {
		// Close socket and output stream used for the panel connection
		try {
			// If using InternetConnection - Then close these objects
			if(Globals.USINGMQTT.equals("0")) {				
				// Close socket and output stream used for the panel connection
				if(os != null) {
					os.close();	// Output stream for socket.
					os = null;
				}

				if(is != null) {
					is.close();	// Input stream for socket.
					is = null;
				}

				if(echoSocket != null) {
					echoSocket.close();		// Socket used for IP connections.
					echoSocket = null;
				}

				if(emzUDLobj != null) {
					emzUDLobj.zalbelor_UDL_disconnect();
				}

			// Else, close MQTT communications - Using Internet to send/receive data
			} else {
				disconnectMQTT();
			}
			
		} catch (IOException e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
	}

	/** Method handling an Exception to the connection. */
	public void ConnectionLost() {
		this.connectionlost = 2;
		if(connectionInterface != null){
			connectionInterface.connectionsChanged("DISCONNECTED");
		}
		
		// If connection lost and using MQTT, report the MQTT disconnection
		if( (ClosingConnection == false) && (Globals.USINGMQTT.equals("1")) ) {
			if(connectionInterface != null){
				connectionInterface.connectionsChanged("MQTT_DISCONNECTED");
			}
			this.ClosePanelConnection(0);				// Close connection to panel
			
		// Else if using another connection method
		} else if(ClosingConnection == false) {
			this.DisconnectFromPanel();	// Disconnect from panel
	  		this.Disconnected = true;
	  		this.Connected = false;
	  		Globals.LCDSTATUS = null;
	  		LOGEVENT = null;

			if(owner!= null) {
				owner.connectionChanged();
			}

		} else { // Already closing the connection
			this.ClosePanelConnection(0);					// Close connection to panel
		}
	}

	/**  Creates a connection through the Zalbelor UDL */
	public void connectZalbelor() {
		// Instantiate an empty object
		emzUDLobj = new zalbelor_UDL();
		
		// Instantiate an Array to hold the parameters that should be sent to connect
		String[] emzParams = new String[3];
		emzParams[0] = "161"; // instId
		emzParams[1] = ""; // udlParams (empty)
		emzParams[2] = "1234"; // usrPin
		
		// Send the parameters to connect
		ZalbelorConnected = Integer.valueOf(emzUDLobj.zalbelor_UDL_connect(ctx, emzParams[0], emzParams[1], emzParams[2]));
	}

	/**  Enrols this device with Zalbelor */
	public void enrollZalbelor() {
		// Instantiate an Array to hold the parameters that should be sent to enrol
		String[] emzParams = new String[4];
		emzParams[0] = ""; // OID_INSTANCE_ID (Empty)
		emzParams[1] = "105"; // OID_APP_ID
		emzParams[2] = "123456"; // OID_APP_SERIAL_NUMBER
		emzParams[3] = "1234"; // OID_APP_PIN
		
		// Send the parameters to enrol
		emzEnrolmentObj.zalbelor_Enrolment_enrolDevice(ctx, emzParams[0], emzParams[1], emzParams[2], emzParams[3]);
	}

	/** Method that frames the message to be sent as a Wintex message:
	 * length byte, command byte, data and checksum.
	 * @param message Data that is to get the Wintex header and checksum added.
	 * @param cType Command byte placed after the length byte.
	 */
	public byte[] wintexSumData(byte[] message, char cType) {
		int messageLength = (byte) (message.length+2+1);
		byte[] messageBuffer = new byte[messageLength];
		byte checksum = 0;
		
		messageBuffer[0] = (byte) messageLength; // Message Length
		messageBuffer[1] = (byte) cType;
		
        for(int i=0; i < message.length; i++) {
        	messageBuffer[i+2] = message[i];	// Data after Wintex header
        }
        
        // Increment checksum for message to validate its integrity.
        for (int i=0; i < messageLength-1; i++) {
      	  checksum = (byte) (messageBuffer[i] + checksum);
        }
        
        checksum = (byte) (checksum ^ 255);
       
        messageBuffer[messageLength-1] = checksum;
      
		return messageBuffer;
	}

	//endregion
}
