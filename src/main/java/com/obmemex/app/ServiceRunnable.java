/*
 * Wraps one of two Sp5VpnService static routines as a Runnable so it can be posted or run on a
 * thread, with the action code choosing which.
 */
package com.obmemex.app;

// Runs one of the service's posted tasks, selected by action.
public final class ServiceRunnable implements Runnable {
    public final int action;
    public final Sp5VpnService service;

    public ServiceRunnable(Sp5VpnService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                Sp5VpnService.watchEngineThread(this.service);
                break;
            // Any action other than 0, not only 1, runs monitorKillSwitch.
            default:
                Sp5VpnService.monitorKillSwitch(this.service);
                break;
        }
    }
}
