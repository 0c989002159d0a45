/*
 * Runs an encrypted byte channel to a remote endpoint. zalbelor_UDL_connect asks an HTTP API for a
 * host, port, init data and key, signing the request with MD5 hashes over stored device values. It
 * then opens a TCP socket, sends the init data, reads a 16-byte IV and builds the cipher.
 * zalbelor_UDL_read and zalbelor_UDL_write exchange encrypted data only after connect has
 * succeeded, and zalbelor_UDL_disconnect releases everything. Each public method first sets
 * lastErrorCodeUDL to -1, then to 0 for success, 1 for bad input or data, or 2 for connection
 * failures.
 */
package com.zalbelor.integration;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public class zalbelor_UDL {
	zalbelor_Core emzCoreObj = null;
	zalbelor_Crypt emzCryptObj = null;
	Socket udlSocket = null;
	OutputStream udlOutputStream = null;
	InputStream udlInputStream = null;
	PrintStream udlPrintStream = null;
	/**
	 * Applied through setSoTimeout, so each blocking socket read waits at most 10 000 ms and then
	 * throws, which callers turn into code 2.
	 */
	int socketReadTimeout = 10*1000;
	int lastErrorCodeUDL;
	String lastErrorStringUDL;

	/**
	 * Only the core helper is created here; the socket, streams and cipher exist only after a
	 * successful connect.
	 */
	public zalbelor_UDL() {
		emzCoreObj = new zalbelor_Core();
	}

	// Public Functions
	public int zalbelor_UDL_connect(Context c, String inst, String udlParams, String usrPin) {
		
		lastErrorCodeUDL = -1;
		lastErrorStringUDL = "Currently Working";
		
		// A non-numeric installation number fails with code 1 before any network access.
		if(emzCoreObj.isNumeric(inst)) { 
			// Determine PIN to use
			if (emzCoreObj.fetchData(c, "emzPinPreferance").equals("0")) {
				String usrPinEncrypted = emzCoreObj.fetchData(c, "emzUsrPin");
				usrPin = emzCoreObj.decryptPin(usrPinEncrypted, c);
			}
			
			String cmd = "udl";
			String uid = emzCoreObj.fetchData(c, "emzUid");
			String dn = emzCoreObj.fetchData(c, "emzDn");
			String enrolmentToken = emzCoreObj.fetchData(c, "emzEnrolToken");
			String hwHash = emzCoreObj.hardwarehash(c);
			String uPIN = usrPin;
			// Unix time in whole seconds: for example, 1700000000500 ms becomes "1700000000".
			long epoch = System.currentTimeMillis() / 1000;
			String ts = Long.toString(epoch);
			String p = "A";
			String udlparams = udlParams;
			
			// authhash binds the timestamp, device hash, enrolment token, command, uid and dn;
			// authhash2 hashes the timestamp with a hash of uid, PIN and dn, so the PIN itself
			// never appears in the URL.
			String authhash = emzCoreObj.md5string(ts+hwHash+enrolmentToken+cmd+uid+dn);
			String authhash2 = emzCoreObj.md5string(ts+emzCoreObj.md5string(uid+uPIN+dn));
			// Values are concatenated unescaped, so they must already be valid in a query string.
			String urlstr = zalbelor_Core.apiUrl+"?c="+cmd+"&uid="+uid+"&dn="+dn+"&ts="+ts+"&authhash="+authhash+"&i="+inst+"&udlparams="+udlparams+"&p="+p+"&authhash2="+authhash2;
			try {
				URL url = new URL(urlstr);
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				
				String httpRequestResult;
				String resultCode;
				String resultMsg;
				httpRequestResult = emzCoreObj.readStream(httpConnection.getInputStream());
				resultCode = emzCoreObj.xmlparse(httpRequestResult,"code");
				resultMsg = emzCoreObj.xmlparse(httpRequestResult, "msg");
				// A "code" tag of "0" means success; any other value is reported with code 1 as
				// "Error - code - msg".
				if (resultCode.equals("0")) {
					
					String pxInitData = emzCoreObj.xmlparse(httpRequestResult, "initdata");
					String pxIP = emzCoreObj.xmlparse(httpRequestResult, "ip");
					// A missing or non-numeric port throws here, before the inner try, so the
					// outer catch reports "Unable to fetch connection details".
					int pxPort = Integer.parseInt(emzCoreObj.xmlparse(httpRequestResult, "port"));
					String aesKey = emzCoreObj.xmlparse(httpRequestResult,"key");
					// Open connection to returned IP and Port
					try {
						udlSocket = new Socket(pxIP,pxPort);
						udlSocket.setSoTimeout(socketReadTimeout);
						udlOutputStream = udlSocket.getOutputStream();
						udlPrintStream = new PrintStream(udlOutputStream);
						// The init data is sent as text and flushed at once, because the server
						// replies with the IV only after receiving it.
						udlPrintStream.print(pxInitData);
						udlPrintStream.flush(); 
						
						// wait for reply
						byte[] ivBuffer = new byte[16];
						int bytesRead = 0;
						udlInputStream = udlSocket.getInputStream();
						
						int ivRead = 0;
						// Keeps reading until 16 bytes have arrived or read returns end of stream;
						// for example, reads of 10 and then 6 bytes fill the IV.
						while (bytesRead < 16 && (ivRead = udlInputStream.read(ivBuffer, bytesRead, 16 - bytesRead)) > 0) {
							bytesRead += ivRead;
						}
						
						// check iv is correct length
						if(bytesRead != 16) {
							// incorrect connection details?
							lastErrorCodeUDL=2;
							lastErrorStringUDL="Failed to initiate connection correctly";
							return lastErrorCodeUDL;
						} else {
							// The key from the API and the IV from the socket together set up the
							// cipher that read and write depend on.
							emzCryptObj = new zalbelor_Crypt(aesKey,ivBuffer);
						}
						lastErrorCodeUDL=0;
						lastErrorStringUDL="Success";
						return lastErrorCodeUDL;
					} catch (Exception e) {
						// no connection with TCD
						lastErrorCodeUDL=2;
						lastErrorStringUDL="Failed to initiate a connection with the TCD";		
						return lastErrorCodeUDL;
					}
				} else {
					// API returned error
					lastErrorCodeUDL=1;
					lastErrorStringUDL="Error - "+resultCode+" - "+resultMsg;
					return lastErrorCodeUDL;
				}
			} catch (Exception e) {
				// cant fetch connection details
				lastErrorCodeUDL=2;
				lastErrorStringUDL="Unable to fetch connection details";		
				return lastErrorCodeUDL;
			}
			
		} else {
			// invalid installtion number
			lastErrorCodeUDL=1;
			lastErrorStringUDL="Invalid Installtion Number";		
			return lastErrorCodeUDL;
		}
	}

	/*
	 * UDL Communications
	 */
	public byte[] zalbelor_UDL_read() {
		byte[] emptyArrayReturnOnError = {};
		lastErrorCodeUDL = -1;
		lastErrorStringUDL = "Currently Working";
		
		if(udlSocket != null) {
			try {
				int bytesread=0;
				// Does not wait for data: if nothing is buffered yet, it returns an empty array
				// with code 1.
				if (udlInputStream.available() != 0) {
					byte[] bLen = new byte[1];
					int rec = udlInputStream.read(bLen,0,1);
					if (rec == 0 && bLen[0] == 0) {
						lastErrorCodeUDL=1;
						lastErrorStringUDL="No data ready to recieve";
						return emptyArrayReturnOnError;
					}
					// The first byte is an unsigned count of 16-byte blocks; for example, 0x03
					// means 48 bytes, and the largest value, 0xFF, means 4080.
					int expectedData = (bLen[0] & 0xFF)*16;
					int totalExpectedData = expectedData;
					int thisLoopExpectedData = (bLen[0] & 0xFF)*16;
					int fetchedData = 0;
					
					byte[] dataIn = new byte[expectedData];
					
					// this will loop until all data is read, buffer should stop things been over written... 
					while (fetchedData != totalExpectedData) {
						// only ask for what is still outstanding
						thisLoopExpectedData = expectedData;
						// If some data is buffered but less than what is still owed, only that
						// much is requested; otherwise the full remainder is requested, and the
						// read blocks until the socket timeout. For 48 expected with 20 buffered,
						// the reads take 20 and then 28.
						if (thisLoopExpectedData > udlInputStream.available() && udlInputStream.available() > 0) { // if there is less data available than what is expected
							thisLoopExpectedData = udlInputStream.available();
						}
						bytesread = udlInputStream.read(dataIn,fetchedData,thisLoopExpectedData);				
						// End of stream stops the loop early, and the shortfall is then reported
						// as "Failed to fetch all data".
						if (bytesread < 0) {
							break;
						}
						fetchedData += bytesread;
						expectedData -= bytesread;
					}
					
					if(totalExpectedData == fetchedData) {
						try {
							lastErrorCodeUDL=0;
							lastErrorStringUDL="Success";
							
							// The whole frame is decrypted at once; the success code set just
							// above is overwritten with code 1 if decryption throws.
							return emzCryptObj.DecryptData(dataIn);
						} catch (Exception ee) {
							lastErrorCodeUDL=1;
							lastErrorStringUDL="Failed to Decrypt Data";
							return emptyArrayReturnOnError;
						}
					} else {
						lastErrorCodeUDL=1;
						lastErrorStringUDL="Failed to fetch all data";
						return emptyArrayReturnOnError;
					}						
				} else {
					lastErrorCodeUDL=1;
					lastErrorStringUDL="No data ready to recieve";
					return emptyArrayReturnOnError;
				}
			} catch (IOException e) {
				// no connection
				lastErrorCodeUDL=2;
				lastErrorStringUDL="No Connection available, you must connect first";		
				return emptyArrayReturnOnError;				
			}
		} else {
			// No connection available
			lastErrorCodeUDL=2;
			lastErrorStringUDL="No Connection available, you must connect first";		
			return emptyArrayReturnOnError;
		}
	}
	
	public int zalbelor_UDL_write(byte[] rawData) {
		// The chunk count is ceil(length / 4064); for example, 10000 bytes give three chunks of
		// 4064, 4064 and 1872.
		byte[][] rawDataSplit = new byte[(int) Math.ceil(rawData.length / 4064.0)][];
		lastErrorCodeUDL = -1;
		lastErrorStringUDL = "Currently Working";
		// data is sent in chunks of at most 4064 bytes
		Integer numberOfArraysNeeded = (int) Math.ceil(rawData.length / 4064.0);
		// All three are set only by a successful connect and cleared by disconnect.
		if(emzCryptObj != null && udlSocket != null && udlOutputStream != null) {
			if (rawData.length > 0) {
				
				try {
					int i = 0;
					while(i < numberOfArraysNeeded) {
						Integer startPos = i*4064;
						Integer dataLength = 4064;
						
						// Only the last chunk takes the remainder; every earlier chunk is exactly
						// 4064 bytes.
						if (i == (numberOfArraysNeeded-1)) {
						    dataLength = rawData.length - startPos;
						}
						
						rawDataSplit[i] = new byte[dataLength];
						System.arraycopy(rawData,startPos, rawDataSplit[i], 0, dataLength);
						
						
						// Each chunk is encrypted on its own and written straight away, so chunks
						// sent before a failure have already left.
						byte[] edata = emzCryptObj.EncryptData(rawDataSplit[i]);
						
						try {
							udlPrintStream.write(edata);
							udlPrintStream.flush();
							// PrintStream swallows IOExceptions, so checkError is the only sign
							// that a write failed; the thrown exception turns it into code 2.
							if (udlPrintStream.checkError()) {
								throw new IOException();
							}
						} catch (Exception e) {
							// problem with connection?
							lastErrorCodeUDL=2;
							lastErrorStringUDL="Problem with connection";
							return lastErrorCodeUDL;
						}
						i++;
					}
					
					if (i != 0) {
						lastErrorCodeUDL=0;
						lastErrorStringUDL="Success";
						return lastErrorCodeUDL; 
					} else {
						// nothing sent?
						lastErrorCodeUDL=1;
						lastErrorStringUDL="Did not send any data - unable to find any data to send";
						return lastErrorCodeUDL;
					}
				} catch (Exception e) {
					lastErrorCodeUDL=1;
					lastErrorStringUDL="Failed to Encrypt Data";
					return lastErrorCodeUDL;
				}
				
			} else{
				// An empty input sends nothing and returns code 1 with an empty message.
				lastErrorCodeUDL=1;
				lastErrorStringUDL="";
				return lastErrorCodeUDL;
			}
		} else {
			lastErrorCodeUDL=2;
			lastErrorStringUDL="No Connection available, you must connect first";
			return lastErrorCodeUDL;
		}
	}
	
	/**
	 * Each resource is closed in its own try, so one failure does not stop the rest. Nulling the
	 * fields makes read and write report "you must connect first" afterwards. The method always
	 * ends with code 0.
	 */
	public void zalbelor_UDL_disconnect() {
		lastErrorCodeUDL = -1;
		lastErrorStringUDL = "Currently Working";
		
		try {
			if (udlOutputStream != null) {
				udlOutputStream.close();
				udlOutputStream = null;
			}
		} catch (Exception e) {}
		
		try {
			if (udlPrintStream != null) {
			 udlPrintStream.close();
			 udlPrintStream = null;
			}
		} catch (Exception e) {}
		
		try {
			if(udlInputStream != null) {
				udlInputStream.close();
				udlInputStream = null;
			}
		} catch (Exception e) {}
		
		try {
			if (udlSocket != null) {
				udlSocket.close();
				udlSocket = null;
			}
		} catch (Exception e) {}
		
		try {
			if(emzCryptObj != null) {
				emzCryptObj = null;
			}
		} catch (Exception e) {}
		
		lastErrorCodeUDL=0;
		lastErrorStringUDL="Success";
	}

}
