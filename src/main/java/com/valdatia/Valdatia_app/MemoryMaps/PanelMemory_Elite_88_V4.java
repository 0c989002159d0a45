/*
 * Replaces the shared static PanelMemory address map with this layout when constructed, leaving no
 * state on the instance. Every value equals the 168 map, so constructing either gives the same
 * global map.
 */
package com.valdatia.Valdatia_app.MemoryMaps;

public class PanelMemory_Elite_88_V4 {

    public PanelMemory_Elite_88_V4(){
        PanelMemory.RAM_ADD = 0x1FE0;
        PanelMemory.USER_TEXT = 0x4000;
        PanelMemory.USER_CODES = 0x4640;
        PanelMemory.USER_AREAS = 0x4960;
        PanelMemory.PARTITION_TEXT = 0x16A0;
        PanelMemory.CCT_TEXT = 0x2000;
        PanelMemory.PARTARM_TEXT = 0x1800;
        PanelMemory.KPAD_CONFIG = 0x0FE0;
        PanelMemory.SYS_TIMERS = 0x1020;
        PanelMemory.PC_OP_TEXT = 0x03F0;
        PanelMemory.CCT_RICOCHET_DEVICES = 0x06E8;
        PanelMemory.RECIPE_ADDR = 0xDC1B;
        PanelMemory.INPUTEVENT_ADDR = 0xD400;
        PanelMemory.EVENTGROUP_ADDR = 0xD8B0;
        PanelMemory.OUTPUTEVENT_ADDR = 0xDF95;
        PanelMemory.MODE_ADDR = 0xDD60;
        PanelMemory.ACTIVEMODE_ADDR = 0xDDB8;
        // 0xDDB9 is one past ACTIVEMODE_ADDR 0xDDB8, the same adjacency as 0x516F and 0x5170 in
        // the 12/24/48/64 maps.
        PanelMemory.RECIPETIMER_ADDR = 0xDDB9;
        PanelMemory.UNIQUEID_ADDR = 0x5D04;
        PanelMemory.IMMORTAL_MODE_ADDR = 0xDDB0;
        PanelMemory.MODEOUTPUT_ADDR = 0xE477;
        // 0x930 equals 0x0930 and lies far below the 0x649B used by the 12/24/48/64 maps.
        PanelMemory.PUSH_ENC_KEY_ADR = 0x930;
        PanelMemory.RICOCHET_RAW_DATA = 0xCB00;
        PanelMemory.ENCRYPTION_KEY = 0x5CF4;
        PanelMemory.UPNP_DATA_ADDR = 0xDE15;
        PanelMemory.PHONE_NO1 = 0x1520;
        PanelMemory.ALT_PHONE_NO1 = 0x17A0;
        PanelMemory.ONBOARD_MODULE = 0x167B;
        PanelMemory.COM3_MODULE = 0x5A4E;
        PanelMemory.PHONE_NO4 = 0x5C65;



    }
}
