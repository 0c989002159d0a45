package com.valdatia.Valdatia_app.Controllers;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import com.valdatia.Valdatia_app.Interfaces.ConnectionInterface;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import java.util.Locale;

/**
 * Drives a panel sync as a fixed sequence of stages, reading blocks of panel memory and writing
 * them into the local Users table. BUFFER, STAGE and HigestUser are static, so every instance
 * shares them.
 */
public class Connections extends Thread implements Runnable {

	//CONTEXTS
	public Context Context;
	//INTERFACES
	public static FeedbackInterface Feedback = null;
	//PUBLIC VARIABLES
	public int messageLength = 0, Screen;
	public boolean Disconnected, GetStatus, Ready;
	//CONSTANTS
	public int NONE = 0, SYNC0 = 12, SYNC1 = 13;
	//DATABASE
	Database database;
	MqttHelper mqttHelper = null;
	/**
	 * HigestUser is set by setUserText and limits how many users the code and area stages read, so
	 * user text must be synced first.
	 */
	public static int STAGE,HigestUser;
	int SyncPanel,SyncingPanel,SyncingData,SYNCPROGRESS,SYNCSTAGE;
	int CheckForDataFailed,CancelSync;
	public int CancelTask, INVALID_MESSAGES;
	//BYTES
	byte MESSAGE_TYPE, MESSAGE_BYTES, MESSAGE_LENGTH;
	//ARRAYS
	public static byte[] BUFFER;
	//INTERFACES
	public ConnectionInterface connectionInterface = null;
	//TIMERS
	CountDownTimer Build_Timer;
	byte[] UseUDL;


