/*
 * Spring creates this component and calls setApplicationContext, which keeps the context in a
 * static field. The static getBean and getBeans look up beans through that field, so they work
 * only after Spring has set it.
 */
package com.fenrovex.core.util;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring上下文，供非Spring管理的代码按名称或类型取bean
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		// Static so that callers without an instance share the one context; a later call replaces
		// it.
		SpringContextHolder.applicationContext = context;
	}

	public static <T> T getBean(String name, Class<T> requiredType) {
		return applicationContext.getBean(name, requiredType);
	}

	public static <T> Map<String, T> getBeans(Class<T> type) {
		return applicationContext.getBeansOfType(type);
	}
}
