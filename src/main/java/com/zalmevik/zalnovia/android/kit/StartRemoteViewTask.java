/*
 * Wraps one call to HiCloudService.startRemoteViewInternal in a Runnable, fixing all its arguments
 * at construction so the call can run later on whatever thread executes the task.
 */
package com.zalmevik.zalnovia.android.kit;

public final class StartRemoteViewTask implements Runnable {
    private final HiCloudService service;
    private final HiCloudStreamParameters parameters;
    private final int delayMs;
    private final String cmd;
    private final boolean fromSignal;

    public StartRemoteViewTask(HiCloudService service, HiCloudStreamParameters parameters, int delayMs, String cmd, boolean userBehavior) {
        this.service = service;
        this.parameters = parameters;
        this.delayMs = delayMs;
        this.cmd = cmd;
        // The constructor's userBehavior argument is stored as fromSignal and passed through
        // unchanged.
        this.fromSignal = userBehavior;
    }

    @Override
    public final void run() {
        service.startRemoteViewInternal(parameters, delayMs, cmd, fromSignal);
    }
}
