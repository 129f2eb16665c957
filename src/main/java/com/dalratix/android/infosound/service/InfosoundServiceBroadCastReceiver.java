/*
 * Turns package broadcasts into InfosoundService commands. A removal that is not part of a
 * reinstall becomes ACTION_APP_UNINSTALLED, and a data clear becomes ACTION_APP_DATA_CLEARED. Each
 * command carries the package Uri from the broadcast, and any other action starts nothing.
 */
package com.dalratix.android.infosound.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalratix.android.infosound.service.util.AppInfo;
import com.dalratix.android.infosound.service.util.ThreadLog;

/**
 * The Class InfosoundServiceBroadCastReceiver.
 */
public class InfosoundServiceBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppInfo.init(context);
        ThreadLog.describeWithThread("InfosoundServiceBroadCastReceiver");
        String action = intent.getAction();
        Uri uri = intent.getData();
        // EXTRA_REPLACING is true when the removal is part of an update, so an upgrade is not
        // reported as an uninstall.
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        ThreadLog.describeWithThread("InfosoundServiceBroadCastReceiver");
        String message = " action : " + action + " / Uri : " + uri;

        Intent i = null;
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && isReplacing == false) {

            i = new Intent("com.dalratix.android.infosoundservice.servic.ACTION_APP_UNINSTALLED", uri, context,
                    InfosoundService.class);
        } else if (action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {

            i = new Intent("com.dalratix.android.infosoundservice.servic.ACTION_APP_DATA_CLEARED", uri, context,
                    InfosoundService.class);
        }

        // i stays null for any other action, so no service is started.
        if (i != null) {
            context.startService(i);
        }

    }
}
