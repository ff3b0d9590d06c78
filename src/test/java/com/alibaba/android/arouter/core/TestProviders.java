package com.alibaba.android.arouter.core;

import android.app.Application;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Test plumbing: ARouter finds providers through the route tables its Gradle plugin or dex scan
 * fills, neither of which exists under Robolectric, so tests enter their providers here.
 */
public final class TestProviders {
    private TestProviders() {
    }

    public static void provide(Application app, Class<?> service, Class<?> impl) {
        ARouter.init(app);
        String path = "/test/" + service.getSimpleName();
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, impl, path, "test", -1, Integer.MIN_VALUE);
        Warehouse.providersIndex.put(service.getName(), meta);
        Warehouse.routes.put(path, meta);
        Warehouse.providers.remove(impl);
    }
}
