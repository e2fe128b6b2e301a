/*
 * Builds the adapter service through Robolectric's service controller, run only as far as
 * onCreate. Before that it creates the provider the service needs and registers a binding for the
 * PemService intent, so that the service's bind succeeds with an empty Binder.
 */
package com.android.vivo.tws.vivotws.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.vivo.vipc.producer.provider.VipcProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Creates the adapter service in a test as the phone does: the app's VIPC provider exists before
 * it, and the vendor's keep-alive service that its upgrade manager binds is there.
 */
public final class AdapterServices {
    private AdapterServices() {
    }

    public static ServiceController<VivoAdapterService> create() {
        // Must exist before the service's onCreate, which the create() call below runs; the order
        // of these steps matters.
        Robolectric.buildContentProvider(VipcProvider.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.pem.PemService").setPackage("com.vivo.pem"),
                new ComponentName("com.vivo.pem", "com.vivo.pem.PemService"), new Binder());
        return Robolectric.buildService(VivoAdapterService.class).create();
    }
}
