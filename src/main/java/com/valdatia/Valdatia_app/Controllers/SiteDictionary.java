/*
 * Keeps a list of site records, each a JSONObject of host, user, area, cloud, camera, output and
 * label settings, and moves it between three places: the flat static fields of Globals, the list
 * Globals.SITESARRAY, and one ';'-joined string under the SITES preference key. writeSite builds a
 * new SITEDICTIONARY from the Globals fields, and readSite copies a listed site back into them.
 * Each change to the list is saved by convertToString, which fills SAVEDSITES, and then saveSites;
 * getSiteDetails rebuilds the list from that stored text. saveSitesToDictionary converts older
 * per-site keys such as SITE_NAME1 once. All state is shared through Globals, so call order
 * matters.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields or constructor of its own. Every method reads and writes static fields of Globals
 * and the preferences in Globals.sharedPref, so any instance acts on the same shared data.
 */
public class SiteDictionary {

   /**
    * Migrates the older per-site preference keys into the list format. It builds the list,
    * serialises it into SAVEDSITES, writes the text and its size, then reloads the list by parsing
    * what was written. Afterwards the list holds freshly parsed objects rather than the ones
    * createSiteArray built.
    */
   public void saveSitesToDictionary() {

      // Set before the conversion starts, so it is true even when parts of the conversion log an
      // exception and carry on.
      Globals.AccountsConverted = true;

      createSiteArray();

      // Must come before saveSites, which writes whatever text SAVEDSITES holds; the returned
      // string is not used here.
      convertToString(Globals.SITESARRAY);

      saveSites();

      getSiteDetails();

   }



   /**
    * Rebuilds SITESARRAY from the numbered legacy keys. Each kept site goes through convertSite or
    * createSite to fill Globals, then writeSite to capture them in a new SITEDICTIONARY, which is
    * appended. Any list built earlier is discarded.
    */
   public void createSiteArray() {
      // Create JSONCArray for Sites
      Globals.SITESARRAY = new ArrayList<JSONObject>();

      // A zero count is raised to 1 and the change stays in Globals, so the loop runs at least
      // once and the first numbered keys are always examined.
      if (Globals.NumberOfSites == 0) {

         Globals.NumberOfSites = 1;

      }


      for (int i = 0; i < Globals.NumberOfSites; i++) {


         // Keys are 1-based while i is 0-based, so i = 0 reads SITE_NAME1 and SITE_SUMMARY1. An
         // absent key gives the empty string.
         Globals.SITENAME = Globals.sharedPref.getString(String.format("SITE_NAME%d", i + 1), "");

         Globals.SITESUMMARY = Globals.sharedPref.getString(String.format("SITE_SUMMARY%d", i + 1), "");


         // When both values equal the placeholder text that createSite writes, the site was never
         // filled in. Only the first such site is kept, as a fresh default, and later placeholder
         // sites are skipped. With NumberOfSites 3 and site 2 a placeholder, the list ends with 2
         // entries. Absent keys read as empty strings, which do not match, so they take the
         // conversion branch.
         if (Globals.SITENAME.equals("Site Name") && Globals.SITESUMMARY.equals("Site Summary")) {

            if (i == 0) {

               // createSite fills Globals with defaults, and writeSite then copies those Globals
               // into a new SITEDICTIONARY. Reversing the two would store the previous site's
               // values.
               createSite(i);
               writeSite(i);

               // writeSite makes a new JSONObject on each call, so each appended entry is a
               // separate object.
               Globals.SITESARRAY.add(Globals.SITEDICTIONARY);

            }

         } else {

            // convertSite loads this site's legacy keys into Globals before writeSite snapshots
            // them.
            convertSite(i);
            writeSite(i);

            Globals.SITESARRAY.add(Globals.SITEDICTIONARY);

         }
      }

   }




   /**
    * Overwrites slots 0 to 3 of each camera setting array with fixed values. The PTZ and control
    * paths differ per slot, with empty strings where a slot has none. The arrays must already
    * exist, as setArrays makes them, because the catch covers only JSONException. JSONArray.put at
    * an index replaces an existing entry or extends the array, padding any gap with null.
    */
   public static void setCameraDefaults() {
      try {
         Globals.CAMERANAMEARRAY.put(0, "Camera 1");
         Globals.CAMERANAMEARRAY.put(1, "Camera 2");
         Globals.CAMERANAMEARRAY.put(2, "Camera 3");
         Globals.CAMERANAMEARRAY.put(3, "Camera 4");
         Globals.CAMERAURLARRAY.put(0, "camera-host.example");
         Globals.CAMERAURLARRAY.put(1, "camera-host.example");
         Globals.CAMERAURLARRAY.put(2, "camera-host.example");
         Globals.CAMERAURLARRAY.put(3, "camera-host.example");
         Globals.CAMERAPORTARRAY.put(0, "81");
         Globals.CAMERAPORTARRAY.put(1, "82");
         Globals.CAMERAPORTARRAY.put(2, "83");
         Globals.CAMERAPORTARRAY.put(3, "84");
         Globals.CAMERACOMMARRAY.put(0, "/snapshot.cgi");
         Globals.CAMERACOMMARRAY.put(1, "/snapshot.cgi");
         Globals.CAMERACOMMARRAY.put(2, "/snapshot.cgi");
         Globals.CAMERACOMMARRAY.put(3, "/snapshot.cgi");
         Globals.CAMERAUSERARRAY.put(0, "admin");
         Globals.CAMERAUSERARRAY.put(1, "admin");
         Globals.CAMERAUSERARRAY.put(2, "admin");
         Globals.CAMERAUSERARRAY.put(3, "admin");
         Globals.CAMERAPASSARRAY.put(0, "123456");
         Globals.CAMERAPASSARRAY.put(1, "admin");
         Globals.CAMERAPASSARRAY.put(2, "admin");
         Globals.CAMERAPASSARRAY.put(3, "admin");
         Globals.CAMERAPTZARRAY.put(0, "");
         Globals.CAMERAPTZARRAY.put(1, "/control.cgi?action=cmd");
         Globals.CAMERAPTZARRAY.put(2, "");
         Globals.CAMERAPTZARRAY.put(3, "/decoder_control.cgi");
         Globals.CAMERACTLUARRAY.put(0, "");
         Globals.CAMERACTLUARRAY.put(1, "&code=2&value=1");
         Globals.CAMERACTLUARRAY.put(2, "");
         Globals.CAMERACTLUARRAY.put(3, "?command=2");
         Globals.CAMERACTLUSARRAY.put(0, "");
         Globals.CAMERACTLUSARRAY.put(1, "&code=3&value=1");
         Globals.CAMERACTLUSARRAY.put(2, "");
         Globals.CAMERACTLUSARRAY.put(3, "?command=1");
         Globals.CAMERACTLDARRAY.put(0, "");
         Globals.CAMERACTLDARRAY.put(1, "&code=2&value=2");
         Globals.CAMERACTLDARRAY.put(2, "");
         Globals.CAMERACTLDARRAY.put(3, "?command=0");
         Globals.CAMERACTLDSARRAY.put(0, "");
         Globals.CAMERACTLDSARRAY.put(1, "&code=3&value=2");
         Globals.CAMERACTLDSARRAY.put(2, "");
         Globals.CAMERACTLDSARRAY.put(3, "?command=1");
         Globals.CAMERACTLRARRAY.put(0, "");
         Globals.CAMERACTLRARRAY.put(1, "&code=2&value=3");
         Globals.CAMERACTLRARRAY.put(2, "");
         Globals.CAMERACTLRARRAY.put(3, "?command=4");
         Globals.CAMERACTLRSARRAY.put(0, "");
         Globals.CAMERACTLRSARRAY.put(1, "&code=3&value=3");
         Globals.CAMERACTLRSARRAY.put(2, "");
         Globals.CAMERACTLRSARRAY.put(3, "?command=1");
         Globals.CAMERACTLLARRAY.put(0, "");
         Globals.CAMERACTLLARRAY.put(1, "&code=2&value=4");
         Globals.CAMERACTLLARRAY.put(2, "");
         Globals.CAMERACTLLARRAY.put(3, "?command=6");
         Globals.CAMERACTLLSARRAY.put(0, "");
         Globals.CAMERACTLLSARRAY.put(1, "&code=3&value=4");
         Globals.CAMERACTLLSARRAY.put(2, "");
         Globals.CAMERACTLLSARRAY.put(3, "?command=1");


      } catch (JSONException e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }
   }




