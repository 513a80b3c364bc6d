/*
 * Publishes this bundle's BundleContext through a static getter used by SpringUtil. While started,
 * it keeps a ServiceRegListener attached so bundle start and stop events update SpringUtil's
 * registry.
 */
package com.norrinex.core.util.activator;

import com.norrinex.core.util.ServiceRegListener;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;

public class Activator implements BundleActivator {

    private static BundleContext context;
    
	private ServiceRegListener listener;

    public static BundleContext getContext() {
        return context;
    }

    public void start(BundleContext bundleContext) throws Exception {
       Activator.context = bundleContext;
		this.listener = new ServiceRegListener();
		context.addBundleListener(listener);
		// Bundles that were already active sent their STARTED event before the listener was added.
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getState() == Bundle.ACTIVE) {
				// The synthetic event is handed straight to the listener, so each active bundle,
				// this one included, gets its own indexing thread.
				listener.bundleChanged(new BundleEvent(BundleEvent.STARTED, bundle));
			}
		}
    }

    public void stop(BundleContext bundleContext) throws Exception {
    	// Entries already in SpringUtil's maps stay after stop; only the static context and the
    	// listener are released.
    	Activator.context = null;
    	bundleContext.removeBundleListener(listener);
    }

}
