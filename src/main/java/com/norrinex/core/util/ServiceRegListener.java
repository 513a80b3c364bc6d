/*
 * Forwards bundle lifecycle events to SpringUtil. A STARTED bundle has its ServiceRegistration
 * beans indexed and a STOPPED bundle has them dropped; other event types are ignored.
 */
package com.norrinex.core.util;

import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class ServiceRegListener implements BundleListener {

    public void bundleChanged(BundleEvent event) {
        switch (event.getType()) {
        // bundle STARTED事件
        case BundleEvent.STARTED:
            SpringUtil.addBundle(event.getBundle());
            break;
        // bundle STOPPED事件
        case BundleEvent.STOPPED:
            SpringUtil.removeBundle(event.getBundle());
            break;
        default:
            break;
        }
    }

}
