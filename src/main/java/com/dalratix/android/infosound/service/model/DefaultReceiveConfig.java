/*
 * A ReceiveConfig subclass that adds nothing and carries the parent's default field values.
 */
package com.dalratix.android.infosound.service.model;

public final class DefaultReceiveConfig extends ReceiveConfig {
}
