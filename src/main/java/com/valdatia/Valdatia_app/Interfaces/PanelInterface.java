/*
 * Callback set with four methods: two carry a string (an LCD status and message text) and two take
 * no arguments.
 */
package com.valdatia.Valdatia_app.Interfaces;

public interface PanelInterface {
    void onNewLCDStatus(String status);
    void connectionChanged();
    void postMessage(String msgText);
    void somethingChanged();
}