	public void getBuildVersion(){
		try {
			// Locale.ENGLISH keeps the lowercased topic the same whatever the device locale is.
			String topic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "command");
			String Command = "buildversion";
			byte[] CommandBytes = Command.getBytes("UTF-8");
			sendMQTTData(CommandBytes, topic, false);
		}catch (Exception e){Log.w("Exception",e.toString());e.printStackTrace();}

	}

	/**
	 * Listens on the response topic for up to 15 seconds, ticking once a second, then ends the
	 * build-version step.
	 */
	public void startBuildTimer(){
		String topic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "response");
		mqttHelper.subscribeToCommand(topic);
		Build_Timer = new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {
				Log.w("Connections", "Build Timer..........Seconds remaining: " + millisUntilFinished / 1000);
			}
			public void onFinish() {
				Log.w("Connections", "Build Timer Finished");
				// If Build_Timer was already cleared, finishing does nothing, so stopBuildVersion
				// is not run a second time from here.
				if(Build_Timer != null){
					Build_Timer.cancel();
					Build_Timer = null;
					stopBuildVersion();
				}
			}
		}.start();
	}

	public void stopBuildVersion(){
		try {
			String topic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "response");
			mqttHelper.commandUnsubscribe(topic);
		}catch (Exception e){Log.w("Exception",e.toString());e.printStackTrace();}
		// During a sync this build-version step is the last one, so it also ends the sync.
		// Otherwise it only asks for status again.
		if(Screen == SYNC0 || Screen == SYNC1){
			stopPanelSync();
		}else{
			GetStatus = true;
			if(Feedback != null){
				Feedback.feedbackChanged("GET_SMARTCOM");
			}
		}
	}

	public void stopPanelSync(){
		// Setting SYNCSTAGE to the final stage makes the progress update show the sync as
		// finished.
		SYNCSTAGE = Globals.SyncStages;updateProgress();SyncingPanel = 0;
		if(Feedback != null) {
			Feedback.feedbackChanged("SYNC_COMPLETE");
		}
		// SYNC0 drops the connection when done, while SYNC1 stays connected and returns to the
		// idle screen.
		if(Screen == SYNC0){
			DisconnectFromPanel();
		}else {
			Screen = NONE;GetStatus = true;
		}
	}

	public void startPanelSync() {
		INVALID_MESSAGES = 0;
		SyncingData = 1;SyncingPanel = 1;SyncPanel = 0;
		CheckForDataFailed = 0;CancelSync = 0;CancelTask = 0;SYNCSTAGE = 0;STAGE = 0;
		// Cancellation is only checked between stages, so a stage that has already started runs to
		// the end. Stage numbers with no branch, such as 9 or 11, do nothing but still advance
		// SYNCPROGRESS.
		for (int i = 0; i <= Globals.SyncStages; i++) {
			STAGE = 0;
			if(CancelSync == 1 || CancelTask == 1) {
				if (Screen == SYNC0 || Globals.ADD_NEW_PANEL == 1) {
					Ready = false;
					if (Screen == SYNC0) {
						SyncingData = 0;
						if (connectionInterface != null) {
							Feedback.feedbackChanged("SYNC_FAILED");
						}
					}
					if (mqttHelper != null) {
						if (mqttHelper.mqttAndroidClient != null) {
							if (mqttHelper.mqttAndroidClient.isConnected()) {
								// A cancelled sync closes the connection, a cancelled task disconnects
								if (CancelSync == 1) {
									ClosePanelConnection(0);
								} else {
									DisconnectFromPanel();
								}
							}
						}
					}
				}
				Screen = NONE;
				GetStatus = true;
				break;
			}
			// The disconnect and read-failure flags are checked before every stage, not only once
			// at the start.
			if (Disconnected || CheckForDataFailed == 1) {
				Ready = false;
				syncFailed();
			} else {
				if (i == 0) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 1) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 2) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 3) {
					try {
						SYNCSTAGE = i;updateProgress();
						getUserText();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 4) {
					try {
						SYNCSTAGE = i;updateProgress();
						getUserCodes();
					} catch (Exception e) {
						syncFailed();
					}
				}  else if (i == 5) {
					try{
						SYNCSTAGE = i;updateProgress();
						getUserAreasNew();
					}catch (Exception e){syncFailed();}
				}else if (i == 6) {
					try {
						SYNCSTAGE = i;updateProgress();
						getAreaTextNew();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 7) {
					try {
						SYNCSTAGE = i;updateProgress();
						getZoneTextNew();
					} catch (Exception e) {
						syncFailed();
					}
				}else if (i == 8) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRicochetDevices();
					} catch (Exception e) {syncFailed();}
				}  else if (i == 10) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipes();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 12) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeEvents();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 14) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeGroups();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 16) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeOutputs();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 18) {
					try {
						SYNCSTAGE = i;updateProgress();
						getModes();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 20) {
					try {
						SYNCSTAGE = i;updateProgress();
						getModeOutputs();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 21) {
					try {
						SYNCSTAGE = i;updateProgress();
						getImmortalMode();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 22) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeTimers();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 23) {
					try {
						SYNCSTAGE = i;updateProgress();
						getPCControlText();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 24) {
					try {
						SYNCSTAGE = i;updateProgress();
						getPartArmText();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 25) {
					try {
						SYNCSTAGE = i;updateProgress();
						// All five ARC reads belong to one stage, so an exception in one of them
						// skips the ones after it.
						getARCData1();
						getARCData2();
						getARCData3();
						getARCData4();
						getARCData5();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 26) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 27) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 28) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
					// The UDL password is only sent when MQTT is not in use, and the protocol flag
					// is switched before sending.
					if(Globals.USINGMQTT.equals("0")) {
						Globals.UseWintexProtocol = 0;
						sendUDLPassword(UseUDL);
						checkForData();
					}
				} else if (i == 30) {
					SYNCSTAGE = i;updateProgress();
					try {
						// A failure to start the build timer is ignored and does not fail the
						// sync.
						startBuildTimer();
					} catch (Exception e) {}
				} else if (i >= 31) {
					break;
				}
			}
			SYNCPROGRESS = i + 7;
		}
	}

	/**
	 * Reads user names in 100-byte blocks at 8 bytes per user, then stores them.
	 */
	public void getUserText(){
		int offset = 0,NumberUsers = Globals.NumberOfUsers,NumberBytes = 100,UserLength = 8;
		int size = NumberBytes + 6;
		// The block count rounds up. For example, 100 users need 800 bytes, which is 8 reads into
		// an 800-byte Array.
		int reading = (int) Math.ceil(NumberUsers * UserLength / (double) NumberBytes);
		int SIZE = NumberBytes * reading;
		byte[] Array = new byte[SIZE];
		if(!Disconnected && CancelTask == 0) {
			for (int i = 0; i < reading; i++) {
				if(CancelTask == 1){break;}
				Globals.UseWintexProtocol = 1;
				Log.w("Connections", "Getting Users: ");
				// The block address, USER_TEXT plus offset, is split into a high byte and a low
				// byte.
				byte A = 0x00,
						B = (byte) ((PanelMemory.USER_TEXT + offset) >> 8),
						C = (byte) (PanelMemory.USER_TEXT + offset);
				byte[] message = {A,
						B,
						C,  // lower byte
						(byte) size};
				message = wintexSumData(message, 'O');
				message = setMessage(message);
				sendData(message);
				MESSAGE_TYPE = (byte) size;
				MESSAGE_BYTES = (byte) NumberBytes;
				MESSAGE_LENGTH = (byte) 0x71;
				if (BUFFER[5] == MESSAGE_TYPE) {
				}
				if(!Disconnected){
					checkForData();
					// offset only advances when a reply holds data. After an empty reply the next
					// pass asks for the same block again, and the end of Array stays zero.
					if (messageLength > 0) {
						try {
							// The payload starts after the first 6 bytes of BUFFER, which matches
							// size = NumberBytes + 6.
							System.arraycopy(BUFFER, 6, Array, offset, NumberBytes);
							offset += NumberBytes;
							String string = new String(BUFFER, "ASCII");
							Log.w("Connections", "Get User Text: " + string);
						} catch (Exception e) {
							Log.w("Connections", "Get User Text exception: " + e.toString());
						}
					}
				}
			}
			Log.w("Connections","Got User Data: ");
			// This runs even after a cancel partway through, so the names are built from a partly
			// filled Array.
			setUserText(Array);
		}
	}

	public void setUserText(byte[] Array){
		try {
			if(database == null){
				database = Database.getInstance(Context);
			}
			if(Screen == SYNC0){
				database.cleanTable("Users","user_id");
			}
			HigestUser = 0;
			String[] Commands = new String[Globals.NumberOfUsers];
			int UserLength = 8;
			String string = new String(Array,"ASCII");
			for(int l = 0; l < Globals.NumberOfUsers; l++){
				String Code = "";
				int ValidCharacters = 0;
				// Array always holds at least NumberOfUsers * 8 bytes because the read count
				// rounds up.
				String STRING = string.substring(l*UserLength,(l*UserLength)+UserLength);
				StringBuilder CODE = new StringBuilder();
				for(int i = 0; i < 8; i++){
					// Printable characters from 0x20 to 0x7D are kept, NUL becomes a space, and
					// anything else is dropped. Only non-space printable characters count as
					// valid.
					if(STRING.charAt(i) >= 0x20 && STRING.charAt(i) <= 0x7D){
						CODE.append(STRING.charAt(i));
					}else if(STRING.charAt(i) == 0){
						CODE.append(" ");
					}
					if(STRING.charAt(i) >= 0x21 && STRING.charAt(i) <= 0x7D){
						ValidCharacters++;
					}
				}
				if(ValidCharacters > 0) {
					for(int l2 = CODE.length()-1; l2 >= 0; l2--){
						if(CODE.charAt(l2) == 0x20 || CODE.charAt(l2) == 0x00){
							CODE.replace(l2,l2+1,"");
						}else{
							break;
						}
					}
					// Runs of spaces are collapsed, longest first. Single quotes are doubled so
					// the name fits inside the SQL string literal.
					Code = CODE.toString()
							.replace("        "," ")
							.replace("       "," ")
							.replace("      "," ")
							.replace("     "," ")
							.replace("    "," ")
							.replace("   "," ")
							.replace("  "," ")
							.replace("'","''");
				}
				// Users 0 and 1 always get a name, so HigestUser is at least 2 whenever there are
				// two or more users.
				if(l == 0 && Code.length() <= 0){Code = "Engineer";}
				if(l == 1 && Code.length() <= 0){Code = "Master";}

				// HigestUser ends as one more than the index of the last user with a name.
				if(Code.length() > 0){HigestUser = (l+1);}

				Log.w("Connections", "User" + l + " Text: " + Code);
				// SYNC0 clears the table and inserts every row. Other screens update a row if it
				// exists or insert it, and the update blanks user_code.
				if(Screen == SYNC0){
					Commands[l] = String.format(Locale.ENGLISH,"INSERT INTO Users (site_id, user_number, user_name) VALUES ('%d', '%d', '%s')", 1, l, Code);
					Log.w("Command: ", Commands[l]);
					database.writeToDatabase(Commands[l]);
				}else{
					Commands[l] = String.format(Locale.ENGLISH,"SELECT user_id FROM Users WHERE user_number = '%d'", l);
					Log.w("Command: ", Commands[l]);
					int count = database.countFromDatabase(Commands[l]);
					if(count > 0){
						Commands[l] = String.format(Locale.ENGLISH,"UPDATE Users SET user_code = '', user_name = '%s' WHERE site_id = '%d' AND user_number = '%d'", Code, 1, l);
						Log.w("Command: ", Commands[l]);
						database.writeToDatabase(Commands[l]);
					}else{
						Commands[l] = String.format(Locale.ENGLISH,"INSERT INTO Users (site_id, user_number, user_name) VALUES ('%d', '%d', '%s')", 1, l, Code);
						Log.w("Command: ", Commands[l]);
						database.writeToDatabase(Commands[l]);
					}
				}
				updateStage();
			}
		}catch (Exception e){
			Log.w("Connections", "Set User Text exception: " + e.toString());
		}
	}

	public void getUserCodes(){
		int offset = 0, NumberBytes = 100,UserLength = 3;
		int size = NumberBytes + 6;
		// For example, HigestUser 34 at 3 bytes each is 102 bytes, which is 2 reads and a 200-byte
		// Array.
		int reading = (int) Math.ceil(HigestUser * UserLength / (double) NumberBytes);
		int SIZE = NumberBytes * reading;
		byte[] Array = new byte[SIZE];
		if(!Disconnected && CancelTask == 0) {
			for (int i = 0; i < reading; i++) {
				if(CancelTask == 1){break;}
				Globals.UseWintexProtocol = 1;
				Log.w("Connections", "Getting Users Codes: ");
				byte A = 0x00,
						B = (byte) ((PanelMemory.USER_CODES + offset) >> 8),
						C = (byte) (PanelMemory.USER_CODES + offset);
				byte[] message = {A,
						B,
						C,  // lower byte
						(byte) size};
				message = wintexSumData(message, 'O');
				message = setMessage(message);
				sendData(message);
				if(!Disconnected){
					MESSAGE_TYPE = (byte) size;
					MESSAGE_BYTES = (byte) NumberBytes;
					MESSAGE_LENGTH = (byte) 0x71;
					checkForData();
					if (messageLength > 0) {
						try {
							System.arraycopy(BUFFER, 6, Array, offset, NumberBytes);
							offset += NumberBytes;
							String string = new String(Array, "ASCII");
							Log.w("Connections", "Get User Codes: " + string);
						} catch (Exception e) {
							Log.w("Connections", "Get User Codes exception: " + e.toString());
						}
					}
				}
			}
			Log.w("Connections","Got User Codes: ");
			setUserCodes(Array);
		}
	}

	public void setUserCodes(byte[] Array) {
		int UserLength = 3;
		for(int l = 0; l < HigestUser; l++){
			byte[] Letters = new byte[UserLength];
			System.arraycopy(Array, l * UserLength, Letters, 0, UserLength);
			String UserHB = Integer.toHexString(Letters[0] & 0xFF);
			String UserMB = Integer.toHexString(Letters[1] & 0xFF);
			String UserLB = Integer.toHexString(Letters[2] & 0xFF);

			if (UserHB.length() == 1) {
				UserHB = String.format(Locale.ENGLISH,"0%s", UserHB);
			}

			if (UserMB.length() == 1) {
				UserMB = String.format(Locale.ENGLISH,"0%s", UserMB);
			}

			if (UserLB.length() == 1) {
				UserLB = String.format(Locale.ENGLISH,"0%s", UserLB);
			}

			// The bytes are reordered as third, first, second, and the hex digits d, e and f are
			// removed. For example, 0x12, 0x34, 0xFF gives "ff1234", which becomes "1234".
			String Code = UserLB + UserHB + UserMB;
			Code = Code.replace("d","");
			Code = Code.replace("e","");
			Code = Code.replace("f","");
			Log.w("Connections", "User" + l + " Code: " + Code);
			String type, enabled, modes, recipes, devices, push, email, remember, fingerprint, button, sound;
			type = "Standard";enabled = "0";modes = "0";recipes = "0";devices = "0";push = "0";email = "0";remember = "1";fingerprint = "0";button = "0";sound = "0";
			// Users 0 and 1 get fixed types and permission flags. All other users default to
			// Standard and disabled.
			if(l == 0){
				type = "Engineer";enabled = "1";modes = "1";recipes = "1";devices = "1";push = "0";email = "0";remember = "0";
			}else if(l == 1){
				type = "Master";enabled = "1";modes = "1";recipes = "1";devices = "1";push = "1";email = "0";remember = "1";
			}
			if(Screen == SYNC0){
				// Fingerprint is only set for the user whose code matches the stored code, and
				// that user's remember flag is cleared.
				if(Globals.USERCODE.equals(Code) && Globals.USERFINGERPRINT.equals("1")){fingerprint = "1";remember = "0";}
				String Command = String.format(Locale.ENGLISH,"UPDATE Users SET user_code = '%s', user_type = '%s', user_enabled = '%s', user_modes = '%s', user_recipes = '%s', user_devices = '%s', user_push = '%s', user_email = '%s', user_remember = '%s', user_fingerprint = '%s', user_button = '%s', user_sound = '%s' WHERE site_id = '%d' AND user_number = '%d'", Code, type, enabled, modes, recipes, devices, push, email, remember, fingerprint, button, sound, 1, l);
				Log.w("Command: ", Command);
				database.writeToDatabase(Command);
			}else {
				// Outside SYNC0 only the type and code are written, so the other per-user settings
				// are kept.
				String Command = String.format(Locale.ENGLISH,"UPDATE Users SET user_type = '%s', user_code = '%s' WHERE site_id = '%d' AND user_number = '%d'", type, Code, 1, l);
				Log.w("Command: ", Command);
				database.writeToDatabase(Command);
			}
			updateStage();
		}
	}

	public void getUserAreasNew(){
		int offset = 0, NumberBytes = 100,UserLength = 2;
		int size = NumberBytes + 6;
		int reading = (int) Math.ceil(HigestUser * UserLength / (double) NumberBytes);
		int SIZE = NumberBytes * reading;
		byte[] Array = new byte[SIZE];
		if(!Disconnected && CancelTask == 0) {
			for (int i = 0; i < reading; i++) {
				if(CancelTask == 1){break;}
				Globals.UseWintexProtocol = 1;
				Log.w("Connections", "Getting Users Areas: ");
				byte A = 0x00,
						B = (byte) ((PanelMemory.USER_AREAS + offset) >> 8),
						C = (byte) (PanelMemory.USER_AREAS + offset);
				byte[] message = {A,
						B,
						C,  // lower byte
						(byte) size};
				message = wintexSumData(message, 'O');
				message = setMessage(message);
				sendData(message);
				if (!Disconnected) {
					MESSAGE_TYPE = (byte) size;
					MESSAGE_BYTES = (byte) NumberBytes;
					MESSAGE_LENGTH = (byte) 0x71;
					checkForData();
					if (messageLength > 0) {
						try {
							System.arraycopy(BUFFER, 6, Array, offset, NumberBytes);
							offset += NumberBytes;
							String string = new String(Array, "ASCII");
							Log.w("Connections", "Get User Areas: " + string);
						} catch (Exception e) {
							Log.w("Connections", "Get User Areas exception: " + e.toString());
						}
					}
				}
			}
			Log.w("Connections","Got User Areas: ");
			setUserAreasNew(Array);
		}
	}

	public void setUserAreasNew(byte[] Array) {
		int UserLength = 2;
		for(int l = 0; l < HigestUser; l++){
			byte[] Letters = new byte[UserLength];
			System.arraycopy(Array, l * UserLength, Letters, 0, UserLength);
			// The first byte is printed first. For example, 0x03, 0x00 gives "0300".
			String UserLB = Integer.toHexString(Letters[0] & 0xFF);
			String UserHB = Integer.toHexString(Letters[1] & 0xFF);

			if (UserLB.length() == 1) {
				UserLB = String.format(Locale.ENGLISH,"0%s", UserLB);
			}

			if (UserHB.length() == 1) {
				UserHB = String.format(Locale.ENGLISH,"0%s", UserHB);
			}

			String Code = UserLB + UserHB;

			Log.w("Connections", "User" + l + " Areas: " + Code);
			String Command = String.format(Locale.ENGLISH,"UPDATE Users SET user_areas = '%s' WHERE site_id = '%d' AND user_number = '%d'", Code, 1, l);
			Log.w("Command: ", Command);
			database.writeToDatabase(Command);
			updateStage();
		}
	}


}
