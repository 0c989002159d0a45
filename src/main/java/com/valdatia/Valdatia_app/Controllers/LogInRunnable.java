package com.valdatia.Valdatia_app.Controllers;

/**
 * Runs connections.runLogIn when executed; the connections field must be set before run is called.
 */
class Connections$1 implements Runnable {
    Connections connections;

    @Override
    public void run() {
        this.connections.runLogIn();
    }
}
