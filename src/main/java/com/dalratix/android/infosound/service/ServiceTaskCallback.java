/*
 * Reports a resolve start for a ServiceTask to the manager's status holder as state 1, mode 0, no
 * error, and ignores false events.
 */
package com.dalratix.android.infosound.service;

final class ServiceTaskCallback implements ResolveListener {
    ServiceTaskCallback(ServiceTask task) {
        this.task = task;
    }

    final ServiceTask task;

    @Override
    public final void onResolveChanged(boolean started) {
        if (started) {
            task.manager.statusHolder.onResolveStateChanged(1, 0, null);
        }
    }
}
