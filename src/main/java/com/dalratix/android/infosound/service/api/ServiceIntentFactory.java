/*
 * Builds a bind intent that both names the service's action and pins the package.
 */
package com.dalratix.android.infosound.service.api;

import android.content.Intent;

/**
 * Builds the intent that binds the InfoSound service. The action is the Binder descriptor, and
 * the service declares it in its intent filter. The intent names the package, so it stays explicit.
 */
public final class ServiceIntentFactory {
  public static final String ACTION = "com.dalratix.android.infosound.service.api.IInfosoundService";

  private ServiceIntentFactory() {
  }

  public static Intent createIntent(final String packageName) {
    final Intent intent = new Intent(ACTION);
    // Android 5.0 and later refuse to bind a service with an implicit intent; naming the package
    // makes it explicit.
    intent.setPackage(packageName);
    return intent;
  }
}
