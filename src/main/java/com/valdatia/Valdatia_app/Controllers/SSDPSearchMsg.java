/*
 * Builds the text of an SSDP M-SEARCH multicast discovery request.
 */
package com.valdatia.Valdatia_app.Controllers;

public class SSDPSearchMsg{

  String mST; //Search Target
  int mMX=3;  //Delay response

  public SSDPSearchMsg(String ST){
    mST = ST;
  }

  @Override
  public String toString(){
    // The target is inserted as given, so ST must carry its own "ST: " prefix.
    return "M-SEARCH * HTTP/1.1\r\n" +
           mST +"\r\n"+
           "HOST: 239.255.255.250:1900\r\n" + //dont change!
           "MX: "+mMX+"\r\n" +
           "MAN: \"ssdp:discover\"\r\n\r\n"; //dont change!
  }
}
