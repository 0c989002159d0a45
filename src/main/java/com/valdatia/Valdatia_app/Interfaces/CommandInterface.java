/*
 * Single-method callback that hands its implementer a command string and a detail string.
 */
package com.valdatia.Valdatia_app.Interfaces;

public interface CommandInterface {
    void commandChanged(String command, String detail);
}