   /**
    * Replaces every per-site array in Globals with a new empty JSONArray, dropping the previous
    * contents. The site's plain text and number fields are left untouched.
    */
   public void setArrays() {

      //Create Site Arrays
      Globals.OPENURLARRAY = new JSONArray();
      Globals.LASTALARMARRAY = new JSONArray();
      Globals.CAMERANAMEARRAY = new JSONArray();
      Globals.CAMERAURLARRAY = new JSONArray();
      Globals.CAMERAUSERARRAY = new JSONArray();
      Globals.CAMERAPASSARRAY = new JSONArray();
      Globals.CAMERACOMMARRAY = new JSONArray();
      Globals.CAMERAPTZARRAY = new JSONArray();
      Globals.CAMERACTLUARRAY = new JSONArray();
      Globals.CAMERACTLDARRAY = new JSONArray();
      Globals.CAMERACTLLARRAY = new JSONArray();
      Globals.CAMERACTLRARRAY = new JSONArray();
      Globals.CAMERACTLUSARRAY = new JSONArray();
      Globals.CAMERACTLDSARRAY = new JSONArray();
      Globals.CAMERACTLLSARRAY = new JSONArray();
      Globals.CAMERACTLRSARRAY = new JSONArray();
      Globals.PCOUTPUTTEXTARRAY = new JSONArray();
      Globals.X10OUTPUTTEXTARRAY = new JSONArray();
      Globals.PCOUTPUTSTATEARRAY = new JSONArray();
      Globals.ZONETEXTARRAY = new JSONArray();
      Globals.AREATEXTARRAY = new JSONArray();
      Globals.CLOUDEMAILARRAY = new JSONArray();
      Globals.CAMERAPORTARRAY = new JSONArray();
      Globals.CAMERAZOOMARRAY = new JSONArray();
      Globals.CAMERAZOOMINARRAY = new JSONArray();
      Globals.CAMERAZOOMOUTARRAY = new JSONArray();
      Globals.UPDATECAMERAIPARRAY = new JSONArray();
      Globals.CAMERATYPEARRAY = new JSONArray();

   }





   /**
    * Resets a site's arrays and cloud settings to defaults. It creates empty arrays through
    * setArrays, clears the cloud strings and flags, fills default camera, output, area and zone
    * labels, then sets the newer settings through addNewSettings. Host, user and area-mask fields
    * are not changed. Any failure is logged and leaves the remaining defaults unset.
    */
   public void addArrays() {

      setArrays();


      // Cleared here, so sites from both createSite and convertSite start with no cloud account
      // and with cameras, PTZ, push and email turned off.
      Globals.CLOUDUSER = "";
      Globals.CLOUDPASSWORD = "";
      Globals.CLOUDEMAIL = "";
      Globals.CLOUDACCOUNT = "";
      Globals.CLOUDURL = "";
      Globals.CLOUDID = "";
      Globals.CLOUDSERVER = "";
      Globals.CAMERASENABLED = false;
      Globals.PTZENABLED = false;
      Globals.PUSHENABLED = false;
      Globals.EMAILENABLED = false;

      try {

         //Camera Arrays
         for (int i = 0; i < Globals.NumberOfCameras; i++) {

            // The loop count is NumberOfCameras as it stands on entry; addNewSettings at the end
            // may raise it to 4 for the arrays it fills. Labels are 1-based, so index 0 is "Camera
            // 1".
            Globals.CAMERANAMEARRAY.put(i, "Camera " + (i + 1));
            Globals.CAMERAURLARRAY.put(i, "192.168.1.1" + (i + 1));
            Globals.CAMERAUSERARRAY.put(i, "admin");
            Globals.CAMERAPASSARRAY.put(i, "admin");
            Globals.CAMERACOMMARRAY.put(i, "/snapshot.cgi");
            Globals.CAMERAPTZARRAY.put(i, "/decoder_control.cgi");
            Globals.CAMERACTLUARRAY.put(i, "?command=2");
            Globals.CAMERACTLDARRAY.put(i, "?command=0");
            Globals.CAMERACTLLARRAY.put(i, "?command=6");
            Globals.CAMERACTLRARRAY.put(i, "?command=4");
            Globals.CAMERACTLUSARRAY.put(i, "?command=1");
            Globals.CAMERACTLDSARRAY.put(i, "?command=1");
            Globals.CAMERACTLLSARRAY.put(i, "?command=1");
            Globals.CAMERACTLRSARRAY.put(i, "?command=1");

         }

         //Valdatia PC Output Arrays
         for (int i = 0; i < 8; i++) {

            // Eight fixed slots, labelled "Output 1" to "Output 8", with each state stored as the
            // text "0".
            Globals.PCOUTPUTTEXTARRAY.put(i, "Output " + (i + 1));
            Globals.X10OUTPUTTEXTARRAY.put(i, "Output " + (i + 1));
            Globals.PCOUTPUTSTATEARRAY.put(i, "0");
         }

         //Area Text Array
         for (int i = 0; i < 64; i++) {

            // 64 entries, "Area 1" to "Area 64".
            Globals.AREATEXTARRAY.put(i, "Area " + (i + 1));
         }

         //Zone Text Array
         for (int i = 0; i < 640; i++) {

            // 640 entries, "Zone 1" to "Zone 640"; writeSite stores this whole array as one text
            // value in each site.
            Globals.ZONETEXTARRAY.put(i, "Zone " + (i + 1));

         }

         for (int i = 0; i < 4; i++) {

            // Four empty-string slots each; readSite later parses them back from the stored JSON
            // text.
            Globals.OPENURLARRAY.put(i, "");
            Globals.LASTALARMARRAY.put(i, "");
         }


         // Five empty slots; writeSite fills in a one-element default only when this array is
         // null.
         for (int i = 0; i < 5; i++) {

            // Cloud arrays
            Globals.CLOUDEMAILARRAY.put(i, "");

         }



         // Runs last so it sees the arrays setArrays just created; it puts values into them rather
         // than replacing them.
         addNewSettings();



      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }

   }


   /**
    * Loads defaults for a new site into Globals: the placeholder name and summary, empty host and
    * user fields, panel range "0", and an area mask with only the first area set, followed by
    * addArrays. Nothing is added to the list here; writeSite is needed to capture the values.
    */
   public void createSite(int site) {

      try {


         // These two strings are the placeholder pair that createSiteArray compares against when
         // deciding whether a legacy site was ever filled in.
         Globals.SITENAME = "Site Name";
         Globals.SITESUMMARY = "Site Summary";
         Globals.HOSTIP = "";
         Globals.HOSTPORT = "";
         Globals.UDLPASSWORD = "";
         Globals.PROTECTEDUDL = "";
         Globals.PANELRANGE = "0";
         Globals.USERCODE = "";
         Globals.USERID = "";

         // The mask is two decimal strings for the low and high byte. "1" and "0" decode to area 0
         // only, so USERAREASARRAY[0] becomes true and the other 15 become false.
         Globals.USERAREASLB = "1";
         Globals.USERAREASHB = "0";



         addArrays();


      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }


   }

   /**
    * Loads one site from the older per-site preference keys into Globals, packs its sixteen area
    * flags into the two-byte mask, then applies the addArrays defaults. Keys carry a 1-based
    * suffix, so site 0 reads IP_ADDRESS1, HOST_PORT1 and so on. Absent strings read as "" and
    * absent flags as false.
    */
   public void convertSite(int site) {

      try {


         // Get Host Details
         Globals.HOSTIP = Globals.sharedPref.getString(String.format("IP_ADDRESS%d", site + 1), "");
         Globals.HOSTPORT = Globals.sharedPref.getString(String.format("HOST_PORT%d", site + 1), "");
         Globals.UDLPASSWORD = Globals.sharedPref.getString(String.format("UDL_PASSWORD%d", site + 1), "");
         Globals.PROTECTEDUDL = Globals.sharedPref.getString(String.format("PROTECTED_UDL%d", site + 1), "");
         Globals.USERCODE = Globals.sharedPref.getString(String.format("USER_CODE%d", site + 1), "");
         Globals.USERID = Globals.sharedPref.getString(String.format("USER_ID%d", site + 1), "");
         // The range is stored as an int and kept as decimal text: 3 becomes "3", and an absent
         // key gives "0".
         Globals.PANELRANGE = Integer.toString(Globals.sharedPref.getInt(String.format("CONNECTED_PANEL_RANGE%d", site + 1), 0));

         // Letters A to P map in order to indices 0 to 15, so the array must hold at least 16
         // entries.
         Globals.USERAREASARRAY[0] = Globals.sharedPref.getBoolean(String.format("AREA_A%d", site + 1), false);
         Globals.USERAREASARRAY[1] = Globals.sharedPref.getBoolean(String.format("AREA_B%d", site + 1), false);
         Globals.USERAREASARRAY[2] = Globals.sharedPref.getBoolean(String.format("AREA_C%d", site + 1), false);
         Globals.USERAREASARRAY[3] = Globals.sharedPref.getBoolean(String.format("AREA_D%d", site + 1), false);
         Globals.USERAREASARRAY[4] = Globals.sharedPref.getBoolean(String.format("AREA_E%d", site + 1), false);
         Globals.USERAREASARRAY[5] = Globals.sharedPref.getBoolean(String.format("AREA_F%d", site + 1), false);
         Globals.USERAREASARRAY[6] = Globals.sharedPref.getBoolean(String.format("AREA_G%d", site + 1), false);
         Globals.USERAREASARRAY[7] = Globals.sharedPref.getBoolean(String.format("AREA_H%d", site + 1), false);
         Globals.USERAREASARRAY[8] = Globals.sharedPref.getBoolean(String.format("AREA_I%d", site + 1), false);
         Globals.USERAREASARRAY[9] = Globals.sharedPref.getBoolean(String.format("AREA_J%d", site + 1), false);
         Globals.USERAREASARRAY[10] = Globals.sharedPref.getBoolean(String.format("AREA_K%d", site + 1), false);
         Globals.USERAREASARRAY[11] = Globals.sharedPref.getBoolean(String.format("AREA_L%d", site + 1), false);
         Globals.USERAREASARRAY[12] = Globals.sharedPref.getBoolean(String.format("AREA_M%d", site + 1), false);
         Globals.USERAREASARRAY[13] = Globals.sharedPref.getBoolean(String.format("AREA_N%d", site + 1), false);
         Globals.USERAREASARRAY[14] = Globals.sharedPref.getBoolean(String.format("AREA_O%d", site + 1), false);
         Globals.USERAREASARRAY[15] = Globals.sharedPref.getBoolean(String.format("AREA_P%d", site + 1), false);

         // Needs the sixteen flags read just above. It turns them into USERAREASLB and
         // USERAREASHB, which writeSite stores.
         convertSmartkeyAreas();



         // Runs after the reads, and addArrays does not touch host or area values, so the
         // converted ones survive. Array, cloud and newer settings come from defaults.
         addArrays();


      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }


   }

