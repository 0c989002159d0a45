/*
 * Loads a layout that matches the 12/24/48 values except in five fields: CCT_TEXT, PC_OP_TEXT,
 * RECIPE_ADDR, RICOCHET_RAW_DATA and UPNP_DATA_ADDR. Constructing it overwrites the shared static
 * PanelMemory fields, so the last map built is what every reader sees.
 */
package com.valdatia.Valdatia_app.MemoryMaps;

public class PanelMemory_Elite_64_V4 {

    public PanelMemory_Elite_64_V4(){
        PanelMemory.RAM_ADD = 0x1FE0;
        PanelMemory.USER_TEXT = 0x4000;
        PanelMemory.USER_CODES = 0x4190;
        PanelMemory.USER_AREAS = 0x42EE;
        PanelMemory.PARTITION_TEXT = 0x16A0;
        // CCT_TEXT is 0x6090 here, 0xC90 (3216) higher than the 0x5400 of the 12/24/48 maps.
        PanelMemory.CCT_TEXT = 0x6090;
        PanelMemory.PARTARM_TEXT = 0x1800;
        PanelMemory.KPAD_CONFIG = 0x0FE0;
        PanelMemory.SYS_TIMERS = 0x1020;
        PanelMemory.PC_OP_TEXT = 0x0230;
        PanelMemory.CCT_RICOCHET_DEVICES = 0x06E8;
        PanelMemory.RECIPE_ADDR = 0x5E61;
        PanelMemory.INPUTEVENT_ADDR = 0x441A;
        PanelMemory.EVENTGROUP_ADDR = 0x48CA;
        PanelMemory.OUTPUTEVENT_ADDR = 0x4C35;
        PanelMemory.MODE_ADDR = 0x5117;
        PanelMemory.ACTIVEMODE_ADDR = 0x516F;
        PanelMemory.RECIPETIMER_ADDR = 0x5170;
        PanelMemory.UNIQUEID_ADDR = 0x5D04;
        PanelMemory.IMMORTAL_MODE_ADDR = 0x5167;
        PanelMemory.MODEOUTPUT_ADDR = 0x03f4;
        PanelMemory.PUSH_ENC_KEY_ADR = 0x649B;
        PanelMemory.RICOCHET_RAW_DATA = 0x54D0;
        PanelMemory.ENCRYPTION_KEY = 0x5CF4;
        // 0x02B0 is 0x110 (272) above the 0x01A0 used by the 12/24/48 maps.
        PanelMemory.UPNP_DATA_ADDR = 0x02B0;
        PanelMemory.PHONE_NO1 = 0x1520;
        PanelMemory.ALT_PHONE_NO1 = 0x17A0;
        PanelMemory.ONBOARD_MODULE = 0x167B;
        PanelMemory.COM3_MODULE = 0x5A4E;
        PanelMemory.PHONE_NO4 = 0x5C65;
    }
}
