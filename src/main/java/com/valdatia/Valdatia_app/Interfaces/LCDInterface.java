/*
 * Single-method callback that passes one LCD status string to its implementer.
 */
package com.valdatia.Valdatia_app.Interfaces;

public interface LCDInterface {
    void LCDStatus(String newLCD);
}
