/*
 * Activiti form type registered under the name "user". Its conversions match the other form types:
 * form strings pass through unchanged, and model values are shown with ObjectUtils.toString, where
 * null becomes an empty string.
 */
package com.fenrovex.modules.flow.form.type;

import com.fenrovex.modules.flow.api.IUserAPI;

import javax.annotation.Resource;

import org.activiti.engine.form.AbstractFormType;
import org.apache.commons.lang3.ObjectUtils;

public class UserType extends AbstractFormType {

	@Resource
	private IUserAPI userAPI;

    public String getName() {
        return "user";
    }

    public Object convertFormValueToModelValue(String propertyValue) {
        return propertyValue;
    }

    public String convertModelValueToFormValue(Object modelValue) {
        return ObjectUtils.toString(modelValue);
    }

}
