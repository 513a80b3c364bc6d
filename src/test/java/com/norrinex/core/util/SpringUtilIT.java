/*
 * Starts an embedded Felix framework, installs and starts the jars in target, then installs the
 * example bundle and waits until SpringUtil sees its exported bean. SpringUtil is reached by
 * reflection through the core-util bundle, so each call runs against the copy loaded inside the
 * framework. All tests share the static framework and bundle fields. The tests that stop bundles
 * start them again and wait for the bean, so the other tests still find it.
 */
package com.norrinex.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Runs the built bundle in Felix with the runtime bundles that the build puts in target, and the
 * example bundle, whose Spring context exports the Map "settings" as "settingsService".
 */
public class SpringUtilIT {

    private static final String ID = "settingsService";

    private static Framework framework;
    private static Bundle coreUtil;
    private static Bundle extender;
    private static Bundle example;

    @BeforeClass
    public static void startFramework() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, "target/it-cache");
        // Clearing storage on first init keeps bundles cached in target/it-cache by an earlier run
        // from being reused.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (File jar : new File("target").listFiles()) {
            if (jar.getName().endsWith(".jar") && !jar.getName().contains("gogo")) {
                bundles.add(context.installBundle(jar.toURI().toString()));
            }
        }
        // Every jar is installed before any is started, so each bundle can resolve its imports
        // against all the others whatever order listFiles returns.
        for (Bundle bundle : bundles) {
            bundle.start();
            // If either symbolic name is absent, its field stays null and the tests that use it
            // fail with a NullPointerException.
            if ("com.norrinex.core.util".equals(bundle.getSymbolicName())) {
                coreUtil = bundle;
            } else if ("org.eclipse.gemini.blueprint.extender".equals(bundle.getSymbolicName())) {
                extender = bundle;
            }
        }
        // The reference: prefix makes Felix use the example directory in place instead of copying
        // it into the cache.
        example = context.installBundle("reference:" + new File("example").toURI());
        example.start();
        awaitBean(true);
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        framework.stop();
        // Waits at most ten seconds for the shutdown to finish.
        framework.waitForStop(10000);
    }

    private static Object call(String method, Class<?> type, Object arg) throws Exception {
        // The parameter type picks the overload, e.g. String for lookup by id and Class for lookup
        // by type. The null target works because the method is invoked as static.
        return coreUtil.loadClass("com.norrinex.core.util.SpringUtil").getMethod(method, type).invoke(null, arg);
    }

    /** The context is published, and the beans tracked, some time after the bundle event. */
    private static Object awaitBean(boolean present) throws Exception {
        // Polls every 100 ms, at most 300 times (about 30 seconds), until the bean's presence
        // matches the request. After a timeout the last result is returned, so the caller's
        // assertion reports the failure.
        for (int i = 0; i < 300 && (call("getBean", String.class, ID) != null) != present; i++) {
            Thread.sleep(100);
        }
        return call("getBean", String.class, ID);
    }

    @Test
    public void activatorStartsAndStops() throws Exception {
        assertEquals(Bundle.ACTIVE, coreUtil.getState());
        coreUtil.stop();
        assertEquals(Bundle.RESOLVED, coreUtil.getState());
        // The example starts again while core-util is stopped, and is tracked once core-util starts.
        example.stop();
        example.start();
        coreUtil.start();
        assertEquals(Bundle.ACTIVE, coreUtil.getState());
        // Tracking is asynchronous after the restart, so the bean is awaited rather than read at
        // once.
        assertEquals("hello", ((Map<?, ?>) awaitBean(true)).get("greeting"));
    }

    @Test
    public void getBeanByIdGivesTheExportedServiceOrNull() throws Exception {
        assertEquals("hello", ((Map<?, ?>) call("getBean", String.class, ID)).get("greeting"));
        // "settings" is the bean's id inside the context, not the exported name, so the lookup
        // finds nothing.
        assertNull(call("getBean", String.class, "settings"));
        assertNull(call("getBean", String.class, "unknown"));
    }

    @Test
    public void getBeanByTypeGivesTheSameService() throws Exception {
        // Lookup by Map type must return the very same instance as lookup by id.
        assertSame(call("getBean", String.class, ID), call("getBean", Class.class, Map.class));
        assertNull(call("getBean", Class.class, Runnable.class));
    }

    @Test
    public void getApplicationContextGivesOnlyTheBundlesOwn() throws Exception {
        Object context = call("getApplicationContext", BundleContext.class, example.getBundleContext());
        assertTrue((Boolean) context.getClass().getMethod("containsBean", String.class).invoke(context, ID));
        // core-util has no Spring context of its own, so its bundle context maps to null.
        assertNull(call("getApplicationContext", BundleContext.class, coreUtil.getBundleContext()));
    }

    @Test
    public void servicesOfAStoppedBundleAreDropped() throws Exception {
        // The extender closes the context while the example stays active: its id is kept, its
        // service is gone.
        extender.stop();
        // Checked without waiting: removal must already be done when the extender's stop returns.
        assertNull(call("getBean", String.class, ID));
        extender.start();
        example.stop();
        // Waits for the bean to disappear, then expects the type lookup to be empty as well.
        assertNull(awaitBean(false));
        assertNull(call("getBean", Class.class, Map.class));
        example.start();
        // Restarts the example and waits for the bean, so other tests still find it.
        assertEquals("hello", ((Map<?, ?>) awaitBean(true)).get("greeting"));
    }

}
