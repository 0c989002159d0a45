/*
 * Runs Connections.runLogIn on whatever thread executes it; connections must be set before run.
 */
package com.valdatia.Valdatia_app.Controllers;

class LogInRunnable implements Runnable {
    Connections connections;

    @Override
    public void run() {
        this.connections.runLogIn();
    }
}
