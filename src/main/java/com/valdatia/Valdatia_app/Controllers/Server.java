/*
 * Turns a JSON document from a remote panel into local state: the arrays under "sites", "users",
 * "areas", "zones" and "pc_outputs" are each read record by record, copied into session values on
 * Globals and, for most tables only when Globals.CompileOption equals Globals.con, written as SQL
 * text through Database. All methods share one static database handle that whichever method runs
 * first fetches lazily. The users, areas, zones and PC outputs methods clear their table before
 * inserting. The site method first seeds an empty Sites table and the default tables, then also
 * stores a base64 site image as a PNG under the app's files directory. Exceptions are logged and
 * swallowed, so a bad record ends the rest of its array without reaching the caller.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the image folder; each add method can be called alone, but
 * addSiteToDatabase is the only one that seeds defaults on first use.
 */
public class Server {

    /**
     * Static so the default methods and every instance share one handle; each entry point checks
     * it for null and fills it from Database.getInstance before first use.
     */
    static Database database;
    String TAG = "Server";
    /**
     * Written by saveImage and read by deleteTheFile, so a delete resolves the folder chosen by
     * the most recent save; before any save it is null, and getPathToFile then builds the folder
     * name from the text "null".
     */
    String TheFolder;


    /**
     * Also updates the current site globals from the last record in "sites", since each record
     * overwrites them in turn.
     */
    public void addSiteToDatabase(JSONObject DETAIL, Context context){
        if(database == null){ database = Database.getInstance(context);}
        String command1 = "SELECT * FROM Sites";
        // A count below one is taken to mean the Sites table is empty, which is the only case that
        // seeds a placeholder site and the default tables.
        int count = database.countFromDatabase(command1);
        if (count < 1) {
            // Site number 1 with an empty name, so the table is no longer empty on the next call
            // and this block runs once.
            String command = String.format(Locale.ENGLISH,"INSERT INTO Sites (site_number, site_name) VALUES ('%d', '%s')",1, "");
            Log.w("Command: ", command);
            database.writeToDatabase(command);

            // defaultDatabase clears and refills the other tables, so it only runs on this
            // first-use path, never when a site already exists.
            if(Globals.CompileOption == Globals.con) {defaultDatabase(context);}
        }

        try{
            try{
                // The "sites" value is taken as text and parsed, so the array must be present; a
                // missing key throws here and nothing in the loop runs.
                JSONArray SITES = new JSONArray(DETAIL.getString("sites"));
                for(int i = 0; i < SITES.length(); i++)
                {
                    // Each entry is copied through its string form into a separate object before
                    // its fields are read.
                    JSONObject Obj = new JSONObject(String.valueOf(SITES.getJSONObject(i)));
                    // Every key read below is required; getString throws on the first missing one,
                    // the outer catch logs it, and that site and all later ones are skipped.
                    String F1 = Obj.getString("site_number");
                    String F2 = Obj.getString("site_name");
                    String F3 = Obj.getString("site_description");
                    String F4 = Obj.getString("site_ip");
                    String F5 = Obj.getString("site_port");
                    String F6 = Obj.getString("udl_password");
                    String F7 = Obj.getString("stay_connected");
                    String F8 = Obj.getString("site_update_ip");
                    String F9 = Obj.getString("sync_clock");
                    String F10 = Obj.getString("aes_key");
                    String F11 = Obj.getString("active_mode");
                    String F12 = Obj.getString("immortal_mode");
                    String F13 = Obj.getString("latitude");
                    String F14 = Obj.getString("longitude");
                    String F15 = Obj.getString("home_wifi");
                    String F16 = Obj.getString("site_image");
                    String F17 = Obj.getString("installer_details");
                    String F18 = Obj.getString("quick_access_enabled");
                    String F19 = Obj.getString("quick_access_options");
                    String F21 = Obj.getString("smartcom_status");
                    String F22 = Obj.getString("can_connect");
                    String F23 = Obj.getString("demo_mode");
                    String F24 = Obj.getString("quick_access_features");

                    // Globals get the raw text before the quote doubling further down, so screens
                    // show names such as O'Neil unchanged while the SQL gets O''Neil.
                    Globals.SITENAME = F2;
                    Globals.SITESUMMARY = F3;
                    Globals.HOSTIPINTERNAL = F4;
                    Globals.HOSTPORT = F5;
                    Globals.UDLPASSWORD = F6;
                    // Integer.valueOf throws on non-numeric text such as an empty string, which
                    // skips the database write and image save for this site and every later one.
                    Globals.STAYCONNECTED = Integer.valueOf(F7);
                    Globals.UPDATEPANELIP = Integer.valueOf(F8);
                    Globals.SYNCCLOCK = Integer.valueOf(F9);
                    Globals.AESKEY = F10;
                    Globals.LATITUDE = F13;
                    Globals.LONGITUDE = F14;
                    // These four values are escaped in place, so the UPDATE below passes them
                    // directly rather than through sqlText; escaping twice would store doubled
                    // quotes.
                    F2 = F2.replace("'", "''");
                    F3 = F3.replace("'", "''");
                    F7 = F7.replace("'", "''");
                    Globals.WIFISSID = F15;
                    F15 = F15.replace("'", "''");
                    Globals.SITEHOMEWIFI = Globals.WIFISSID;
                    Globals.SITEINSTALLER = F17;
                    Globals.QUICKACCESSENABLED = F18;
                    Globals.QUICKACCESSOPTIONS = F19;
                    Globals.SITEIMAGE = Globals.PANELGUID;
                    Globals.SMARTCOMUPGRADEPROCESS = F21;
                    Globals.CAN_CONNECT = F22;
                    Globals.DEMO_MODE = F23;
                    Globals.QUICKACCESSFEATURES = F24;
                    if (Globals.CompileOption == Globals.con) {
                        // Only when CompileOption equals con; the row is matched by site_id
                        // against the site_number text, and every value is quoted as text.
                        String command = String.format(Locale.ENGLISH, "UPDATE Sites SET site_name = '%s', site_description = '%s', site_ip = '%s', site_port = '%s', " +
                                "udl_password = '%s', stay_connected = '%s', site_update_ip = '%s', sync_clock = '%s', aes_key = '%s', active_mode = '%s', " +
                                "immortal_mode = '%s', latitude = '%s', longitude = '%s', home_wifi = '%s', site_image = '%s', installer_details = '%s', protected_udl = '%s'" +
                                " WHERE site_id = '%s'", F2, F3, sqlText(F4), sqlText(F5), sqlText(F6), F7, sqlText(F8), sqlText(F9), sqlText(F10),
                                sqlText(F11), sqlText(F12), sqlText(F13), sqlText(F14), F15, sqlText(F16), sqlText(F17), sqlText(F21), sqlText(F1));
                        database.writeToDatabase(command);
                    }
                    // Runs under either compile option, storing the image under the panel GUID
                    // folder rather than under a site number.
                    saveImage(context, F16, Globals.PANELGUID);
                }
            }catch(Exception e){Log.i("Exception", e.toString());e.printStackTrace();}
        }finally{}
    }

