package com.norrinex.core.util.activator;

import com.norrinex.core.util.ServiceRegListener;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private static BundleContext context;
    
	private ServiceRegListener listener;

    public static BundleContext getContext() {
        return context;
    }

    public void start(BundleContext bundleContext) throws Exception {
       // Stored statically so SpringUtil can reach it without an instance. The listener must be
       // added after this assignment.
       Activator.context = bundleContext;
		this.listener = new ServiceRegListener();
		context.addBundleListener(listener);
    }

    public void stop(BundleContext bundleContext) throws Exception {
    	// After stop, SpringUtil.getBean fails until the bundle starts again.
    	Activator.context = null;
    	bundleContext.removeBundleListener(listener);
    }

}
