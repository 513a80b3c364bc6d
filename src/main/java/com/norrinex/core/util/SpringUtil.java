/*
 * Keeps a static registry that maps Spring bean ids to the ServiceRegistration beans found in each
 * started bundle's ApplicationContext, and records per bundle id which ids that bundle added.
 * Bundle events drive it: addBundle indexes a bundle on a background thread, removeBundle drops
 * its ids, and getBean resolves an id to the live service through the context stored by Activator.
 * Each map is guarded by synchronizing on the map itself.
 */
package com.norrinex.core.util;

import com.norrinex.core.util.activator.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public final class SpringUtil {

	private static Logger logger = LoggerFactory.getLogger(SpringUtil.class);
	
    private SpringUtil() {

    }
	
	/**
	 * 对象容器
	 */
	static Map<String, Object> beanMap = new HashMap<String, Object>();
	
	/**
	 * 每个bundle注册的spring bean id
	 */
	static Map<Long, List<String>> bundleBeanNamesMap = new HashMap<Long, List<String>>();

	/**
	 * Returns null when the id is unknown or its service can no longer be referenced. Otherwise
	 * the service object is fetched through Activator's context, which start must have set.
	 */
	public static Object getBean(String beanId) {
		ServiceRegistration registration;
		synchronized (beanMap) {
			registration = (ServiceRegistration) beanMap.get(beanId);
		}
		if (registration == null) {
			return null;
		}
		ServiceReference rf;
		try {
			rf = registration.getReference();
		} catch (IllegalStateException e) {
			// The service is unregistered before the STOPPED event of its bundle removes the id.
			return null;
		}
		if(rf == null){
			return null;
		}
		return Activator.getContext().getService(rf);
	}

	/**
	 * Takes the framework's chosen reference for the type, the highest-ranked one, and returns
	 * null when none is registered.
	 */
	public static <S> S getBean(Class<S> clazz) {
		BundleContext bundleContext = Activator.getContext();
		ServiceReference<S> rf = bundleContext.getServiceReference(clazz);
		if(rf == null){
			return null;
		}
		return bundleContext.getService(rf);
	}

	/**
	 * Only the ApplicationContext service registered by the bundle that owns the given context
	 * counts; null means none is published yet.
	 */
	public static ApplicationContext getApplicationContext(BundleContext bundleContext) {
		Collection<ServiceReference<ApplicationContext>> refCollect;
		try {
			refCollect = bundleContext.getServiceReferences(ApplicationContext.class, null);
			for (ServiceReference<ApplicationContext> ref : refCollect) {
				if (ref.getBundle().equals(bundleContext.getBundle())) {
					return bundleContext.getService(ref);
				}
			}
		} catch (InvalidSyntaxException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	static void addBean(String beanId, Object obj){
		synchronized(beanMap){
			beanMap.put(beanId, obj);
		}
	}
	
	static void removeBean(String beanId){
		synchronized(beanMap){
			beanMap.remove(beanId);
		}
	}
	
	static void addBundle(Bundle bundle) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				long bId = bundle.getBundleId();
				ApplicationContext bAc = null;
				// 最多尝试约1分钟
				for (int i = 0; i < 600; i++) {
					bAc = getApplicationContext(bundle.getBundleContext());
					if (bAc != null) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (bAc != null) {
					String[] bBeanNames = bAc.getBeanDefinitionNames();
					List<String> serviceNameList = new ArrayList<String>();
					for (String beanName : bBeanNames) {
						// Only beans whose instance is a ServiceRegistration are indexed. An id
						// already added by another bundle is overwritten, and removing either
						// bundle drops it.
						Object obj = bAc.getBean(beanName);
						if (obj instanceof ServiceRegistration) {
							addBean(beanName, obj);
							serviceNameList.add(beanName);
						}
					}
					synchronized (bundleBeanNamesMap) {
						bundleBeanNamesMap.put(bId, serviceNameList);
					}
					// A STOPPED event that arrived before the put found no list, so the beans are
					// removed here.
					if (bundle.getState() != Bundle.ACTIVE) {
						removeBundle(bundle);
					}
				}
			}
		};
		thread.start();
	}
	
	static void removeBundle(Bundle bundle){
		long bId = bundle.getBundleId();
		List<String> serviceNameList;
		synchronized (bundleBeanNamesMap) {
			serviceNameList = bundleBeanNamesMap.remove(bId);
		}
		// A bundle never indexed, or already removed, finds no list, so a second call from both
		// the STOPPED event and the indexing thread is harmless.
		if (serviceNameList != null) {
			for (String serviceName : serviceNameList) {
				removeBean(serviceName);
			}
		}
	}

}