   /**
    * Packs USERAREASARRAY into two bytes. Indices 0 to 7 carry weights 1, 2, 4 up to 128 in the
    * low byte, and indices 8 to 15 carry the same weights in the high byte, so each byte is at
    * most 255. The bytes are kept both as chars in SmartkeyAreasB1 and SmartkeyAreasB2 and as
    * decimal strings in USERAREASLB and USERAREASHB.
    */
   public void convertSmartkeyAreas() {

      int SmartkeyAreas0;
      int SmartkeyAreas1;
      int SmartkeyAreas2;
      int SmartkeyAreas3;
      int SmartkeyAreas4;
      int SmartkeyAreas5;
      int SmartkeyAreas6;
      int SmartkeyAreas7;
      int SmartkeyAreas8;
      int SmartkeyAreas9;
      int SmartkeyAreas10;
      int SmartkeyAreas11;
      int SmartkeyAreas12;
      int SmartkeyAreas13;
      int SmartkeyAreas14;
      int SmartkeyAreas15;

      // Convert Old Areas to New Smartkey Areas

      if (Globals.USERAREASARRAY[0]) {

         SmartkeyAreas0 = 1;

      } else {

         SmartkeyAreas0 = 0;
      }

      if (Globals.USERAREASARRAY[1]) {

         SmartkeyAreas1 = 2;

      } else {

         SmartkeyAreas1 = 0;
      }

      if (Globals.USERAREASARRAY[2]) {

         SmartkeyAreas2 = 4;

      } else {

         SmartkeyAreas2 = 0;
      }

      if (Globals.USERAREASARRAY[3]) {

         SmartkeyAreas3 = 8;

      } else {

         SmartkeyAreas3 = 0;
      }

      if (Globals.USERAREASARRAY[4]) {

         SmartkeyAreas4 = 16;

      } else {

         SmartkeyAreas4 = 0;
      }

      if (Globals.USERAREASARRAY[5]) {

         SmartkeyAreas5 = 32;

      } else {

         SmartkeyAreas5 = 0;
      }

      if (Globals.USERAREASARRAY[6]) {

         SmartkeyAreas6 = 64;

      } else {

         SmartkeyAreas6 = 0;
      }

      if (Globals.USERAREASARRAY[7]) {

         SmartkeyAreas7 = 128;

      } else {

         SmartkeyAreas7 = 0;
      }

      if (Globals.USERAREASARRAY[8]) {

         SmartkeyAreas8 = 1;

      } else {

         SmartkeyAreas8 = 0;
      }

      if (Globals.USERAREASARRAY[9]) {

         SmartkeyAreas9 = 2;

      } else {

         SmartkeyAreas9 = 0;
      }

      if (Globals.USERAREASARRAY[10]) {

         SmartkeyAreas10 = 4;

      } else {

         SmartkeyAreas10 = 0;
      }

      if (Globals.USERAREASARRAY[11]) {

         SmartkeyAreas11 = 8;

      } else {

         SmartkeyAreas11 = 0;
      }

      if (Globals.USERAREASARRAY[12]) {

         SmartkeyAreas12 = 16;

      } else {

         SmartkeyAreas12 = 0;
      }

      if (Globals.USERAREASARRAY[13]) {

         SmartkeyAreas13 = 32;

      } else {

         SmartkeyAreas13 = 0;
      }

      if (Globals.USERAREASARRAY[14]) {

         SmartkeyAreas14 = 64;

      } else {

         SmartkeyAreas14 = 0;
      }

      if (Globals.USERAREASARRAY[15]) {

         SmartkeyAreas15 = 128;

      } else {

         SmartkeyAreas15 = 0;
      }


      // Example: with areas 0 and 2 set, this sum is 1 + 4 = 5, and area 8 alone gives a high byte
      // of 1. The strings then become "5" and "1", which decodeSmartkeyAreas turns back into the
      // same flags.
      Globals.SmartkeyAreasB1 = (char) (SmartkeyAreas7 + SmartkeyAreas6 + SmartkeyAreas5 + SmartkeyAreas4 + SmartkeyAreas3 + SmartkeyAreas2 + SmartkeyAreas1 + SmartkeyAreas0);

      Globals.SmartkeyAreasB2 = (char) (SmartkeyAreas15 + SmartkeyAreas14 + SmartkeyAreas13 + SmartkeyAreas12 + SmartkeyAreas11 + SmartkeyAreas10 + SmartkeyAreas9 + SmartkeyAreas8);

      // Stored as decimal text, as read back with Integer.valueOf
      Globals.USERAREASLB = String.valueOf((int) Globals.SmartkeyAreasB1);
      Globals.USERAREASHB = String.valueOf((int) Globals.SmartkeyAreasB2);


   }

   /**
    * Sets SmartkeyAreasB1 and SmartkeyAreasB2 from one of two sources chosen by NEWLAYOUT: the
    * stored decimal mask strings, or the sixteen SMARTKEYAREA flags. USERAREASLB and USERAREASHB
    * are not changed here.
    */
   public void encodeSmartkeyAreas () {

      int SmartkeyAreas0;
      int SmartkeyAreas1;
      int SmartkeyAreas2;
      int SmartkeyAreas3;
      int SmartkeyAreas4;
      int SmartkeyAreas5;
      int SmartkeyAreas6;
      int SmartkeyAreas7;
      int SmartkeyAreas8;
      int SmartkeyAreas9;
      int SmartkeyAreas10;
      int SmartkeyAreas11;
      int SmartkeyAreas12;
      int SmartkeyAreas13;
      int SmartkeyAreas14;
      int SmartkeyAreas15;


      if (Globals.NEWLAYOUT) {

         // Both strings must be plain decimal integers, or Integer.valueOf throws
         // NumberFormatException, which this method does not catch. The char cast keeps the low 16
         // bits.
         char b1 = (char) Integer.valueOf(Globals.USERAREASLB).intValue();
         char b2 = (char) Integer.valueOf(Globals.USERAREASHB).intValue();

         // Testing bits 0x01 to 0x80 and adding back their weights rebuilds just the low 8 bits:
         // "5" gives B1 = 5, and "300" gives 300 & 0xFF = 44.
         if ((b1 & 0x01) != 0) {

            SmartkeyAreas0 = 1;

         } else {

            SmartkeyAreas0 = 0;
         }

         if ((b1 & 0x02) != 0) {

            SmartkeyAreas1 = 2;

         } else {

            SmartkeyAreas1 = 0;
         }

         if ((b1 & 0x04) != 0) {

            SmartkeyAreas2 = 4;

         } else {

            SmartkeyAreas2 = 0;
         }

         if ((b1 & 0x08) != 0) {

            SmartkeyAreas3 = 8;

         } else {

            SmartkeyAreas3 = 0;
         }

         if ((b1 & 0x10) != 0) {

            SmartkeyAreas4 = 16;

         } else {

            SmartkeyAreas4 = 0;
         }

         if ((b1 & 0x20) != 0) {

            SmartkeyAreas5 = 32;

         } else {

            SmartkeyAreas5 = 0;
         }

         if ((b1 & 0x40) != 0) {

            SmartkeyAreas6 = 64;

         } else {

            SmartkeyAreas6 = 0;
         }

         if ((b1 & 0x80) != 0) {

            SmartkeyAreas7 = 128;

         } else {

            SmartkeyAreas7 = 0;
         }

         if ((b2 & 0x01) != 0) {

            SmartkeyAreas8 = 1;

         } else {

            SmartkeyAreas8 = 0;
         }

         if ((b2 & 0x02) != 0) {

            SmartkeyAreas9 = 2;

         } else {

            SmartkeyAreas9 = 0;
         }

         if ((b2 & 0x04) != 0) {

            SmartkeyAreas10 = 4;

         } else {

            SmartkeyAreas10 = 0;
         }

         if ((b2 & 0x08) != 0) {

            SmartkeyAreas11 = 8;

         } else {

            SmartkeyAreas11 = 0;
         }

         if ((b2 & 0x10) != 0) {

            SmartkeyAreas12 = 16;

         } else {

            SmartkeyAreas12 = 0;
         }

         if ((b2 & 0x20) != 0) {

            SmartkeyAreas13 = 32;

         } else {

            SmartkeyAreas13 = 0;
         }

         if ((b2 & 0x40) != 0) {

            SmartkeyAreas14 = 64;

         } else {

            SmartkeyAreas14 = 0;
         }

         if ((b2 & 0x80) != 0) {

            SmartkeyAreas15 = 128;

         } else {

            SmartkeyAreas15 = 0;
         }


      } else {

         // Without the new layout, each SMARTKEYAREA flag adds its bit weight. Flags 0 to 7 form
         // the low byte and flags 8 to 15 the high byte, as in convertSmartkeyAreas.
         if (Globals.SMARTKEYAREA0) {

            SmartkeyAreas0 = 1;

         } else {

            SmartkeyAreas0 = 0;
         }

         if (Globals.SMARTKEYAREA1) {

            SmartkeyAreas1 = 2;

         } else {

            SmartkeyAreas1 = 0;
         }

         if (Globals.SMARTKEYAREA2) {

            SmartkeyAreas2 = 4;

         } else {

            SmartkeyAreas2 = 0;
         }

         if (Globals.SMARTKEYAREA3) {

            SmartkeyAreas3 = 8;

         } else {

            SmartkeyAreas3 = 0;
         }

         if (Globals.SMARTKEYAREA4) {

            SmartkeyAreas4 = 16;

         } else {

            SmartkeyAreas4 = 0;
         }

         if (Globals.SMARTKEYAREA5) {

            SmartkeyAreas5 = 32;

         } else {

            SmartkeyAreas5 = 0;
         }

         if (Globals.SMARTKEYAREA6) {

            SmartkeyAreas6 = 64;

         } else {

            SmartkeyAreas6 = 0;
         }

         if (Globals.SMARTKEYAREA7) {

            SmartkeyAreas7 = 128;

         } else {

            SmartkeyAreas7 = 0;
         }

         if (Globals.SMARTKEYAREA8) {

            SmartkeyAreas8 = 1;

         } else {

            SmartkeyAreas8 = 0;
         }

         if (Globals.SMARTKEYAREA9) {

            SmartkeyAreas9 = 2;

         } else {

            SmartkeyAreas9 = 0;
         }

         if (Globals.SMARTKEYAREA10) {

            SmartkeyAreas10 = 4;

         } else {

            SmartkeyAreas10 = 0;
         }

         if (Globals.SMARTKEYAREA11) {

            SmartkeyAreas11 = 8;

         } else {

            SmartkeyAreas11 = 0;
         }

         if (Globals.SMARTKEYAREA12) {

            SmartkeyAreas12 = 16;

         } else {

            SmartkeyAreas12 = 0;
         }

         if (Globals.SMARTKEYAREA13) {

            SmartkeyAreas13 = 32;

         } else {

            SmartkeyAreas13 = 0;
         }

         if (Globals.SMARTKEYAREA14) {

            SmartkeyAreas14 = 64;

         } else {

            SmartkeyAreas14 = 0;
         }

         if (Globals.SMARTKEYAREA15) {

            SmartkeyAreas15 = 128;

         } else {

            SmartkeyAreas15 = 0;
         }


      }

      // Every branch above assigns each of the 16 locals, so both sums are defined, and each lies
      // between 0 and 255.
      Globals.SmartkeyAreasB1 = (char) (SmartkeyAreas7 + SmartkeyAreas6 + SmartkeyAreas5 + SmartkeyAreas4 + SmartkeyAreas3 + SmartkeyAreas2 + SmartkeyAreas1 + SmartkeyAreas0);

      Globals.SmartkeyAreasB2 = (char) (SmartkeyAreas15 + SmartkeyAreas14 + SmartkeyAreas13 + SmartkeyAreas12 + SmartkeyAreas11 + SmartkeyAreas10 + SmartkeyAreas9 + SmartkeyAreas8);


   }

