package com.valdatia.Valdatia_app.Controllers;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_12_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_168_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_24_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_48_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_64_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_88_V4;
import java.io.ByteArrayOutputStream;

/**
 * This class represents the connection between the mobile device and the security device
 *
 * This class notes the Wintex communication protocol
 * and how the data associated with the protocol is assembled
 */
public class Connections extends Thread implements Runnable {
    /**
     * Read straight after checkForData. The other ranges index up to BUFFER[35], so they need at
     * least 36 bytes, and Premier Int needs at least 12. A shorter buffer throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] BUFFER;

    /**
     * Chooses the memory map from the connected range, panel type and software version. Version
     * tests run from highest to lowest, so the first threshold met wins. Only the two Premier
     * ranges set RAM_ADD directly here.
     */
    public void wintexSetPanelMemory() {
        if(Globals.ConnectedPanelRange==Globals.prElite) {
            if(Globals.ConnectedPanelType==Globals.ptE12) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_12_V4 e12_4=new PanelMemory_Elite_12_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_12_V4 e12_2=new PanelMemory_Elite_12_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE24) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_24_V4 e24_4=new PanelMemory_Elite_24_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_24_V4 e24_2=new PanelMemory_Elite_24_V4();
                } else if(Globals.PanelSWVersion>=100) {
                    PanelMemory_Elite_24_V4 e24_1=new PanelMemory_Elite_24_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE48) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_48_V4 e48_4=new PanelMemory_Elite_48_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_48_V4 e48_2=new PanelMemory_Elite_48_V4();
                } else if(Globals.PanelSWVersion<=100) {
                    PanelMemory_Elite_48_V4 e48_1=new PanelMemory_Elite_48_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE64) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_64_V4 e64_4=new PanelMemory_Elite_64_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE88) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_88_V4 e64_4=new PanelMemory_Elite_88_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_88_V4 e64_2=new PanelMemory_Elite_88_V4();
                } else if(Globals.PanelSWVersion>=100) {
                    PanelMemory_Elite_88_V4 e64_1=new PanelMemory_Elite_88_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE168) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_168_V4 e168_4=new PanelMemory_Elite_168_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_168_V4 e168_2=new PanelMemory_Elite_168_V4();
                } else if(Globals.PanelSWVersion>=100) {
                    PanelMemory_Elite_168_V4 e168_1=new PanelMemory_Elite_168_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE640) {
                if(Globals.PanelSWVersion>=400) {
                } else if(Globals.PanelSWVersion>=200) {
                }
            }
        } else if(Globals.ConnectedPanelRange==Globals.prPremier) {
            // Premier panels use one fixed RAM address whatever their software version.
            PanelMemory.RAM_ADD=8160L;
        } else if(Globals.ConnectedPanelRange==Globals.prPremierInt) {
            // Premier Int from version 110 uses 8144, and anything older uses 8176.
            if(Globals.PanelSWVersion>=110) {
                PanelMemory.RAM_ADD=8144L;
            } else {
                PanelMemory.RAM_ADD=8176L;
            }
        }
    }

    public void wintexReadRamLocations() {
        // RAM_ADD is sent as three bytes, most significant first, and the byte cast keeps the low
        // eight bits of each shift. For example, 8160 (0x1FE0) gives 0x00, 0x1F, 0xE0.
        byte Byte2=(byte)((PanelMemory.RAM_ADD >> 16));
        byte Byte1=(byte)((PanelMemory.RAM_ADD >> 8));
        byte Byte0=(byte)((PanelMemory.RAM_ADD >> 0));

        ByteArrayOutputStream messageTxArrayList = new ByteArrayOutputStream();

        // Insert Header on Command An absolute address in the panels internal memory (RAM address)
        messageTxArrayList.write(Byte2);
        messageTxArrayList.write(Byte1);
        messageTxArrayList.write(Byte0);
        Globals.UseWintexProtocol=1L;

        byte[] message = new byte[] {Byte2, Byte1, Byte0, 33};
        message = wintexSumData(message, 'O');
        // Return with the message loaded ready to send
        message = setMessage(message);
        // Send the data to the panel
        sendData(message);
        // Check for returned value
        checkForData();
        // Premier Int reads only two addresses, so every other Add_ field keeps whatever value it
        // held before.
        if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
            // Save Relative Address of Edisplay if Online
            PanelMemory.Add_OnlineRKP = ((BUFFER[6] & 0xFF) | ((BUFFER[7] & 0xFF) << 8));
            // Save Relative Address of Edisplay Text
            PanelMemory.Add_LCDMessage = ((BUFFER[10] & 0xFF) | ((BUFFER[11] & 0xFF) << 8));
        } else{
            // Save Relative Address of Panel Status
            PanelMemory.Add_SysStatus = ((BUFFER[6] & 0xFF) | ((BUFFER[7] & 0xFF) << 8));
            // Save Relative Address of Edisplay if Online
            PanelMemory.Add_OnlineRKP = (BUFFER[28] + 2 & 0xFF) | ((BUFFER[29] & 0xFF) << 8);
            // Save Relative Address of Edisplay Text
            PanelMemory.Add_LCDMessage = ((BUFFER[34] & 0xFF) | ((BUFFER[35] & 0xFF) << 8));
            // Save Relative Address of Expanders Digital Outputs
            PanelMemory.Add_ExpOutputs = PanelMemory.Add_SysStatus - 24L;
            // Save Relative Address of Zone Status
            PanelMemory.Add_ZoneStatus = ((BUFFER[24] & 0xFF) | ((BUFFER[25] & 0xFF) << 8));
            // Save Relative Address of Area Status
            PanelMemory.Add_AreaStatus = ((BUFFER[8] & 0xFF) | ((BUFFER[9] & 0xFF) << 8));
            // Save Relative Address of PC Digital Outputs
            PanelMemory.Add_PCOutputs = ((BUFFER[14] & 0xFF) | ((BUFFER[15] & 0xFF) << 8));
            // Save Relative Address of Armed Status
            PanelMemory.Add_ArmedStatus = PanelMemory.Add_SysStatus - 1L;
            // Save Relative Address of Net Status
            PanelMemory.Add_NetErrors = ((BUFFER[32] & 0xFF) | ((BUFFER[33] & 0xFF) << 8));
            // Keypad and expander fitted flags follow the net status block
            PanelMemory.Add_RkpFitted = PanelMemory.Add_NetErrors + 34L;
            // With Add_NetErrors at 0x0200, this gives 0x0224, and Add_RkpFitted is 0x0222.
            PanelMemory.Add_ExpFitted = PanelMemory.Add_NetErrors + 36L;
        }
    }

    private static class Protocol {
        public int text=0;
    }

    private static class Command {
        public byte[] text=null;
    }
}
