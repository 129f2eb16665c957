/*
 * Empty abstract base that Session extends; it adds no state or behaviour.
 */
package com.dalratix.android.infosound.service.session;

public abstract class SessionBase {}
