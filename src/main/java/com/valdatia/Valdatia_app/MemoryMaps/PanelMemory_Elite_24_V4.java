/*
 * Writes one panel layout into the shared static PanelMemory fields when constructed, replacing
 * whatever map was loaded before; the instance carries no state of its own. Every assignment
 * carries the same value as in the 12 and 48 maps, so constructing any of the three leaves the
 * global map identical.
 */
package com.valdatia.Valdatia_app.MemoryMaps;

public class PanelMemory_Elite_24_V4 {

    public PanelMemory_Elite_24_V4(){
        PanelMemory.RAM_ADD = 0x1FE0;
        PanelMemory.USER_TEXT = 0x4000;
        PanelMemory.USER_CODES = 0x4190;
        PanelMemory.USER_AREAS = 0x42EE;
        PanelMemory.PARTITION_TEXT = 0x16A0;
        PanelMemory.CCT_TEXT = 0x5400;
        PanelMemory.PARTARM_TEXT = 0x1800;
        PanelMemory.KPAD_CONFIG = 0x0FE0;
        PanelMemory.SYS_TIMERS = 0x1020;
        PanelMemory.PC_OP_TEXT = 0x0120;
        PanelMemory.CCT_RICOCHET_DEVICES = 0x06E8;
        PanelMemory.RECIPE_ADDR = 0x6323;
        PanelMemory.INPUTEVENT_ADDR = 0x441A;
        PanelMemory.EVENTGROUP_ADDR = 0x48CA;
        PanelMemory.OUTPUTEVENT_ADDR = 0x4C35;
        PanelMemory.MODE_ADDR = 0x5117;
        // ACTIVEMODE_ADDR 0x516F and RECIPETIMER_ADDR 0x5170 are adjacent, one apart.
        PanelMemory.ACTIVEMODE_ADDR = 0x516F;
        PanelMemory.RECIPETIMER_ADDR = 0x5170;
        PanelMemory.UNIQUEID_ADDR = 0x5D04;
        PanelMemory.IMMORTAL_MODE_ADDR = 0x5167;
        PanelMemory.MODEOUTPUT_ADDR = 0x03f4;
        PanelMemory.PUSH_ENC_KEY_ADR = 0x649B;
        PanelMemory.RICOCHET_RAW_DATA = 0x5DE9;
        PanelMemory.ENCRYPTION_KEY = 0x5CF4;
        PanelMemory.UPNP_DATA_ADDR = 0x01A0;
        PanelMemory.PHONE_NO1 = 0x1520;
        PanelMemory.ALT_PHONE_NO1 = 0x17A0;
        PanelMemory.ONBOARD_MODULE = 0x167B;
        PanelMemory.COM3_MODULE = 0x5A4E;

        PanelMemory.PHONE_NO4 = 0x5C65;
    }

}
