/*
 * Declares a final class whose instances hold a context, handler, executor and three maps,
 * alongside an object and a set shared statically.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.ag;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {

    static final Object a = new Object();
    /**
     * Raw-typed, so the compiler does not check the types of elements added to this shared set.
     */
    static HashSet b = new HashSet<>();
    ag g;
    Map h;
    Map i;
    Map j;
    Context c;
    Handler d;
    ExecutorService e;
    b f;

}
