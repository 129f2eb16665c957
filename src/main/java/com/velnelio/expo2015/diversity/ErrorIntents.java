/*
 * Builds an error intent that is limited to one target package and carries the given code in the
 * "errorCode" extra.
 */
package com.velnelio.expo2015.diversity;

import android.content.Intent;

public final class ErrorIntents {

    public static Intent createErrorIntent(int errorCode) {
        Intent intent = new Intent("jp.mivinia.ACTION_DIVERSITY_ERROR").setPackage("jp.mivinia");
        intent.putExtra("errorCode", errorCode);
        return intent;
    }
}
