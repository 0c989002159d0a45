package com.valdatia.Valdatia_app.Controllers;

import android.util.Log;
import com.valdatia.Valdatia_app.Interfaces.LCDInterface;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each request sends a message built by setMessage through sendData, calls checkForData, then
 * decodes the reply from buffer as characters or BUFFER as bytes.
 */
public class Connections extends Thread implements Runnable {
	public 	boolean 			Exit,Full,Part,PanelReady,Connected,OP1ON,OP2ON,OP3ON;
	public 	String 				buffer;
	public 	PanelInterface 		owner = null;
	public  static LCDInterface LCDInterface = null;
	/**
	 * These buffers are static, so every instance shares them.
	 */
	public  static byte[] 		BUFFER, BUFFERHOME;
	public  static byte[] 		BUFFEROUTPUT = new byte[256];
	public  static byte[] 		BUFFERTEMP = new byte[256];
	public  int CancelTask;
	public  int messageLength;


	/************************************** AREA TEXT *******************************************/
	public void getAreaText(){
		int Low = '1', High = 'A', Number = 2;
		// Each request fetches two area names, so this runs NumberOfAreas / 2 times.
		for (int A = 0; A < Globals.NumberOfAreas / Number; A++) {

			if (Globals.ConnectedPanelType == Globals.ptE640) {
				if (Low > '0') {
					Low = '4';
				} else if (Low > ' ') {
					Low = '3';
				} else if (Low > '\20') {
					Low = '2';
				}
			}
			try {
				if (Globals.ConnectedPanelRange == Globals.prPremierInt && Globals.PanelSWVersion >= 1610) {
					// This request layout leaves out the High byte.
					byte[] xyz = new byte[]{(byte) 0x58, (byte) 0x39, (byte) Low, (byte) Number};
					xyz = setMessage(xyz);
					sendData(xyz);
				} else {
					byte[] xyz = new byte[]{(byte) 0x58, (byte) 0x39, (byte) Low, (byte) High, (byte) Number};
					xyz = setMessage(xyz);
					sendData(xyz);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.i("Exception", e1.toString());
			} finally {
				// The reply is read even if the send threw.
				checkForData();
			}

			// A cancel request or a lost connection ends the whole loop, not just this pass.
			if(CancelTask != 1 && Connected) {
				if(messageLength == 32) {
					// Each reply carries two 16-character area names
					try {
						StringBuilder Buf = new StringBuilder();
						Buf.setLength(0);
						for (int i = 0; i < messageLength / 2; i++) {
							Buf.append(buffer.charAt(i));
						}
						String ZoneText = checkText(Buf.toString(), 16);
						// AREATEXTARRAY is indexed from 0 by High - 'A', so the pass with High =
						// 'C' fills entries 2 and 3.
						Globals.AREATEXTARRAY.put(High - 65, ZoneText);

						Buf = new StringBuilder();
						Buf.setLength(0);
						for (int i = 16; i < messageLength; i++) {
							Buf.append(buffer.charAt(i));
						}
						ZoneText = checkText(Buf.toString(), 16);
						Globals.AREATEXTARRAY.put(High - 65 + 1, ZoneText);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("Area Text Exception: ", e.toString());
					}
				}
				// High advances even when the reply was not 32 characters, so those two entries
				// keep their previous text.
				High += Number;
			} else {
				return;
			}
		}
	}

	public void syncClock() throws Exception {

		// Because PhoneLocation is set to 1 here, the send below depends only on Connected.
		Globals.PhoneLocation = 1;

		if (Connected && Globals.PhoneLocation == 1) {
			byte[] xyz;

			SimpleDateFormat DATEDD = new SimpleDateFormat("dd");
			int DDD = Integer.valueOf(DATEDD.format(new Date()));
			byte DD = (byte) DDD;
			SimpleDateFormat DATEMM = new SimpleDateFormat("MM");
			int MMM = Integer.valueOf(DATEMM.format(new Date()));
			byte MM = (byte) MMM;
			SimpleDateFormat DATEYY = new SimpleDateFormat("yy");
			int YYY = Integer.valueOf(DATEYY.format(new Date()));
			byte YY = (byte) YYY;
			SimpleDateFormat DATEHH = new SimpleDateFormat("HH");
			int HHH = Integer.valueOf(DATEHH.format(new Date()));
			byte HH = (byte) HHH;
			SimpleDateFormat DATEmm = new SimpleDateFormat("mm");
			int mmm = Integer.valueOf(DATEmm.format(new Date()));
			byte mm = (byte) mmm;

			try {
				// Each field is a single byte; the two-digit year runs 0 to 99 and every value
				// fits.
				xyz = new byte[]{(byte) 0x54, (byte) DD, (byte) MM, (byte) YY, (byte) HH, (byte) mm};
				xyz = setMessage(xyz);
				sendData(xyz);
				checkForData();
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.i("Exception", e1.toString());
			}
		}
	}
	/**************************************** AREA STATUS ****************************************/
	byte AreaStart, AreaEnd;

	private void getAreaStatus() {
		// Start and end bytes select the range of area status returned; the con option widens it
		// to 0 to 100.
		if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
			AreaStart = (byte) 7;
			AreaEnd = (byte) 10;
		} else {
			AreaStart = (byte) 16;
			AreaEnd = (byte) 100;
		}
		if (Globals.CompileOption == Globals.con) {
			Globals.UseWintexProtocol = 0;
			AreaStart = (byte) 0;
			AreaEnd = (byte) (100);
		}

		try {
			Globals.UseWintexProtocol = 0;
			byte[] ADS = new byte[]{(byte) 0x50, (byte) AreaStart, (byte) AreaEnd};
			ADS = setMessage(ADS);
			sendData(ADS);
			checkForData();
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}

		try {
			if (!Globals.BASICARMING && Globals.CompileOption != Globals.con) {
				setAreaOutputs();

				if (owner != null) {
					owner.somethingChanged();
				}
			} else {
				checkSomethingChanged();
				if (Globals.CompileOption == Globals.con) {
					// After checkSomethingChanged, BUFFERTEMP and BUFFER are the same array, so
					// BUFFERHOME shares the latest area reply.
					BUFFERHOME = BUFFERTEMP;
				} else {
					// The flag is forced true here whatever checkSomethingChanged found, so the
					// owner is always notified on this path.
					Globals.SomethingChanged = true;
					somethingHasChanged();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}
	}

	public void setAreaOutputs() {
		if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
			// Single-area cases use bit n-1 of the low nibble and bit n+3 of the high nibble; area
			// 3 uses masks 4 and 64. Values above 4 leave the flags unchanged.
			switch (Globals.ShowSmartkeyAreas) {
				case 0:
					// All four Premier Int areas are ready only when every ready bit selected in
					// SmartkeyAreasB1 is set in BUFFER[2].
					PanelReady = ((BUFFER[2] & 15) & (Globals.SmartkeyAreasB1 & 15)) == (Globals.SmartkeyAreasB1 & 15);
					Full = (BUFFER[9] & 15) != 0;
					Part = (BUFFER[1] & 240) != 0;
					Exit = (BUFFER[0] & 240) != 0;
					Globals.SmartkeyAreasB12 = Globals.SmartkeyAreasB1 & 15;
					break;
				case 1:
					PanelReady = ((BUFFER[2] & 1) & (Globals.SmartkeyAreasB1 & 1)) == (Globals.SmartkeyAreasB1 & 1);
					Full = (BUFFER[9] & 1) != 0;
					Part = (BUFFER[1] & 16) != 0;
					Exit = (BUFFER[0] & 16) != 0;
					Globals.SmartkeyAreasB12 = 1;
					break;
				case 2:
					PanelReady = ((BUFFER[2] & 2) & (Globals.SmartkeyAreasB1 & 2)) == (Globals.SmartkeyAreasB1 & 2);
					Full = (BUFFER[9] & 2) != 0;
					Part = (BUFFER[1] & 32) != 0;
					Exit = (BUFFER[0] & 32) != 0;
					Globals.SmartkeyAreasB12 = 2;
					break;
				case 3:
					PanelReady = ((buffer.charAt(2) & 4) & (Globals.SmartkeyAreasB1 & 4)) == (Globals.SmartkeyAreasB1 & 4);
					Full = (BUFFER[9] & 4) != 0;
					Part = (BUFFER[1] & 64) != 0;
					Exit = (BUFFER[0] & 64) != 0;
					Globals.SmartkeyAreasB12 = 4;
					break;
				case 4:
					PanelReady = ((BUFFER[2] & 8) & (Globals.SmartkeyAreasB1 & 8)) == (Globals.SmartkeyAreasB1 & 8);
					Full = (BUFFER[9] & 8) != 0;
					Part = (BUFFER[1] & 128) != 0;
					Exit = (BUFFER[0] & 128) != 0;
					Globals.SmartkeyAreasB12 = 8;
					break;
			}
		} else {
			// Cases 1 to 8 read bit n-1 of bytes 12, 14 and 6; cases 9 to 16 read bit n-9 of bytes
			// 13, 15 and 7. Values above 16 leave the flags unchanged.
			switch (Globals.ShowSmartkeyAreas) {
				case 0:
					// Both masks must be fully matched for the panel to count as ready.
					PanelReady = (BUFFER[0] & Globals.SmartkeyAreasB1) == Globals.SmartkeyAreasB1 && (BUFFER[1] & Globals.SmartkeyAreasB2) == Globals.SmartkeyAreasB2;
					Full = (BUFFER[12] != 0) || (BUFFER[13] != 0);
					Part = (BUFFER[14] != 0) || (BUFFER[15] != 0);
					Exit = (BUFFER[6] != 0) || (BUFFER[7] != 0);
					Globals.SmartkeyAreasB12 = Globals.SmartkeyAreasB1;
					Globals.SmartkeyAreasB22 = Globals.SmartkeyAreasB2;
					break;
				case 1:
					PanelReady = (BUFFER[0] & 1) != 0;
					Full = (BUFFER[12] & 1) != 0;
					Part = (BUFFER[14] & 1) != 0;
					Exit = (BUFFER[6] & 1) != 0;
					Globals.SmartkeyAreasB12 = 1;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 2:
					PanelReady = (BUFFER[0] & 2) != 0;
					Full = (BUFFER[12] & 2) != 0;
					Part = (BUFFER[14] & 2) != 0;
					Exit = (BUFFER[6] & 2) != 0;
					Globals.SmartkeyAreasB12 = 2;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 3:
					PanelReady = (BUFFER[0] & 4) != 0;
					Full = (BUFFER[12] & 4) != 0;
					Part = (BUFFER[14] & 4) != 0;
					Exit = (BUFFER[6] & 4) != 0;
					Globals.SmartkeyAreasB12 = 4;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 4:
					PanelReady = (BUFFER[0] & 8) != 0;
					Full = (BUFFER[12] & 8) != 0;
					Part = (BUFFER[14] & 8) != 0;
					Exit = (BUFFER[6] & 8) != 0;
					Globals.SmartkeyAreasB12 = 8;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 5:
					PanelReady = (BUFFER[0] & 16) != 0;
					Full = (BUFFER[12] & 16) != 0;
					Part = (BUFFER[14] & 16) != 0;
					Exit = (BUFFER[6] & 16) != 0;
					Globals.SmartkeyAreasB12 = 16;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 6:
					PanelReady = (BUFFER[0] & 32) != 0;
					Full = (BUFFER[12] & 32) != 0;
					Part = (BUFFER[14] & 32) != 0;
					Exit = (BUFFER[6] & 32) != 0;
					Globals.SmartkeyAreasB12 = 32;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 7:
					PanelReady = (BUFFER[0] & 64) != 0;
					Full = (BUFFER[12] & 64) != 0;
					Part = (BUFFER[14] & 64) != 0;
					Exit = (BUFFER[6] & 64) != 0;
					Globals.SmartkeyAreasB12 = 64;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 8:
					PanelReady = (BUFFER[0] & 128) != 0;
					Full = (BUFFER[12] & 128) != 0;
					Part = (BUFFER[14] & 128) != 0;
					Exit = (BUFFER[6] & 128) != 0;
					Globals.SmartkeyAreasB12 = 128;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 9:
					PanelReady = (BUFFER[0] & 1) != 0;
					Full = (BUFFER[13] & 1) != 0;
					Part = (BUFFER[15] & 1) != 0;
					Exit = (BUFFER[7] & 1) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 1;
					break;
				case 10:
					PanelReady = (BUFFER[0] & 2) != 0;
					Full = (BUFFER[13] & 2) != 0;
					Part = (BUFFER[15] & 2) != 0;
					Exit = (BUFFER[7] & 2) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 2;
					break;
				case 11:
					PanelReady = (BUFFER[0] & 4) != 0;
					Full = (BUFFER[13] & 4) != 0;
					Part = (BUFFER[15] & 4) != 0;
					Exit = (BUFFER[7] & 4) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 4;
					break;
				case 12:
					PanelReady = (BUFFER[0] & 8) != 0;
					Full = (BUFFER[13] & 8) != 0;
					Part = (BUFFER[15] & 8) != 0;
					Exit = (BUFFER[7] & 8) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 8;
					break;
				case 13:
					PanelReady = (BUFFER[0] & 16) != 0;
					Full = (BUFFER[13] & 16) != 0;
					Part = (BUFFER[15] & 16) != 0;
					Exit = (BUFFER[7] & 16) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 16;
					break;
				case 14:
					PanelReady = (buffer.charAt(0) & 32) != 0;
					Full = (BUFFER[13] & 32) != 0;
					Part = (BUFFER[15] & 32) != 0;
					Exit = (BUFFER[7] & 32) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 32;
					break;
				case 15:
					PanelReady = (BUFFER[0] & 64) != 0;
					Full = (BUFFER[13] & 64) != 0;
					Part = (BUFFER[15] & 64) != 0;
					Exit = (BUFFER[7] & 64) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 64;
					break;
				case 16:
					PanelReady = (BUFFER[0] & 128) != 0;
					Full = (BUFFER[13] & 128) != 0;
					Part = (BUFFER[15] & 128) != 0;
					Exit = (BUFFER[7] & 128) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 128;
					break;
			}
		}
	}

	/**************************************** OUTPUT STATUS ******************************************/
	private void getOutputStatus() {
		try {
			byte[] ODS = new byte[]{(byte) 0x4F, (byte) 0x3F};
			if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
				ODS = new byte[]{(byte) 0x53, (byte) 0x03, (byte) 0x01};
			}
			Globals.UseWintexProtocol = 0;
			ODS = setMessage(ODS);
			sendData(ODS);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		} finally {
			checkForData();
		}
		try {
			if (Globals.CompileOption == Globals.con) {
				// This assignment shares the reply array rather than copying it.
				BUFFEROUTPUT = BUFFER;
			} else {
				// Screens 71 and 72 only notify the owner when the raw reply differs from the last
				// one.
				if (Globals.SelectedScreen != 71 && Globals.SelectedScreen != 72) {
					if (Globals.ConnectedPanelRange == Globals.prPremierInt){
						// Premier Int reports outputs 1 and 2 in bits 4 and 5 and has no output 3.
						OP1ON = (BUFFER[0] & 16) != 0;
						OP2ON = (BUFFER[0] & 32) != 0;
						OP3ON = false;
					} else {
						OP1ON = (BUFFER[0] & 1) != 0;
						OP2ON = (BUFFER[0] & 2) != 0;
						OP3ON = (BUFFER[0] & 4) != 0;
					}

					if (owner != null) {
						owner.somethingChanged();
					}
				} else {
					checkSomethingChanged();
					somethingHasChanged();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}

	}

	public void checkSomethingChanged() {
		Globals.SomethingChanged = false;
		// An empty BUFFERARRAY, as before any reply has been stored, always counts as a change.
		if (!Globals.BUFFERARRAY.equals("")) {
			for (int i = 0; i < BUFFER.length; i++) {
				if (BUFFERTEMP[i] != BUFFER[i]) {
					Globals.SomethingChanged = true;
					break;
				}
			}
		} else {
			Globals.SomethingChanged = true;
		}
		// BUFFERTEMP now refers to the same array as BUFFER, so a later comparison finds a change
		// only if BUFFER has been replaced by a different array in between.
		BUFFERTEMP = BUFFER;
		Globals.BUFFERARRAY = buffer;
	}

	public void somethingHasChanged(){
		if(Globals.SomethingChanged) {
			// The flag is cleared before notifying, so each detected change notifies the owner
			// once.
			Globals.SomethingChanged = false;
			if (owner != null) {
				owner.somethingChanged();
			}
		}
	}
	/**************************************** LCD STATUS ******************************************/
	private void getLCDStatus() {
		int KEY;
		StringBuffer buf = new StringBuffer();

		try {
			// The MQTT path always uses the Wintex request.
			if(Globals.USINGMQTT.equals("1")){
				Globals.UseWintexProtocol = 1;
			}

			if (Globals.UseWintexProtocol == 1) {
				byte A,B,C;
				// The address is sent as three bytes, most significant first.
				A = (byte) (PanelMemory.Add_OnlineRKP >> 16);
				B = (byte) (PanelMemory.Add_OnlineRKP >> 8);
				C = (byte) (PanelMemory.Add_OnlineRKP >> 0);
				byte[] LC = new byte[]{A, B, C, (byte) 0x21};
				LC = wintexSumData(LC, 'R');

				LC = setMessage(LC);
				sendData(LC);
				checkForData();

				// LCD text is the 32 characters at positions 6 to 37 of the reply.
				if (buffer.length() >= 38) {
					for (int i = 6; i < 38; i++) {

						KEY = buffer.charAt(i);

						if (KEY < 0) {
							KEY = 256 + KEY;
						}
						// Characters above 0x7F arrive offset by 0xFF00
						if (KEY > 127) {
							// For example 0xFFB0 becomes 0xB0.
							KEY = KEY - 65280;
						}
						buf.append((char) KEY);
					}
					Globals.LCDSTATUS = buf.toString();
					if (owner != null) {
						owner.onNewLCDStatus(Globals.LCDSTATUS);
					}
					if (LCDInterface != null) {
						LCDInterface.LCDStatus(Globals.LCDSTATUS);
					}
				} else {
					Log.w("GETLCD", "Buffer Length" + buffer.length());
				}
			} else {
				byte[] LC = new byte[]{(byte) 0x4C};
				LC = setMessage(LC);
				sendData(LC);
				checkForData();

				// A reply shorter than 32 characters throws inside the loop and is only logged.
				if (!buffer.contains("OK") && !buffer.contains("ERROR")) {
					for (int i = 0; i < 32; i++) {

						KEY = buffer.charAt(i);

						if (KEY < 0) {
							KEY = 256 + KEY;
						}
						if (KEY > 127) {
							KEY = KEY - 65280;
						}
						buf.append((char) KEY);
					}
					Globals.LCDSTATUS = buf.toString();
					// Line breaks become spaces so the status stays on one line.
					Globals.LCDSTATUS = Globals.LCDSTATUS.replace("\n", " ").replace("\r", " ");
					if (owner != null) {
						owner.onNewLCDStatus(Globals.LCDSTATUS);
					}
					if (LCDInterface != null) {
						LCDInterface.LCDStatus(Globals.LCDSTATUS);
					}
				} else {
					Log.w("GETLCD", "Buffer Length: ");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}
	}


	/**************************************** PANEL STATUS ******************************************/
	private void getPanelStatus() {
		try {
			byte[] PS = new byte[]{(byte) 0x56};
			PS = setMessage(PS);
			sendData(PS);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		} finally {
			checkForData();
		}
		// A reply shorter than five characters throws here, and the owner is then not notified.
		try{
			// Supply volts are 13.7 plus 0.07 per step of byte 1 above byte 0; with byte 0 = 128
			// and byte 1 = 144, 16 steps give 14.82 V.
			Globals.VOLT1 = 13.7 + ((Integer.valueOf(buffer.charAt(1)) - (Integer.valueOf(buffer.charAt(0)))) * 0.07);
			Globals.SysVolts = String.valueOf(String.format(("%.2f V"), Globals.VOLT1));
			Globals.VOLT2 = 13.7 + ((Integer.valueOf(buffer.charAt(2)) - (Integer.valueOf(buffer.charAt(0)))) * 0.07);
			Globals.BattVolts = String.valueOf(String.format(("%.2f V"), Globals.VOLT2));
			// Currents are 9 mA per step, so a byte of 50 reads as 450 mA.
			Globals.VOLT3 = (Integer.valueOf(buffer.charAt(3)) * 9);
			Globals.VOLT4 = (Integer.valueOf(buffer.charAt(4)) * 9);

			if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
				Globals.SysAmps = Globals.NotAvailable;
				Globals.BattAmps = Globals.NotAvailable;
				Globals.BattStandby = Globals.NotAvailable;
			} else {
				Globals.SysAmps = String.format("%d mA", Globals.VOLT3);
				Globals.BattAmps = String.format("%d mA", Globals.VOLT4);

				calculateStandby();

				Globals.BattStandby = String.valueOf(String.format(("%.2f Hours"), Globals.StandbyTime));
			}
			if (owner != null) {
				owner.somethingChanged();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}
	}


	public void calculateStandby(){
		// VOLT3 is in mA, so 450 becomes 0.45 A.
		Globals.BATT1 = Globals.VOLT3 / 1000F;
		Globals.StandbyTime = 0;

		float AlarmI = 0;
		AlarmI += Globals.BATT1;

		// The system current is used as the alarm current as well as the standby load.
		float BattCap = Globals.BatterySize - Globals.AlarmPeriod * 2 / 60 * AlarmI;
		// A zero current reading gives a floating-point division by zero, which yields an infinite
		// or NaN result rather than an exception.
		Globals.StandbyTime = BattCap/Globals.BATT1;
	}


	/**************************************** LOG STATUS ******************************************/
	private void getLogStatus() throws Exception {
		getLogPointer();
	}
}
