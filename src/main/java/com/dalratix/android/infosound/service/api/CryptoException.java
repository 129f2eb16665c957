/*
 * Checked exception that carries a cipher-related failure as its cause.
 */
package com.dalratix.android.infosound.service.api;

final class CryptoException extends Exception {

  CryptoException(final Exception e) {
    super(e);
  }
}
