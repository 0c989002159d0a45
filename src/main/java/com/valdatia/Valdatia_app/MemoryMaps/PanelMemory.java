/*
 * Holds a global, mutable table of panel memory addresses in static long fields and has no values
 * of its own: every field starts at zero until a map constructor writes it. Because the fields are
 * static, all readers share one map, and whichever map class was constructed last sets the
 * addresses in use.
 */
package com.valdatia.Valdatia_app.MemoryMaps;

public class PanelMemory
{
    /**
     * Each Elite map constructor assigns every field in this first group, so switching maps
     * replaces all of them at once.
     */
    public static long RAM_ADD;
    public static long USER_TEXT;
    public static long USER_CODES;
    public static long USER_AREAS;
    public static long PARTITION_TEXT;
    public static long CCT_TEXT;
    public static long PARTARM_TEXT;
    public static long KPAD_CONFIG;
    public static long SYS_TIMERS;
    public static long PC_OP_TEXT;
    public static long CCT_RICOCHET_DEVICES;
    public static long RECIPE_ADDR;
    public static long INPUTEVENT_ADDR;
    public static long EVENTGROUP_ADDR;
    public static long OUTPUTEVENT_ADDR;
    public static long MODE_ADDR;
    public static long ACTIVEMODE_ADDR;
    public static long RECIPETIMER_ADDR;
    public static long UNIQUEID_ADDR;
    public static long IMMORTAL_MODE_ADDR;
    public static long MODEOUTPUT_ADDR;
    public static long PUSH_ENC_KEY_ADR;
    public static long RICOCHET_RAW_DATA;
    public static long UPNP_DATA_ADDR;
    public static long PHONE_NO1;
    public static long PHONE_NO4;
    public static long ONBOARD_MODULE;
    public static long COM3_MODULE;
    public static long ALT_PHONE_NO1;

    /**
     * Of this group the Elite map constructors assign only ENCRYPTION_KEY, so the Add_ fields hold
     * zero until assigned.
     */
    public static long Add_NetErrors;
    public static long Add_PCOutputs;
    public static long Add_ExpOutputs;
    public static long Add_RkpFitted;
    public static long Add_ExpFitted;
    public static long Add_OnlineRKP;
    public static long Add_SysStatus;
    public static long ENCRYPTION_KEY;
    public static long Add_LCDMessage;
    public static long Add_AreaStatus;
    public static long Add_ArmedStatus;
    public static long Add_ZoneStatus;

}
