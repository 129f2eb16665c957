/*
 * Turns GuidePlayer callbacks into GuideManager notifications. Start and errors 1 and 2 become
 * module 4 events through sendEvent, while error 0 and completion are posted straight to the app
 * handler as message 3 with arg1 1 and as message 2 with the finished content in obj.
 */
package jp.co.dalratix.infosound.guide;

final class ServiceListener implements GuideListener {
    final GuideManager manager;

    ServiceListener(final GuideManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStarted() {
        manager.sendEvent(0, 4);
    }

    @Override
    public final void onError(final int what) {
        switch (what) {
        case 0:
            if (manager.handler != null) {
                manager.handler.obtainMessage(3, 1, -1)
                        .sendToTarget();
            }
            break;
        case 1:
            manager.sendEvent(1, 4);
            break;
        case 2:
            manager.sendEvent(6, 4);
            break;
        default:
            break;
        }
    }

    @Override
    public final void onCompleted(final String content) {
        if (manager.handler != null) {
            manager.handler.obtainMessage(2, 0, -1, content).sendToTarget();
        }
    }
}
