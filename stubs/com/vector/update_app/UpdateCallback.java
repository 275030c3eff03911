// Stand-in for UpdateAppUtils' UpdateCallback (not served): the hooks of the update check.
package com.vector.update_app;

public class UpdateCallback {

    /** Turns the server's answer into the bean; a subclass does it (the default finds no update). */
    protected UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    /** A new version: shows the update dialog. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialog();
    }

    protected void noNewApp(String error) {
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }
}