   /**
    * Builds a new SITEDICTIONARY from the current Globals fields without touching SITESARRAY, so
    * the object must be added or set into the list afterwards. Arrays are stored as JSON text
    * strings, not nested arrays, and readSite parses them back. Keys for newer settings are
    * written only when their field is non-null, which is why readSite checks has() before reading
    * them.
    */
   public void writeSite(int site) {

      Globals.SITEDICTIONARY = new JSONObject();

      // When CompileOption differs from con, both MQTT flags are set to "0" in Globals before
      // being stored, so such builds save them as "0".
      if (Globals.CompileOption != Globals.con) {

         Globals.MQTTENABLE = "0";
         Globals.USINGMQTT = "0";

      }

      try {
         // Core keys are written unconditionally, so readSite can read them with getString;
         // putting a null value would instead leave the key absent.
         Globals.SITEDICTIONARY.put("SITENAME", Globals.SITENAME);
         Globals.SITEDICTIONARY.put("SITESUMMARY", Globals.SITESUMMARY);
         Globals.SITEDICTIONARY.put("HOSTIP", Globals.HOSTIP);
         Globals.SITEDICTIONARY.put("HOSTPORT", Globals.HOSTPORT);
         Globals.SITEDICTIONARY.put("UDLPASSWORD", Globals.UDLPASSWORD);
         Globals.SITEDICTIONARY.put("PROTECTEDUDL", Globals.PROTECTEDUDL);
         Globals.SITEDICTIONARY.put("PANELRANGE", Globals.PANELRANGE);
         Globals.SITEDICTIONARY.put("USERCODE", Globals.USERCODE);
         Globals.SITEDICTIONARY.put("USERID", Globals.USERID);
         Globals.SITEDICTIONARY.put("USERAREASLB", Globals.USERAREASLB);
         Globals.SITEDICTIONARY.put("USERAREASHB", Globals.USERAREASHB);

         Globals.SITEDICTIONARY.put("CLOUDUSER", Globals.CLOUDUSER);
         Globals.SITEDICTIONARY.put("CLOUDPASSWORD", Globals.CLOUDPASSWORD);
         Globals.SITEDICTIONARY.put("CLOUDEMAIL", Globals.CLOUDEMAIL);
         Globals.SITEDICTIONARY.put("CLOUDACCOUNT", Globals.CLOUDACCOUNT);
         Globals.SITEDICTIONARY.put("CLOUDURL", Globals.CLOUDURL);
         Globals.SITEDICTIONARY.put("CLOUDID", Globals.CLOUDID);
         Globals.SITEDICTIONARY.put("CLOUDSERVER", Globals.CLOUDSERVER);


         // Stored as JSON booleans, matching the getBoolean reads in readSite.
         Globals.SITEDICTIONARY.put("CAMERASENABLED", Globals.CAMERASENABLED);
         Globals.SITEDICTIONARY.put("PTZENABLED", Globals.PTZENABLED);

         // Each array goes in as its toString() text, so the site holds a string. For example, two
         // empty slots are stored as the text ["",""].
         Globals.SITEDICTIONARY.put("OPENURLARRAY", Globals.OPENURLARRAY.toString());
         Globals.SITEDICTIONARY.put("LASTALARMARRAY", Globals.LASTALARMARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERANAMEARRAY", Globals.CAMERANAMEARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERAURLARRAY", Globals.CAMERAURLARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERAUSERARRAY", Globals.CAMERAUSERARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERAPASSARRAY", Globals.CAMERAPASSARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACOMMARRAY", Globals.CAMERACOMMARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERAPTZARRAY", Globals.CAMERAPTZARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLUARRAY", Globals.CAMERACTLUARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLDARRAY", Globals.CAMERACTLDARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLLARRAY", Globals.CAMERACTLLARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLRARRAY", Globals.CAMERACTLRARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLUSARRAY", Globals.CAMERACTLUSARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLDSARRAY", Globals.CAMERACTLDSARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLLSARRAY", Globals.CAMERACTLLSARRAY.toString());
         Globals.SITEDICTIONARY.put("CAMERACTLRSARRAY", Globals.CAMERACTLRSARRAY.toString());
         Globals.SITEDICTIONARY.put("PCOUTPUTTEXTARRAY", Globals.PCOUTPUTTEXTARRAY.toString());
         Globals.SITEDICTIONARY.put("X10OUTPUTTEXTARRAY", Globals.X10OUTPUTTEXTARRAY.toString());
         Globals.SITEDICTIONARY.put("PCOUTPUTSTATEARRAY", Globals.PCOUTPUTSTATEARRAY.toString());
         Globals.SITEDICTIONARY.put("ZONETEXTARRAY", Globals.ZONETEXTARRAY.toString());
         Globals.SITEDICTIONARY.put("AREATEXTARRAY", Globals.AREATEXTARRAY.toString());
         Globals.SITEDICTIONARY.put("PUSHENABLED", Globals.PUSHENABLED);
         Globals.SITEDICTIONARY.put("EMAILENABLED", Globals.EMAILENABLED);
         

         // A null array gets a one-element default, so toString() has an object to call and the
         // key is always present.
         if (Globals.CLOUDEMAILARRAY == null) {
            Globals.CLOUDEMAILARRAY = new JSONArray();
            Globals.CLOUDEMAILARRAY.put(0, "");
         }

         Globals.SITEDICTIONARY.put("CLOUDEMAILARRAY", Globals.CLOUDEMAILARRAY.toString());

         Globals.SITEDICTIONARY.put("STAYCONNECTED", Globals.STAYCONNECTED);
         Globals.SITEDICTIONARY.put("UPDATEPANELIP", Globals.UPDATEPANELIP);


         // Stored as a JSON number and read back with optInt.
         Globals.SITEDICTIONARY.put("NUMBEROFCAMERAS", Globals.NUMBEROFCAMERAS);


         if (Globals.CAMERAPORTARRAY == null) {
            Globals.CAMERAPORTARRAY = new JSONArray();
            Globals.CAMERAPORTARRAY.put(0, "");
         }

         Globals.SITEDICTIONARY.put("CAMERAPORTARRAY", Globals.CAMERAPORTARRAY.toString());


         if (Globals.UPDATECAMERAIPARRAY == null) {
            Globals.UPDATECAMERAIPARRAY = new JSONArray();
            Globals.UPDATECAMERAIPARRAY.put(0, 0);
         }

         Globals.SITEDICTIONARY.put("UPDATECAMERAIPARRAY", Globals.UPDATECAMERAIPARRAY.toString());


         if (Globals.CAMERAZOOMARRAY == null) {
            Globals.CAMERAZOOMARRAY = new JSONArray();
            Globals.CAMERAZOOMARRAY.put(0, "");
         }

         Globals.SITEDICTIONARY.put("CAMERAZOOMARRAY", Globals.CAMERAZOOMARRAY.toString());


         if (Globals.CAMERAZOOMINARRAY == null) {
            Globals.CAMERAZOOMINARRAY = new JSONArray();
            Globals.CAMERAZOOMINARRAY.put(0, "");
         }

         Globals.SITEDICTIONARY.put("CAMERAZOOMINARRAY", Globals.CAMERAZOOMINARRAY.toString());


         if (Globals.CAMERAZOOMOUTARRAY == null) {
            Globals.CAMERAZOOMOUTARRAY = new JSONArray();
            Globals.CAMERAZOOMOUTARRAY.put(0, "");
         }

         Globals.SITEDICTIONARY.put("CAMERAZOOMOUTARRAY", Globals.CAMERAZOOMOUTARRAY.toString());

         if (Globals.CAMERATYPEARRAY == null) {
            Globals.CAMERATYPEARRAY = new JSONArray();
            Globals.CAMERATYPEARRAY.put(0, 0);
         }

         Globals.SITEDICTIONARY.put("CAMERATYPEARRAY", Globals.CAMERATYPEARRAY.toString());


         Globals.SITEDICTIONARY.put("PANELVERSION", Globals.PANELVERSION);
         Globals.SITEDICTIONARY.put("SYNCCLOCK", Globals.SYNCCLOCK);
         Globals.SITEDICTIONARY.put("PD6662ENABLED", Globals.PD6662ENABLED);

         // From here on, each value is written only when non-null. A site whose field was null
         // lacks the key, and readSite then keeps its current value for that field.
         if (Globals.AESPASSWORD != null) {
            Globals.SITEDICTIONARY.put("AESPASSWORD", Globals.AESPASSWORD);
         }

         if (Globals.AESKEY != null) {
            Globals.SITEDICTIONARY.put("AESKEY", Globals.AESKEY);
         }

         if (Globals.INTERNALIPADDRESS != null) {
            Globals.SITEDICTIONARY.put("INTERNALIPADDRESS", Globals.INTERNALIPADDRESS.toString());
         }

         if (Globals.INTERNALPORT != null) {
            Globals.SITEDICTIONARY.put("INTERNALPORT", Globals.INTERNALPORT.toString());
         }

         if (Globals.PANELGUID != null) {
            Globals.SITEDICTIONARY.put("PANELGUID", Globals.PANELGUID);
         }

         if (Globals.PANELSERIAL != null) {
            Globals.SITEDICTIONARY.put("PANELSERIAL", Globals.PANELSERIAL);
         }

         if (Globals.HOSTIPINTERNAL != null) {
            Globals.SITEDICTIONARY.put("HOSTIPINTERNAL", Globals.HOSTIPINTERNAL);
         }

         if (Globals.PANELTYPE != null) {
            Globals.SITEDICTIONARY.put("PANELTYPE", Globals.PANELTYPE);
         }

         if (Globals.MQTTHOST != null) {
            Globals.SITEDICTIONARY.put("MQTTHOST", Globals.MQTTHOST);
         }

         if (Globals.MQTTPORT != null) {
            Globals.SITEDICTIONARY.put("MQTTPORT", Globals.MQTTPORT);
         }

         if (Globals.MQTTUSER != null) {
            Globals.SITEDICTIONARY.put("MQTTUSER", Globals.MQTTUSER);
         }

         if (Globals.MQTTPASS != null) {
            Globals.SITEDICTIONARY.put("MQTTPASS", Globals.MQTTPASS);
         }

         if (Globals.MQTTNAME != null) {
            Globals.SITEDICTIONARY.put("MQTTNAME", Globals.MQTTNAME);
         }

         if (Globals.MQTTENABLE != null) {
            Globals.SITEDICTIONARY.put("MQTTENABLE", Globals.MQTTENABLE);
         }

         if (Globals.MQTTTLS != null) {
            Globals.SITEDICTIONARY.put("MQTTTLS", Globals.MQTTTLS);
         }

         if (Globals.USERREMEMBER != null) {
            Globals.SITEDICTIONARY.put("USERREMEMBER", Globals.USERREMEMBER);
         }

         if (Globals.USERFINGERPRINT != null) {
            Globals.SITEDICTIONARY.put("USERFINGERPRINT", Globals.USERFINGERPRINT);
         }

         if (Globals.SITEINSTALLER != null) {
            Globals.SITEDICTIONARY.put("SITEINSTALLER", Globals.SITEINSTALLER);
         }

         if (Globals.LATITUDE != null) {
            Globals.SITEDICTIONARY.put("LATITUDE", Globals.LATITUDE);
         }

         if (Globals.LONGITUDE != null) {
            Globals.SITEDICTIONARY.put("LONGITUDE", Globals.LONGITUDE);
         }

         if (Globals.SMARTCOMVERSION != null) {
            Globals.SITEDICTIONARY.put("SMARTCOMVERSION", Globals.SMARTCOMVERSION);
         }

         if (Globals.SMARTCOMUPGRADEPROCESS != null) {
            Globals.SITEDICTIONARY.put("SMARTCOMUPGRADEPROCESS", Globals.SMARTCOMUPGRADEPROCESS);
         }

         if (Globals.SMARTCOMUPGRADE != null) {
            Globals.SITEDICTIONARY.put("SMARTCOMUPGRADE", Globals.SMARTCOMUPGRADE);
         }

         if (Globals.ENGINEERCODE != null) {
            Globals.SITEDICTIONARY.put("ENGINEERCODE", Globals.ENGINEERCODE);
         }

         if (Globals.SMARTCOMUPGRADEJSON != null) {
            Globals.SITEDICTIONARY.put("SMARTCOMUPGRADEJSON", Globals.SMARTCOMUPGRADEJSON);
         }

         if (Globals.QUICKACCESSENABLED != null) {
            Globals.SITEDICTIONARY.put("QUICKACCESSENABLED", Globals.QUICKACCESSENABLED);
         }

         if (Globals.QUICKACCESSOPTIONS != null) {
            Globals.SITEDICTIONARY.put("QUICKACCESSOPTIONS", Globals.QUICKACCESSOPTIONS);
         }

         if (Globals.QUICKACCESSFEATURES != null) {
            Globals.SITEDICTIONARY.put("QUICKACCESSFEATURES", Globals.QUICKACCESSFEATURES);
         }

         if (Globals.USINGMQTT != null) {
            Globals.SITEDICTIONARY.put("USINGMQTT", Globals.USINGMQTT);
         }

         if (Globals.USERNUMBER != null) {
            Globals.SITEDICTIONARY.put("USERNUMBER", Globals.USERNUMBER);
         }

         if (Globals.CLOUDUSEREMAIL != null) {
            Globals.SITEDICTIONARY.put("CLOUDUSEREMAIL", Globals.CLOUDUSEREMAIL);
         }

         if (Globals.CLOUDUSERPASS != null) {
            Globals.SITEDICTIONARY.put("CLOUDUSERPASS", Globals.CLOUDUSERPASS);
         }

         if (Globals.CLOUDUSERFIRST != null) {
            Globals.SITEDICTIONARY.put("CLOUDUSERFIRST", Globals.CLOUDUSERFIRST);
         }

         if (Globals.CLOUDUSERLAST != null) {
            Globals.SITEDICTIONARY.put("CLOUDUSERLAST", Globals.CLOUDUSERLAST);
         }

         if (Globals.USERNOTIFICATIONS != null) {
            Globals.SITEDICTIONARY.put("USERNOTIFICATIONS", Globals.USERNOTIFICATIONS);
         }

         if (Globals.USERCALENDAR != null) {
            Globals.SITEDICTIONARY.put("USERCALENDAR", Globals.USERCALENDAR);
         }



      } catch (JSONException e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }
   }


   /**
    * Copies one stored site into the flat Globals fields. Core keys are read with getString
    * and getBoolean, which throw when a key is absent. The catch then ends the read, so
    * later fields keep the previous site's values, and neither the area decode nor the MQTT
    * override at the end runs. Newer keys are read only when has() finds them; an absent key
    * leaves its global as it was.
    */
   public void readSite(int site) {

      // An index past the end is clamped to the last site, and that choice is saved both as SITE
      // and under LAST_SITE. Example: with 3 sites, a request for 5 reads site 2. The list must
      // hold at least one site; with none, the clamped index is -1 and get throws outside the try.
      if (site >= Globals.SITESARRAY.size()) {

         site = Globals.SITESARRAY.size() - 1;

         Globals.SITE = site;

         setLastSite();

      }


      // Takes a reference to the list entry, not a copy. writeSite later replaces SITEDICTIONARY
      // with a new object, so updateSite is what puts the edited site into the list.
      Globals.SITEDICTIONARY = Globals.SITESARRAY.get(site);

      try {

         Globals.SITENAME = Globals.SITEDICTIONARY.getString("SITENAME");
         Globals.SITESUMMARY = Globals.SITEDICTIONARY.getString("SITESUMMARY");
         Globals.HOSTIP = Globals.SITEDICTIONARY.getString("HOSTIP");
         Globals.HOSTPORT = Globals.SITEDICTIONARY.getString("HOSTPORT");
         Globals.UDLPASSWORD = Globals.SITEDICTIONARY.getString("UDLPASSWORD");
         Globals.PROTECTEDUDL = Globals.SITEDICTIONARY.getString("PROTECTEDUDL");
         Globals.PANELRANGE = Globals.SITEDICTIONARY.getString("PANELRANGE");
         Globals.USERCODE = Globals.SITEDICTIONARY.getString("USERCODE");
         Globals.USERID = Globals.SITEDICTIONARY.getString("USERID");
         Globals.USERAREASLB = Globals.SITEDICTIONARY.getString("USERAREASLB");
         Globals.USERAREASHB = Globals.SITEDICTIONARY.getString("USERAREASHB");
         Globals.CLOUDUSER = Globals.SITEDICTIONARY.getString("CLOUDUSER");
         Globals.CLOUDPASSWORD = Globals.SITEDICTIONARY.getString("CLOUDPASSWORD");
         Globals.CLOUDEMAIL = Globals.SITEDICTIONARY.getString("CLOUDEMAIL");
         Globals.CLOUDACCOUNT = Globals.SITEDICTIONARY.getString("CLOUDACCOUNT");
         Globals.CLOUDURL = Globals.SITEDICTIONARY.getString("CLOUDURL");
         Globals.CLOUDID = Globals.SITEDICTIONARY.getString("CLOUDID");
         Globals.CLOUDSERVER = Globals.SITEDICTIONARY.getString("CLOUDSERVER");

         // Read as JSON booleans, as writeSite stores them.
         Globals.CAMERASENABLED = Globals.SITEDICTIONARY.getBoolean("CAMERASENABLED");
         Globals.PTZENABLED = Globals.SITEDICTIONARY.getBoolean("PTZENABLED");
         // writeSite stored the arrays as text, so each is parsed into a new JSONArray. Malformed
         // text throws and ends the read in the catch.
         Globals.OPENURLARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("OPENURLARRAY"));
         Globals.LASTALARMARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("LASTALARMARRAY"));
         Globals.CAMERANAMEARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERANAMEARRAY"));
         Globals.CAMERAURLARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERAURLARRAY"));
         Globals.CAMERAUSERARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERAUSERARRAY"));
         Globals.CAMERAPASSARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERAPASSARRAY"));
         Globals.CAMERACOMMARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACOMMARRAY"));
         Globals.CAMERAPTZARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERAPTZARRAY"));
         Globals.CAMERACTLUARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLUARRAY"));
         Globals.CAMERACTLDARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLDARRAY"));
         Globals.CAMERACTLLARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLLARRAY"));
         Globals.CAMERACTLRARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLRARRAY"));
         Globals.CAMERACTLUSARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLUSARRAY"));
         Globals.CAMERACTLDSARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLDSARRAY"));
         Globals.CAMERACTLLSARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLLSARRAY"));
         Globals.CAMERACTLRSARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CAMERACTLRSARRAY"));
         Globals.PCOUTPUTTEXTARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("PCOUTPUTTEXTARRAY"));
         Globals.X10OUTPUTTEXTARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("X10OUTPUTTEXTARRAY"));
         Globals.PCOUTPUTSTATEARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("PCOUTPUTSTATEARRAY"));
         Globals.ZONETEXTARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("ZONETEXTARRAY"));
         Globals.AREATEXTARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("AREATEXTARRAY"));
         Globals.PUSHENABLED = Globals.SITEDICTIONARY.getBoolean("PUSHENABLED");
         Globals.EMAILENABLED = Globals.SITEDICTIONARY.getBoolean("EMAILENABLED");
         Globals.CLOUDEMAILARRAY = new JSONArray(Globals.SITEDICTIONARY.getString("CLOUDEMAILARRAY"));

         // This applies only when CompileOption differs from con. A site without stored camera
         // ports gets fresh newer-setting arrays and all the addNewSettings defaults. Because this
         // comes before the optional reads below, any newer keys the site does have still override
         // those defaults.
         if (Globals.CompileOption != Globals.con) {

            if (Globals.CAMERAPORTARRAY == null || !Globals.SITEDICTIONARY.has("CAMERAPORTARRAY")) {

               Globals.CAMERAPORTARRAY = new JSONArray();
               Globals.CAMERAZOOMARRAY = new JSONArray();
               Globals.CAMERAZOOMINARRAY = new JSONArray();
               Globals.CAMERAZOOMOUTARRAY = new JSONArray();
               Globals.UPDATECAMERAIPARRAY = new JSONArray();
               Globals.CAMERATYPEARRAY = new JSONArray();

               // addNewSettings also resets STAYCONNECTED, PANELVERSION, the MQTT, cloud-user and
               // quick-access strings and more, and it may raise the camera count to 4.
               addNewSettings();

            }


         }


         // optInt keeps the current value when the key is absent or cannot be read as a number. A
         // site without the key therefore inherits whatever Globals held, which is the
         // addNewSettings default when the branch above ran.
         Globals.STAYCONNECTED = Globals.SITEDICTIONARY.optInt("STAYCONNECTED", Globals.STAYCONNECTED);
         Globals.UPDATEPANELIP = Globals.SITEDICTIONARY.optInt("UPDATEPANELIP", Globals.UPDATEPANELIP);

         Globals.NUMBEROFCAMERAS = Globals.SITEDICTIONARY.optInt("NUMBEROFCAMERAS", Globals.NUMBEROFCAMERAS);
         // readArray parses the stored text when the key exists and otherwise keeps the current
         // array.
         Globals.CAMERAPORTARRAY = readArray("CAMERAPORTARRAY", Globals.CAMERAPORTARRAY);
         Globals.UPDATECAMERAIPARRAY = readArray("UPDATECAMERAIPARRAY", Globals.UPDATECAMERAIPARRAY);
         Globals.CAMERAZOOMARRAY = readArray("CAMERAZOOMARRAY", Globals.CAMERAZOOMARRAY);
         Globals.CAMERAZOOMINARRAY = readArray("CAMERAZOOMINARRAY", Globals.CAMERAZOOMINARRAY);
         Globals.CAMERAZOOMOUTARRAY = readArray("CAMERAZOOMOUTARRAY", Globals.CAMERAZOOMOUTARRAY);
         Globals.CAMERATYPEARRAY = readArray("CAMERATYPEARRAY", Globals.CAMERATYPEARRAY);

         Globals.PANELVERSION = Globals.SITEDICTIONARY.optInt("PANELVERSION", Globals.PANELVERSION);
         Globals.SYNCCLOCK = Globals.SITEDICTIONARY.optInt("SYNCCLOCK", Globals.SYNCCLOCK);
         Globals.PD6662ENABLED = Globals.SITEDICTIONARY.optInt("PD6662ENABLED", Globals.PD6662ENABLED);

         // Each newer string is read only when present, so an absent key leaves the value from the
         // previous site or from addNewSettings.
         if (Globals.SITEDICTIONARY.has("AESPASSWORD")) {
            Globals.AESPASSWORD = Globals.SITEDICTIONARY.getString("AESPASSWORD");
         }

         if (Globals.SITEDICTIONARY.has("AESKEY")) {
            Globals.AESKEY = Globals.SITEDICTIONARY.getString("AESKEY");
         }

         if (Globals.SITEDICTIONARY.has("INTERNALIPADDRESS")) {
            Globals.INTERNALIPADDRESS = Globals.SITEDICTIONARY.getString("INTERNALIPADDRESS");
         }

         if (Globals.SITEDICTIONARY.has("INTERNALPORT")) {
            Globals.INTERNALPORT = Globals.SITEDICTIONARY.getString("INTERNALPORT");
         }

         if (Globals.SITEDICTIONARY.has("PANELGUID")) {
            Globals.PANELGUID = Globals.SITEDICTIONARY.getString("PANELGUID");
         }

         if (Globals.SITEDICTIONARY.has("PANELSERIAL")) {
            Globals.PANELSERIAL = Globals.SITEDICTIONARY.getString("PANELSERIAL");
         }

         if (Globals.SITEDICTIONARY.has("HOSTIPINTERNAL")) {
            Globals.HOSTIPINTERNAL = Globals.SITEDICTIONARY.getString("HOSTIPINTERNAL");
         }

         if (Globals.SITEDICTIONARY.has("PANELTYPE")) {
            Globals.PANELTYPE = Globals.SITEDICTIONARY.getString("PANELTYPE");
         }

         if (Globals.SITEDICTIONARY.has("MQTTHOST")) {
            Globals.MQTTHOST = Globals.SITEDICTIONARY.getString("MQTTHOST");
         }

         if (Globals.SITEDICTIONARY.has("MQTTPORT")) {
            Globals.MQTTPORT = Globals.SITEDICTIONARY.getString("MQTTPORT");
         }

         if (Globals.SITEDICTIONARY.has("MQTTUSER")) {
            Globals.MQTTUSER = Globals.SITEDICTIONARY.getString("MQTTUSER");
         }

         if (Globals.SITEDICTIONARY.has("MQTTPASS")) {
            Globals.MQTTPASS = Globals.SITEDICTIONARY.getString("MQTTPASS");
         }

         if (Globals.SITEDICTIONARY.has("MQTTNAME")) {
            Globals.MQTTNAME = Globals.SITEDICTIONARY.getString("MQTTNAME");
         }

         if (Globals.SITEDICTIONARY.has("MQTTENABLE")) {
            Globals.MQTTENABLE = Globals.SITEDICTIONARY.getString("MQTTENABLE");
         }

         if (Globals.SITEDICTIONARY.has("MQTTTLS")) {
            Globals.MQTTTLS = Globals.SITEDICTIONARY.getString("MQTTTLS");
         }


         if (Globals.SITEDICTIONARY.has("USERREMEMBER")) {
            Globals.USERREMEMBER = Globals.SITEDICTIONARY.getString("USERREMEMBER");
         }

         if (Globals.SITEDICTIONARY.has("USERFINGERPRINT")) {
            Globals.USERFINGERPRINT = Globals.SITEDICTIONARY.getString("USERFINGERPRINT");
         }

         if (Globals.SITEDICTIONARY.has("SITEINSTALLER")) {
            Globals.SITEINSTALLER = Globals.SITEDICTIONARY.getString("SITEINSTALLER");
         }

         if (Globals.SITEDICTIONARY.has("LATITUDE")) {
            Globals.LATITUDE = Globals.SITEDICTIONARY.getString("LATITUDE");
         }

         if (Globals.SITEDICTIONARY.has("LONGITUDE")) {
            Globals.LONGITUDE = Globals.SITEDICTIONARY.getString("LONGITUDE");
         }

         if (Globals.SITEDICTIONARY.has("SMARTCOMVERSION")) {
            Globals.SMARTCOMVERSION = Globals.SITEDICTIONARY.getString("SMARTCOMVERSION");

         }

         if (Globals.SITEDICTIONARY.has("SMARTCOMUPGRADE")) {
            Globals.SMARTCOMUPGRADE = Globals.SITEDICTIONARY.getString("SMARTCOMUPGRADE");

         }

         if (Globals.SITEDICTIONARY.has("SMARTCOMUPGRADEPROCESS")) {
            Globals.SMARTCOMUPGRADEPROCESS = Globals.SITEDICTIONARY.getString("SMARTCOMUPGRADEPROCESS");

         }

         if (Globals.SITEDICTIONARY.has("ENGINEERCODE")) {
            Globals.ENGINEERCODE = Globals.SITEDICTIONARY.getString("ENGINEERCODE");

         }

         if (Globals.SITEDICTIONARY.has("SMARTCOMUPGRADEJSON")) {
            Globals.SMARTCOMUPGRADEJSON = Globals.SITEDICTIONARY.getString("SMARTCOMUPGRADEJSON");

         }

         if (Globals.SITEDICTIONARY.has("QUICKACCESSENABLED")) {
            Globals.QUICKACCESSENABLED = Globals.SITEDICTIONARY.getString("QUICKACCESSENABLED");

         }

         if (Globals.SITEDICTIONARY.has("QUICKACCESSFEATURES")) {
            Globals.QUICKACCESSFEATURES = Globals.SITEDICTIONARY.getString("QUICKACCESSFEATURES");

         }

         if (Globals.SITEDICTIONARY.has("QUICKACCESSOPTIONS")) {
            Globals.QUICKACCESSOPTIONS = Globals.SITEDICTIONARY.getString("QUICKACCESSOPTIONS");

         }

         if (Globals.SITEDICTIONARY.has("USINGMQTT")) {
            Globals.USINGMQTT = Globals.SITEDICTIONARY.getString("USINGMQTT");

         }

         if (Globals.SITEDICTIONARY.has("USERNUMBER")) {
            Globals.USERNUMBER = Globals.SITEDICTIONARY.getString("USERNUMBER");

         }

         if (Globals.SITEDICTIONARY.has("CLOUDUSEREMAIL")) {
            Globals.CLOUDUSEREMAIL = Globals.SITEDICTIONARY.getString("CLOUDUSEREMAIL");

         }

         if (Globals.SITEDICTIONARY.has("CLOUDUSERPASS")) {
            Globals.CLOUDUSERPASS = Globals.SITEDICTIONARY.getString("CLOUDUSERPASS");

         }

         if (Globals.SITEDICTIONARY.has("CLOUDUSERFIRST")) {
            Globals.CLOUDUSERFIRST = Globals.SITEDICTIONARY.getString("CLOUDUSERFIRST");

         }

         if (Globals.SITEDICTIONARY.has("CLOUDUSERLAST")) {
            Globals.CLOUDUSERLAST = Globals.SITEDICTIONARY.getString("CLOUDUSERLAST");

         }

         if (Globals.SITEDICTIONARY.has("USERNOTIFICATIONS")) {
            Globals.USERNOTIFICATIONS = Globals.SITEDICTIONARY.getString("USERNOTIFICATIONS");

         }

         if (Globals.SITEDICTIONARY.has("USERCALENDAR")) {
            Globals.USERCALENDAR = Globals.SITEDICTIONARY.getString("USERCALENDAR");

         }



         // Runs after USERAREASLB and USERAREASHB are loaded and rebuilds USERAREASARRAY from
         // them. A non-numeric mask string throws here, and the catch then skips the MQTT override
         // below.
         decodeSmartkeyAreas ();

         // Applied last, after the stored MQTTENABLE and USINGMQTT were read. In builds where
         // CompileOption differs from con, both are therefore "0" after a read that reaches this
         // point.
         if (Globals.CompileOption != Globals.con) {

            Globals.MQTTENABLE = "0";
            Globals.USINGMQTT = "0";

         }

      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }


   }

   /**
    * Parses the key's stored JSON text into a new array when the key exists, and otherwise returns
    * the current array unchanged. Malformed text throws JSONException to the caller.
    */
   private JSONArray readArray(String key, JSONArray current) throws JSONException {
      return Globals.SITEDICTIONARY.has(key) ? new JSONArray(Globals.SITEDICTIONARY.getString(key)) : current;
   }

   /**
    * Sets the newer per-site settings to defaults: zero flags and version, at least 4 cameras,
    * per-camera ports, zoom strings and type numbers, and empty or "0" strings for the panel,
    * MQTT, upgrade, quick-access and cloud-user fields. The six camera arrays it fills must
    * already exist, since it puts values into them rather than creating them.
    */
   public void addNewSettings() {

      try {

         Globals.STAYCONNECTED = 0;
         Globals.UPDATEPANELIP = 0;

         // Keeps the camera count at 4 or more and copies it into NumberOfCameras: 2 becomes 4,
         // and 6 stays 6.
         if (Globals.NUMBEROFCAMERAS < 4) {

            Globals.NUMBEROFCAMERAS = 4;
            Globals.NumberOfCameras = Globals.NUMBEROFCAMERAS;

         } else {

            Globals.NUMBEROFCAMERAS = Globals.NUMBEROFCAMERAS;
            Globals.NumberOfCameras = Globals.NUMBEROFCAMERAS;

         }



         for (int i = 0; i < Globals.NumberOfCameras; i++) {

            // This is string concatenation, so camera 0 gets port "10001" and camera 1 gets
            // "10002". Entries at these indices are overwritten, and entries beyond them are kept.
            Globals.CAMERAPORTARRAY.put(i, "1000" + (i + 1));
            Globals.CAMERAZOOMARRAY.put(i, "");
            Globals.CAMERAZOOMINARRAY.put(i, "");
            Globals.CAMERAZOOMOUTARRAY.put(i, "");
            Globals.UPDATECAMERAIPARRAY.put(i, 0);
            Globals.CAMERATYPEARRAY.put(i, 0);



         }


         Globals.PANELVERSION = 0;
         Globals.SYNCCLOCK = 0;
         Globals.PD6662ENABLED = 0;

         Globals.AESPASSWORD = "";
         Globals.AESKEY = "";
         Globals.INTERNALIPADDRESS = "";
         Globals.INTERNALPORT = "";
         Globals.PANELGUID = "";
         Globals.PANELSERIAL = "";
         Globals.HOSTIPINTERNAL = "";
         Globals.PANELTYPE = "";
         Globals.MQTTHOST = "";
         Globals.MQTTPASS = "";
         Globals.MQTTUSER = "";
         Globals.MQTTPASS = "";
         Globals.MQTTNAME = "";
         // MQTT starts disabled with TLS on; remember-user defaults to "1" and fingerprint to "0".
         Globals.MQTTENABLE = "0";
         Globals.MQTTTLS = "1";
         Globals.USERREMEMBER = "1";
         Globals.USERFINGERPRINT = "0";
         Globals.SITEINSTALLER = "";
         Globals.LONGITUDE = "";
         Globals.LATITUDE = "";
         Globals.SMARTCOMUPGRADEPROCESS = "";
         Globals.SMARTCOMUPGRADE = "";
         Globals.SMARTCOMVERSION = "";
         Globals.ENGINEERCODE = "";
         Globals.SMARTCOMUPGRADEJSON = "";
         // This field was set earlier in the method; this later "0" is the value that remains.
         Globals.SMARTCOMUPGRADEPROCESS = "0";
         Globals.QUICKACCESSENABLED = "0";
         Globals.QUICKACCESSFEATURES = "0";
         Globals.QUICKACCESSOPTIONS = "0";

         // USINGMQTT starts as "1" only when CompileOption equals con. In other builds, writeSite
         // and readSite also set it to "0".
         if (Globals.CompileOption == Globals.con) {

            Globals.USINGMQTT = "1";

         } else {

            Globals.USINGMQTT = "0";
         }

         Globals.USERNUMBER = "";
         Globals.CLOUDUSEREMAIL = "";
         Globals.CLOUDUSERPASS = "";
         Globals.CLOUDUSERFIRST = "";
         Globals.CLOUDUSERLAST = "";
         Globals.USERCALENDAR = "0";
         Globals.USERNOTIFICATIONS = "0";




      } catch (JSONException e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }
   }

   /**
    * Unpacks USERAREASLB and USERAREASHB, which are decimal strings, into the sixteen area flags.
    * Bit n of the low byte sets index n, and bit n of the high byte sets index 8 + n. Example: "5"
    * and "1" set indices 0, 2 and 8. A non-numeric string throws NumberFormatException.
    */
   public void decodeSmartkeyAreas() {

      // The char round trip gives back the same number, and the masks below test only its low 8
      // bits, so "300" acts as 44.
      int b1 = Integer.valueOf(Globals.USERAREASLB).intValue();
      String areas = Character.toString ((char) b1);

      Globals.USERAREASARRAY[0] = (areas.charAt(0) & 0x01) != 0;
      Globals.USERAREASARRAY[1] = (areas.charAt(0) & 0x02) != 0;
      Globals.USERAREASARRAY[2] = (areas.charAt(0) & 0x04) != 0;
      Globals.USERAREASARRAY[3] = (areas.charAt(0) & 0x08) != 0;

      // Parsing again gives the same value as above; the upper half of the low byte is tested
      // against it.
      b1 = Integer.valueOf(Globals.USERAREASLB).intValue();
      areas = Character.toString ((char) b1);

      Globals.USERAREASARRAY[4] = (areas.charAt(0) & 0x10) != 0;
      Globals.USERAREASARRAY[5] = (areas.charAt(0) & 0x20) != 0;
      Globals.USERAREASARRAY[6] = (areas.charAt(0) & 0x40) != 0;
      Globals.USERAREASARRAY[7] = (areas.charAt(0) & 0x80) != 0;

      b1 = Integer.valueOf(Globals.USERAREASHB).intValue();
      areas = Character.toString ((char) b1);

      Globals.USERAREASARRAY[8] = (areas.charAt(0) & 0x01) != 0;
      Globals.USERAREASARRAY[9] = (areas.charAt(0) & 0x02) != 0;
      Globals.USERAREASARRAY[10] = (areas.charAt(0) & 0x04) != 0;
      Globals.USERAREASARRAY[11] = (areas.charAt(0) & 0x08) != 0;

      b1 = Integer.valueOf(Globals.USERAREASHB).intValue();
      areas = Character.toString ((char) b1);

      Globals.USERAREASARRAY[12] = (areas.charAt(0) & 0x10) != 0;
      Globals.USERAREASARRAY[13] = (areas.charAt(0) & 0x20) != 0;
      Globals.USERAREASARRAY[14] = (areas.charAt(0) & 0x40) != 0;
      Globals.USERAREASARRAY[15] = (areas.charAt(0) & 0x80) != 0;

   }

   /**
    * Puts the current SITEDICTIONARY at this index, replacing what was there, then serialises and
    * saves the whole list. The index must lie within the list, or set throws
    * IndexOutOfBoundsException. writeSite must run first for the saved entry to reflect the
    * current Globals.
    */
   public void updateSite(int site) {

      // Update Site Array
      Globals.SITESARRAY.set(site, Globals.SITEDICTIONARY);

      // Serialise before saving, because saveSites writes SAVEDSITES as it stands.
      convertToString(Globals.SITESARRAY);

      saveSites();

   }

   /**
    * Appends a site filled with createSite defaults, saves the list, reloads it from storage, and
    * selects the new site as SITE and LAST_SITE. Example: with 2 sites, the new one gets index 2.
    */
   public void addSite() {

      int i = Globals.SITESARRAY.size();

      createSite(i);
      writeSite(i);

      Globals.SITESARRAY.add(Globals.SITEDICTIONARY);

      convertToString(Globals.SITESARRAY);

      saveSites();

      // After the reload, SITESARRAY holds parsed copies, and SITEDICTIONARY is the last parsed
      // site, which is the new one when every piece parses.
      getSiteDetails();

      // LASTSITE and SITE both point at the new index, and setLastSite persists SITE.
      Globals.LASTSITE = i;
      Globals.SITE = Globals.LASTSITE;
      setLastSite();


   }

   /**
    * Reads LAST_SITE, falling back to the value LASTSITE already holds when nothing is stored.
    */
   public void getLastSite() {

      Globals.LASTSITE = Globals.sharedPref.getInt("LAST_SITE", Globals.LASTSITE);

   }

   /**
    * Stores SITE, not LASTSITE, under LAST_SITE; commit writes synchronously before returning.
    */
   public void setLastSite() {

      Globals.sharedPref.edit().putInt("LAST_SITE", Globals.SITE).commit();

   }

   /**
    * Removes a site, selects the one before it (or index 0 when the first was removed), then saves
    * and reloads the list. Example: deleting site 2 of 4 selects site 1, and deleting site 0
    * selects what was site 1, now at index 0. Removing the only site stores an empty string and
    * reloads to an empty list.
    */
   public void deleteSite(int site) {

      Globals.SITESARRAY.remove(site);

      if (site == 0) {

         Globals.SITE = 0;

      } else {

         Globals.SITE = site - 1;
      }

      setLastSite();

      convertToString(Globals.SITESARRAY);

      saveSites();

      getSiteDetails();


   }

   /**
    * Reloads SITESARRAY from the SITES preference. With no stored text, the result is an empty
    * list after one logged parse failure. The stored count goes into NUMBEROFSITESINARRAY but does
    * not limit how many sites are parsed.
    */
   public void getSiteDetails() {

      try {

         // Get site details

         Globals.READSITES = Globals.sharedPref.getString("SITES", "");

         Globals.NUMBEROFSITESINARRAY = Globals.sharedPref.getInt("NUMBEROFSITESINARRAY", 0);

         // Convert site to Array

         convertSiteToArray(Globals.READSITES.toString());


      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }

   }

   /**
    * Refreshes NUMBEROFSITESINARRAY from storage, with 0 when the key is absent.
    */
   public void getNumberOfSiteInArray() {

      try {

         Globals.NUMBEROFSITESINARRAY = Globals.sharedPref.getInt("NUMBEROFSITESINARRAY", 0);

      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }
   }

   /**
    * Stores 0 as the site count, whatever the list holds; saveSites writes the actual size.
    */
   public void saveNumberOfSites() {

      try {

         Globals.sharedPref.edit().putInt("NUMBEROFSITESINARRAY", 0).commit();

      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }
   }

   /**
    * Writes SAVEDSITES under SITES and the list size under NUMBEROFSITESINARRAY, as two separate
    * commits. SAVEDSITES must already hold convertToString output for the same list, or the text
    * and the count can disagree.
    */
   public void saveSites() {

      try {

         Globals.sharedPref.edit().putString("SITES", Globals.SAVEDSITES.toString()).commit();

         Globals.sharedPref.edit().putInt("NUMBEROFSITESINARRAY", Globals.SITESARRAY.size()).commit();

      } catch (Exception e) {
         Log.i("Exception", e.toString());
         e.printStackTrace();
      }
   }


   /**
    * Joins sites with a ';' after each one, including the last: two sites give "{...};{...};". The
    * result is also left in SAVEDSITES, which saveSites writes, so this must run before every
    * saveSites. Reading back splits on ';', so a ';' inside a stored value is written as its
    * JSON unicode escape.
    */
   private String convertToString(ArrayList<JSONObject> siteArray){

      StringBuilder sb = new StringBuilder ();

      String delim = ";";

      for(JSONObject s : siteArray){

         // The six-character escape is valid JSON inside a string, so parsing turns it back into
         // ';' and the value comes back unchanged.
         sb.append (s.toString().replace(";", "\\u003b"));
         sb.append (delim);

      }


      // Kept in Globals because saveSites reads it from there rather than taking the string as an
      // argument.
      Globals.SAVEDSITES = sb.toString();

      return Globals.SAVEDSITES.toString();

   }

   /**
    * Splits the stored text back into sites. String.split drops the trailing empty piece left by
    * the final ';', so "{a};{b};" yields two items. An item that does not parse is logged and
    * skipped, so the list keeps one entry per parsed piece.
    */
   private ArrayList<String> convertSiteToArray (String str){

      List<String> siteItems = Arrays.asList(str.split (";"));

      ArrayList<String> siteList = new ArrayList<String> (siteItems);

      // A new list replaces SITESARRAY, so references to the previous list no longer see updates.
      Globals.SITESARRAY = new ArrayList<JSONObject>();

      for (int i = 0; i < siteList.size (); i ++){

         try {

            String item = siteList.get(i);
            // SITEDICTIONARY is left pointing at the last piece that parsed.
            Globals.SITEDICTIONARY = new JSONObject(item);
            Globals.SITESARRAY.add(Globals.SITEDICTIONARY);

         } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
         }

      }


      // Returns the raw split pieces, including any that failed to parse.
      return siteList;

   }

}
