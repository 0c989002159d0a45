/*
 * Single-method callback that passes one new connection string to its implementer.
 */
package com.valdatia.Valdatia_app.Interfaces;

public interface ConnectionInterface {
    void connectionsChanged(String newConnection);
}
