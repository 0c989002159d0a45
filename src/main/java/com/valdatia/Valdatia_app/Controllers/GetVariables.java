/*
 * Converts device type codes into display titles. setRicochetDeviceTypes maps a raw radio type
 * byte to the app's numeric device id. getDeviceStrings turns an id, given as a decimal string,
 * into a localized title from string resources, falling back to the "device type not set" title
 * for the empty string and for ids it does not list. Both methods are static and keep no state;
 * neither uses the Activity it extends.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.app.Activity;
import android.content.Context;

import com.valdatia.Valdatia_rkp.R;

public class GetVariables extends Activity {

    // Maps a Ricochet radio device type byte to the app's device type id (0 when unknown).
    public static int setRicochetDeviceTypes(byte DeviceType) {
        // Java bytes are signed, so codes 0x80 to 0xFF arrive as -128 to -1, and the negative
        // comparisons below cover that upper half. For example, 0x88 arrives as -120 and maps to
        // 316.
        int DeviceID;

        if (DeviceType == 0x08) {
            DeviceID = 315;
        }
        else if ((DeviceType >= 0x10) && (DeviceType <= 0x1F)) {
            DeviceID = 302;
        }
        else if ((DeviceType == 0x24)) {
            DeviceID = 314;
        }
        else if ((DeviceType >= 0x20) && (DeviceType <= 0x2F)) {
            DeviceID = 301;
        }
        else if ((DeviceType >= 0x30) && (DeviceType <= 0x3F)) {
            DeviceID = 303;
        }
        else if (DeviceType == 0x40) {
            DeviceID = 307;
        }
        else if ((DeviceType >= 0x42) && (DeviceType <= 0x44)) {
            DeviceID = 308;
        }
        else if ((DeviceType >= 0x45) && (DeviceType <= 0x4F)) {
            DeviceID = 0;
        }
        else if ((DeviceType >= 0x50) && (DeviceType <= 0x5F)) {
            DeviceID = 412;
        }
        else if ((DeviceType >= 0x60) && (DeviceType <= 0x6F)) {
            DeviceID = 309;
        }
        else if ((DeviceType >= 0x70) && (DeviceType <= 0x7F)) {
            DeviceID = 0;
        }
        else if (DeviceType == (-128)) {
            DeviceID = 401;
        }
        else if (DeviceType == (-127)) {
            DeviceID = 402;
        }
        else if (DeviceType == (-126)) {
            DeviceID = 0;
        }
        else if (DeviceType == (-125)) {
            DeviceID = 0;
        }
        else if (DeviceType == (-124)) {
            DeviceID = 314;
        }
        else if (DeviceType == (-120)) {
            DeviceID = 316;
        }
        else if ((DeviceType >= (-123)) && (DeviceType <= (-113))) {
            DeviceID = 0;
        }
        else if ((DeviceType >= (-112)) && (DeviceType <= (-97))) {
            DeviceID = 310;
        }
        else if ((DeviceType >= (-96)) && (DeviceType <= (-81))) {
            DeviceID = 311;
        }
        else if (DeviceType == (-48)) {
            DeviceID = 408;
        }
        else if (DeviceType == (-47)) {
            DeviceID = 408;
        }
        else if (DeviceType == (-46)) {
            DeviceID = 314;
        }
        else if (DeviceType == (-45)) {
            DeviceID = 314;
        }
        else {
            // Reached by 0x00 to 0x07, 0x09 to 0x0F, 0x41, 0xB0 to 0xCF and 0xD4 to 0xFF.
            DeviceID = 0;
        }
        return DeviceID;
    }

    /**
     * A null argument throws at the equals call. Non-numeric text such as "abc" or " 5" makes
     * Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    public static String getDeviceStrings(Context iContext, String DeviceString) {
        int DeviceType;
        String Title;

        if (DeviceString.equals("")) {
            DeviceString = "999";
        }
        // A leading sign is accepted, so "-5" parses to -5 and falls back to the not-set title.
        DeviceType =  Integer.valueOf(DeviceString);

        // Several ids share a title: 99, 100 and 201 give Wifi_Camera, and 105, 313 and 412 give
        // Sounder. The strings come from resources, so they follow the device locale.
        if      (DeviceType == 99 || DeviceType == 100) { Title = iContext.getResources().getString(R.string.Wifi_Camera);}

        else if (DeviceType == 990) { Title = iContext.getResources().getString(R.string.Geo_Modes);}
        else if (DeviceType == 8) { Title = iContext.getResources().getString(R.string.Recipes);}

        else if (DeviceType == 101) { Title = iContext.getResources().getString(R.string.Disarmed);}
        else if (DeviceType == 102) { Title = iContext.getResources().getString(R.string.Full_Armed);}
        else if (DeviceType == 103) { Title = iContext.getResources().getString(R.string.Part_Armed);}
        else if (DeviceType == 104) { Title = iContext.getResources().getString(R.string.Alarm);}
        else if (DeviceType == 105) { Title = iContext.getResources().getString(R.string.Sounder);}
        else if (DeviceType == 106) { Title = iContext.getResources().getString(R.string.Push);}
        else if (DeviceType == 107) { Title = iContext.getResources().getString(R.string.Email);}
        else if (DeviceType == 108) { Title = iContext.getResources().getString(R.string.Light_Level);}
        else if (DeviceType == 109) { Title = iContext.getResources().getString(R.string.Time);}
        else if (DeviceType == 110) { Title = iContext.getResources().getString(R.string.Geo_Location);}
        else if (DeviceType == 111) { Title = iContext.getResources().getString(R.string.Mode_Control);}
        else if (DeviceType == 112) { Title = iContext.getResources().getString(R.string.Entry);}
        else if (DeviceType == 113) { Title = iContext.getResources().getString(R.string.Exit);}
        else if (DeviceType == 116) { Title = iContext.getResources().getString(R.string.Notifications);}
        else if (DeviceType == 201) { Title = iContext.getResources().getString(R.string.Wifi_Camera);}
        else if (DeviceType == 202) { Title = iContext.getResources().getString(R.string.LAN_Camera);}
        else if (DeviceType == 203) { Title = iContext.getResources().getString(R.string.IP_Camera);}

        else if (DeviceType == 301) { Title = iContext.getResources().getString(R.string.Door_Sensor);}
        else if (DeviceType == 302) { Title = iContext.getResources().getString(R.string.Movement_Sensor);}
        else if (DeviceType == 303) { Title = iContext.getResources().getString(R.string.Shock_Sensor);}
        else if (DeviceType == 304) { Title = iContext.getResources().getString(R.string.Glass_Sensor);}
        else if (DeviceType == 305) { Title = iContext.getResources().getString(R.string.Smoke_Sensor);}
        else if (DeviceType == 306) { Title = iContext.getResources().getString(R.string.Heat_Sensor);}
        else if (DeviceType == 307) { Title = iContext.getResources().getString(R.string.Fire_Sensor);}
        else if (DeviceType == 308) { Title = iContext.getResources().getString(R.string.CO_Sensor);}
        else if (DeviceType == 309) { Title = iContext.getResources().getString(R.string.PA_Button);}
        else if (DeviceType == 310) { Title = iContext.getResources().getString(R.string.External_Sensor);}
        else if (DeviceType == 311) { Title = iContext.getResources().getString(R.string.External_Beam);}
        else if (DeviceType == 312) { Title = iContext.getResources().getString(R.string.Smartkey);}
        else if (DeviceType == 313) { Title = iContext.getResources().getString(R.string.Sounder);}
        else if (DeviceType == 314) { Title = iContext.getResources().getString(R.string.Recipe_Button);}
        else if (DeviceType == 315) { Title = iContext.getResources().getString(R.string.Remote_Keypad);}
        else if (DeviceType == 316) { Title = iContext.getResources().getString(R.string.Flood_Sensor);}

        else if (DeviceType == 401) { Title = iContext.getResources().getString(R.string.Plug_Socket);}
        else if (DeviceType == 402) { Title = iContext.getResources().getString(R.string.Wall_Socket);}
        else if (DeviceType == 403) { Title = iContext.getResources().getString(R.string.Light_Switch);}
        else if (DeviceType == 404) { Title = iContext.getResources().getString(R.string.Dimmer_Switch);}
        else if (DeviceType == 405) { Title = iContext.getResources().getString(R.string.RGB_Light);}
        else if (DeviceType == 406) { Title = iContext.getResources().getString(R.string.Thermostat);}
        else if (DeviceType == 407) { Title = iContext.getResources().getString(R.string.Blind_Control);}
        else if (DeviceType == 408) { Title = iContext.getResources().getString(R.string.IO_Module);}
        else if (DeviceType == 409) { Title = iContext.getResources().getString(R.string.Window_Actuator);}
        else if (DeviceType == 410) { Title = iContext.getResources().getString(R.string.Door_Lock);}
        else if (DeviceType == 411) { Title = iContext.getResources().getString(R.string.Curtain);}
        else if (DeviceType == 412) { Title = iContext.getResources().getString(R.string.Sounder);}

        else if (DeviceType == 500) { Title = iContext.getResources().getString(R.string.Control_Output);}

        else if (DeviceType == 991) { Title = iContext.getResources().getString(R.string.Geo_Mode_Control);}
        else if (DeviceType == 996) { Title = iContext.getResources().getString(R.string.Remove_Cause);}
        else if (DeviceType == 997) { Title = iContext.getResources().getString(R.string.Remove_Effect);}
        else if (DeviceType == 998) { Title = iContext.getResources().getString(R.string.Security_Devices);}
        else if (DeviceType == 999) { Title = iContext.getResources().getString(R.string.Device_Type_Not_Set);}

        else { Title = iContext.getResources().getString(R.string.Device_Type_Not_Set);}

        return Title;
    }

}