    /**
     * Doubles each single quote so the value stays inside a quoted SQL literal, e.g. it's becomes
     * it''s; a null value throws a NullPointerException.
     */
    private static String sqlText(String value) {
        return value.replace("'", "''");
    }

    /**
     * A string of 50 characters or fewer counts as no image, so it removes any Site.png left in
     * the folder instead of writing one.
     */
    private void saveImage(Context context, String imageString, String GUID)
    {
        try{
            if(imageString.length() > 50) {
                // Stored in the field so deleteTheFile and this method agree on the folder, e.g.
                // GUID abc gives abc/Home/.
                TheFolder = String.format("%s/Home/", GUID);
                File TempFile = getPathToFile(context, TheFolder, "Site.png");
                // Flag 0 is Base64.DEFAULT; malformed base64 throws IllegalArgumentException,
                // which the catch below logs.
                byte[] imageBytes = Base64.decode(imageString, 0);
                // decodeByteArray returns null when the bytes are not a supported image; compress
                // then throws, the finally still closes the stream, and the catch logs it.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                FileOutputStream out = new FileOutputStream(TempFile);
                try {
                    // Quality 100 is ignored by PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // Rebuilds the same path the file was written to so the log can confirm it exists.
                File in = new File(context.getFilesDir() + "/", TheFolder + "/Site.png");
                if (in.exists()) {
                    Log.w(TAG, "File Found: " + in);
                }
                Drawable.createFromPath(in.toString());
            }else{
                // Set before deleting because deleteTheFile reads the folder only from this field.
                TheFolder = String.format("%s/Home/", GUID);
                deleteTheFile(context);
            }
        }catch(Exception e){ Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns Directory/fileName under getFilesDir, creating the folder first; a leading slash is
     * added when missing, and a null or empty folder becomes just "/", e.g. abc/Home/ becomes
     * /abc/Home/ and the duplicate separators this leaves are collapsed by File.
     */
    private File getPathToFile(Context context, String Directory, String fileName) {
        if (Directory == null || Directory.length() == 0 || Directory.charAt(0) != '/') {
            Directory = "/" + Directory;
        }
        // Done before building the File so a caller can open an output stream on the result
        // straight away, even when it only wants to delete.
        makeDirectory(context, Directory);
        return new File(context.getFilesDir() + "/" + Directory + "/" + fileName);
    }

    /**
     * mkdirs creates any missing parent folders too; a failure is only logged, so the later
     * FileOutputStream would be the call that throws.
     */
    private void makeDirectory(Context context, String Directory) {
        File file = new File(context.getFilesDir() + "/" + Directory);
        if (!file.exists()) {
            Log.w(TAG, "File Not Found: " + file);
            if (!file.mkdirs()) {
                Log.w(TAG, "Failed To Create File: " + file);
            }else{Log.w(TAG, "File Created: " + file);}
        }else{Log.w(TAG, "File Exists: " + file);}
    }

    /**
     * Uses the folder last stored in TheFolder, so saveImage or the caller must have set it first;
     * File.delete reports failure by returning false, which is not checked, so the catch only sees
     * unexpected errors.
     */
    public void deleteTheFile(Context context)
    {
        File src = getPathToFile(context, TheFolder, "Site.png");
        if (src.exists())
        {
            try{ src.delete();
            }catch(Exception e){Log.i("Exception", e.toString());e.printStackTrace();}
        }
    }

    /**
     * Replaces the Users table and, for the record whose code matches Globals.USERCODE, the
     * signed-in user's globals.
     */
    public void addUsersToDatabase(JSONObject DETAIL, Context context){
        try{
            try{
                if(database == null){ database = Database.getInstance(context);}
                // Parsed before the table is cleared, so a missing "users" key leaves the existing
                // rows untouched.
                JSONArray USERS = new JSONArray(DETAIL.getString("users"));
                // Reset so that only a record matching the current user code can enable the user
                // again; if none matches, the other user globals keep their old values.
                Globals.USERENABLED = "0";
                // Cleared before the loop, so a record that fails part way leaves only the users
                // inserted before it.
                database.cleanTable("Users", "user_id");
                for(int i = 0; i < USERS.length(); i++){
                    JSONObject Obj = new JSONObject(String.valueOf(USERS.getJSONObject(i)));
                    String F1 = Obj.getString("site_number");
                    String F2 = Obj.getString("user_code");
                    String F3 = Obj.getString("user_name");
                    // Escaped early, so Globals.USERNAME below also receives the doubled-quote
                    // form, and the INSERT passes F3 without sqlText.
                    F3 = F3.replace("'", "''");
                    String F4 = Obj.getString("user_number");
                    String F5 = Obj.getString("user_type");
                    String F6 = Obj.getString("user_enabled");
                    String F7 = Obj.getString("user_recipes");
                    String F8 = Obj.getString("user_modes");
                    String F9 = Obj.getString("user_devices");
                    String F10 = Obj.getString("user_push");
                    String F11 = Obj.getString("user_email");
                    String F12 = Obj.getString("user_address");
                    String F13 = Obj.getString("user_remember");
                    String F14 = Obj.getString("user_temp_code");
                    String F15 = Obj.getString("user_fingerprint");
                    String F16 = Obj.getString("user_image");
                    String F17 = Obj.getString("user_button");
                    String F18 = Obj.getString("user_sound");
                    String F19 = Obj.getString("user_areas");
                    String F20 = Obj.getString("cloud_username");
                    String F21 = Obj.getString("cloud_password");
                    String F22 = Obj.getString("cloud_firstname");
                    String F23 = Obj.getString("cloud_lastname");

                    // Empty names get a placeholder by user number: 0 becomes Engineer and 1
                    // becomes Master; other numbers stay empty.
                    if(F4.equals("0") && F3.length() <= 0){F3 = "Engineer";}
                    if(F4.equals("1") && F3.length() <= 0){F3 = "Master";}
                    String F24 = Obj.getString("user_sound0");
                    String F25 = Obj.getString("user_sound1");
                    String F26 = Obj.getString("user_sound2");
                    String F27 = Obj.getString("user_sound3");
                    String F28 = Obj.getString("user_sound4");
                    String F29 = Obj.getString("user_sound5");
                    String F30 = Obj.getString("user_sound6");
                    String F31 = Obj.getString("user_sound7");
                    String F32 = Obj.getString("user_sound8");
                    String F33 = Obj.getString("user_sound9");
                    String F34 = Obj.getString("user_calendar");

                    if(F4.equals("0") && F3.length() <= 0){F3 = "Engineer";}
                    if(F4.equals("1") && F3.length() <= 0){F3 = "Master";}

                    if (Globals.CompileOption == Globals.con) {
                        // The cloud fields and user_calendar are read but not part of this INSERT,
                        // so they reach only the globals.
                        String command = String.format(Locale.ENGLISH, "INSERT INTO Users (site_id, user_code, user_name, user_number, user_type, " +
                                "user_enabled, user_recipes, user_modes, user_devices, user_push, user_email, user_address, user_remember, user_temp_code, " +
                                "user_fingerprint, user_image, user_button, user_sound, user_areas, user_sound0, user_sound1, user_sound2, user_sound3, " +
                                "user_sound4, user_sound5, user_sound6, user_sound7, user_sound8, user_sound9) VALUES " +
                                "('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
                                "'%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
                                "'%s', '%s', '%s')",
                                sqlText(F1), sqlText(F2), F3, sqlText(F4), sqlText(F5), sqlText(F6), sqlText(F7), sqlText(F8),
                                sqlText(F9), sqlText(F10), sqlText(F11), sqlText(F12), sqlText(F13), sqlText(F14), sqlText(F15),
                                sqlText(F16), sqlText(F17), sqlText(F18), sqlText(F19),
                                sqlText(F24), sqlText(F25), sqlText(F26), sqlText(F27), sqlText(F28), sqlText(F29), sqlText(F30),
                                sqlText(F31), sqlText(F32), sqlText(F33));
                        database.writeToDatabase(command);
                    }
                    // Records the engineer code from user number 0 whose type is Engineer, whether
                    // or not that user is the one signed in.
                    if(F4.equals("0") && F5.equals("Engineer")){Globals.ENGINEERCODE = F2;}
                    // Matched by exact, case-sensitive code; if two records share the code, the
                    // later one's values remain.
                    if(F2.equals(Globals.USERCODE)){
                        Globals.USERTYPE = F5;
                        Globals.USERNUMBER = F4;
                        Globals.USERNAME = F3;
                        Globals.USERENABLED = F6;
                        Globals.USERRECIPES = F7;
                        Globals.USERMODES = F8;
                        Globals.USERDEVICES = F9;
                        Globals.USERADDRESS = F12;
                        Globals.USERREMEMBER = F13;
                        Globals.FINGERPRINTLOGIN = F15;
                        Globals.USERFINGERPRINT  = F15;
                        Globals.EMERGENCYBUTTON = F17;
                        Globals.USERNOTIFICATIONS = F24;
                        Globals.USERCALENDAR = F34;
                        Globals.USERID = F4;
                        Globals.CLOUDUSEREMAIL = F20;
                        Globals.CLOUDUSERPASS = F21;
                        Globals.CLOUDUSERFIRST = F22;
                        Globals.CLOUDUSERLAST = F23;


                        // An Engineer type always gets calendar access 1, whatever user_calendar
                        // held.
                        if(F5.equals("Engineer")){Globals.USERCALENDAR = "1";}
                    }
                }
            }catch(Exception e){Log.i("Exception", e.toString());e.printStackTrace();}
        }finally{}
    }

    /**
     * Replaces the Areas table and, under the eng option, fills the in-memory area name list.
     */
    public void addAreasToDatabase(JSONObject DETAIL, Context context) {
        try {
            try {
                if(database == null){ database = Database.getInstance(context);}
                // Cleared before the "areas" value is parsed, so a missing or malformed array
                // still empties the table.
                database.cleanTable("Areas","area_id");
                JSONArray AREAS = new JSONArray(DETAIL.getString("areas"));
                for (int i = 0; i < AREAS.length(); i++) {
                        JSONObject Obj = new JSONObject(String.valueOf(AREAS.getJSONObject(i)));
                        String F1 = Obj.getString("site_number");
                        String F2 = Obj.getString("area_number");
                        String F3 = Obj.getString("area_name");
                        F3 = F3.replace("'", "''");
                        // The con and eng checks are separate, so at most one of the two branches
                        // runs for a given compile option.
                        if (Globals.CompileOption == Globals.con) {
                            String command = String.format(Locale.ENGLISH, "INSERT INTO Areas" +
                                            " (site_id, area_number, area_name)" +
                                            " VALUES ('%s', '%s', '%s')",
                                    sqlText(F1), sqlText(F2), F3);
                            Log.w("Command: ", command);
                            database.writeToDatabase(command);
                        }
                        // Area number n goes to index n-1 when n is below the list's length minus
                        // one; with a length of 8, areas up to 6 are stored, at indexes 0 to 5,
                        // and the raw unescaped name is used.
                        if (Globals.CompileOption == Globals.eng) {
                            int number = Integer.valueOf(F2);
                            if (number < Globals.AREATEXTARRAY.length() - 1) {
                                Globals.AREATEXTARRAY.put(number - 1, Obj.getString("area_name"));
                            }
                        }
                }
            } catch (Exception e) {
                Log.i("Exception", e.toString());
                e.printStackTrace();
            }
        } finally {
        }
    }

    /**
     * Rebuilds the Zones table and the zone summaries used elsewhere: which zone numbers exist,
     * which are ricochet zones, and the low and high bounds.
     */
    public void addZonesToDatabase(JSONObject DETAIL, Context context) {
        // Flags are reset before anything is parsed, so they read 0 if the zones array is missing
        // or fails early.
        Globals.HasDevices = 0;
        Globals.HasZones = 0;
        Globals.HasRicochet = 0;
        try {
                if (database == null) {database = Database.getInstance(context);}
                // New lists on each call, so zones from an earlier load never remain.
                Globals.ALLZONESARRAY = new ArrayList<String>();
                Globals.RICOCHETZONEARRAY = new ArrayList<String>();
                Globals.LowestZoneNumber = 0;
                Globals.HighestZoneNumber = 0;
                Globals.LowestZoneRicochet = 0;
                Globals.HighestZoneRicochet = 0;
                // Cleared before parsing, as in addAreasToDatabase, so a parse failure leaves the
                // table empty.
                database.cleanTable("Zones", "zone_id");
                JSONArray ZONES = new JSONArray(DETAIL.getString("zones"));
                for (int i = 0; i < ZONES.length(); i++) {
                    JSONObject Obj = new JSONObject(String.valueOf(ZONES.getJSONObject(i)));
                    String F1 = Obj.getString("site_number");
                    String F2 = Obj.getString("room_number");
                    String F3 = Obj.getString("device_type");
                    String F4 = Obj.getString("zone_number");
                    String F5 = Obj.getString("zone_name");
                    F5 = F5.replace("'", "''");
                    String F6 = Obj.getString("ricochet_device");
                    String F7 = Obj.getString("zone_device");
                    String F8 = Obj.getString("order_id");
                    String F9 = Obj.getString("pulse_io");
                    String F10 = Obj.getString("zone_description");
                    // An empty description becomes "00" and an empty order_id takes the zone
                    // number, e.g. zone 5 with no order is stored with order 5.
                    if (F10.equals("")) {
                        F10 = "00";
                    }
                    if (F8.equals("")) {
                        F8 = F4;
                    }
                    if (Globals.CompileOption == Globals.con) {
                        String command = String.format(Locale.ENGLISH, "INSERT INTO Zones" +
                                        " (site_id, room_number, device_type, zone_number," +
                                        " zone_name, ricochet_device, zone_device, order_id, zone_area, zone_description)" +
                                        " VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
                                sqlText(F1), sqlText(F2), sqlText(F3), sqlText(F4), F5, sqlText(F6), sqlText(F7), sqlText(F8),
                                sqlText(F9), sqlText(F10));
                        Log.w("Command: ", command);
                        database.writeToDatabase(command);
                    }
                    // Same rule as for areas: zone number n goes to index n-1 only when n is below
                    // the list length minus one.
                    if (Globals.CompileOption == Globals.eng) {
                        int number = Integer.valueOf(F4);
                        if (number < Globals.ZONETEXTARRAY.length() - 1) {
                            Globals.ZONETEXTARRAY.put(number - 1, Obj.getString("zone_name"));
                        }
                    }
                    // Its own try block, so a non-numeric type, device or zone number skips only
                    // this zone's summary; its row has already been written.
                    try {
                        // Only zones with both a zone number and a ricochet_device value count
                        // toward HasZones and the lists.
                        if (!F4.equals("") && !F6.equals("")) {
                            Globals.HasZones = 1;
                            int T = Integer.valueOf(F3);
                            int R = Integer.valueOf(F6);
                            int Z = Integer.valueOf(F4);
                            // The first ricochet zone with type 300 to 399 or 412 sets the lowest,
                            // e.g. zones 4 (type 305) and 9 (type 412) give lowest 4 and highest
                            // 9.
                            if (R == 1 && (T >= 300 && T <= 399 || T == 412) && Globals.LowestZoneRicochet == 0) {
                                Globals.LowestZoneRicochet = Z;
                            }
                            if (R == 1) {
                                // Any zone with ricochet_device 1 moves the highest value, even
                                // outside the type range; only in-range types set HasRicochet and
                                // join RICOCHETZONEARRAY.
                                Globals.HighestZoneRicochet = Z;
                                if (T >= 300 && T <= 399 || T == 412) {
                                    Globals.HasRicochet = 1;
                                    Globals.HighestZoneRicochet = Z;
                                    Globals.RICOCHETZONEARRAY.add(F4);
                                }
                            }
                            Globals.ALLZONESARRAY.add(F4);
                            // Holds the number of the last counted zone, which equals the highest
                            // only when the array arrives in ascending zone order.
                            Globals.HighestZoneNumber = Z;
                        }
                    } catch (Exception e) {
                        Log.i("Exception", e.toString());
                        e.printStackTrace();
                    }
                }
        } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other add methods, the INSERT here runs under every compile option; only the name
     * list update depends on eng.
     */
    public void addPCOutputsToDatabase(JSONObject DETAIL, Context context) {
        try {
            try {
                if(database == null){ database = Database.getInstance(context);}
                database.cleanTable("PC_Outputs","output_id");
                JSONArray JSON = new JSONArray(DETAIL.getString("pc_outputs"));
                for (int i = 0; i < JSON.length(); i++) {
                    JSONObject Obj = new JSONObject(String.valueOf(JSON.getJSONObject(i)));
                    String F1 = Obj.getString("site_number");
                    String F2 = Obj.getString("output_number");
                    String F3 = Obj.getString("output_name");
                    String F4 = Obj.getString("device_type");
                    String F5 = Obj.getString("order_id");
                    String F6 = Obj.getString("output_time");
                    F3 = F3.replace("'", "''");
                    // An empty order_id falls back to the output number, e.g. output 3 gets order
                    // 3.
                    if(F5.equals("")){F5 = F2;}
                    String command = String.format(Locale.ENGLISH, "INSERT INTO PC_Outputs" +
                                    " (site_id, output_number, output_name, device_type, order_id, output_time)" +
                                    " VALUES ('%s', '%s', '%s', '%s', '%s', '%s')",
                            sqlText(F1), sqlText(F2), F3, sqlText(F4), sqlText(F5), sqlText(F6));
                    Log.w("Command: ", command);
                    database.writeToDatabase(command);

                    if (Globals.CompileOption == Globals.eng) {
                        int number = Integer.valueOf(F2);
                        // Output number n goes to index n-1 when n is below the list length minus
                        // one, using the raw unescaped name.
                        if (number < Globals.PCOUTPUTTEXTARRAY.length() - 1) {
                            Globals.PCOUTPUTTEXTARRAY.put(number - 1, Obj.getString("output_name"));
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("Exception", e.toString());
                e.printStackTrace();
            }
        } finally {
        }
    }

    /**
     * Leaves exactly one row: user number 0 for site 1 with an empty name, which
     * addUsersToDatabase would name Engineer.
     */
    public static void defaultUsers(Context context){

        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Users", "user_id");
        for( int l = 0; l<1; l++)
        {
            String command = String.format(Locale.ENGLISH,"INSERT INTO Users (site_id, user_number, user_name) VALUES ('1', '%d', '')",l);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Leaves one area, number 1 for site 1 with an empty name.
     */
    public static void defaultAreas(Context context){

        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Areas", "area_id");
        for( int l = 0; l<1; l++)
        {
            String command = String.format(Locale.ENGLISH,"INSERT INTO Areas (site_id, area_number, area_name) VALUES ('1', '%d', '')",l+1);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Works on the table named Area, not Areas, seeding the same single row number 1.
     */
    public static void defaultPartArms(Context context) {

        if (database == null) {
            database = Database.getInstance(context);
        }
        database.cleanTable("Area", "area_id");
        for (int l = 0; l < 1; l++) {
            String command = String.format(Locale.ENGLISH, "INSERT INTO Area (site_id, area_number, area_name) VALUES ('1', '%d', '')", l + 1);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Leaves one zone, number 1 for site 1 with an empty name.
     */
    public static void defaultZones(Context context){

        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Zones", "zone_id");
        for( int l = 0; l<1; l++)
        {
            String command = String.format(Locale.ENGLISH,"INSERT INTO Zones (site_id, zone_number, zone_name) VALUES ('1', '%d', '')",l+1);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Seeds 25 recipes numbered 1 to 25 for site 1, each with an empty name and the same fixed
     * recipe string.
     */
    public static void defaultRecipes(Context context){

        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Recipes", "recipe_id");
        for( int l = 0; l<25; l++)
        {
            String recipe = "<ffffffff ffffffff ffffffff ff>";
            String command = String.format(Locale.ENGLISH,"INSERT INTO Recipes (site_id, recipe_number, recipe_name, recipe) VALUES ('1', '%d', '', '%s')",l+1,recipe);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Seeds 10 modes numbered 1 to 10, each with the same fixed mode and output strings.
     */
    public static void defaultModes(Context context){
        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Modes", "mode_id");
        for( int l = 0; l<10; l++)
        {
            String mode = "<00000000 00000000>";
            String output = "<ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffff>";
            String command = String.format(Locale.ENGLISH,"INSERT INTO Modes (site_id, mode_number, mode_name, mode, mode_outputs) VALUES ('1', '%d', '', '%s', '%s')",l+1,mode,output);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Seeds 10 timers numbered 1 to 10, each with the same fixed timer string.
     */
    public static void defaultTimers(Context context){

        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Timers", "timer_id");
        for( int l = 0; l<10; l++)
        {
            String timer = "<ffffffff ffffffff>";
            String command = String.format(Locale.ENGLISH,"INSERT INTO Timers (site_id, timer_number, timer_name, timer) VALUES ('1', '%d', '', '%s')",l+1,timer);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Seeds 8 PC outputs numbered 1 to 8 whose order_id equals the output number, with an empty
     * output time.
     */
    public static void defaultPCControls(Context context){
        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("PC_Outputs", "output_id");
        for( int l = 0; l < 8; l++)
        {
            String timer = "";
            String command = String.format(Locale.ENGLISH,"INSERT INTO PC_Outputs (site_id, output_number, output_name, order_id, output_time) VALUES ('1', '%d', '', '%d', '%s')",l+1,l+1,timer);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Leaves one room, number 1 for site 1 with an empty name.
     */
    public static void defaultRooms(Context context){

        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Rooms", "room_id");
        for( int l = 0; l<1; l++)
        {
            String command = String.format(Locale.ENGLISH,"INSERT INTO Rooms (site_id, room_number, room_name) VALUES ('1', '%d', '')",l+1);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Leaves one camera, number 1 for site 1 with an empty name.
     */
    public static void defaultCameras(Context context){

        if(database == null){ database = Database.getInstance(context);}
        database.cleanTable("Cameras", "camera_id");
        for( int l = 0; l<1; l++)
        {
            String command = String.format(Locale.ENGLISH,"INSERT INTO Cameras (site_id, camera_number, camera_name) VALUES ('1', '%d', '')",l+1);
            Log.w("Command: ", command);
            database.writeToDatabase(command);
        }
    }

    /**
     * Runs each default method once in this order; each clears its table first, so calling this
     * wipes any rows already in those tables.
     */
    public static void defaultDatabase(Context context){
        for(int i = 0; i<1; i++)
        {
            defaultUsers(context);
            defaultAreas(context);
            defaultPartArms(context);
            defaultZones(context);
            defaultRecipes(context);
            defaultModes(context);
            defaultTimers(context);
            defaultPCControls(context);
            defaultRooms(context);
            defaultCameras(context);
        }
    }
}
