/*
 * Activiti form type registered under the name "department". Form strings pass through unchanged
 * as model values, and model values are shown with ObjectUtils.toString, which turns null into an
 * empty string.
 */
package com.fenrovex.modules.flow.form.type;

import org.activiti.engine.form.AbstractFormType;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Holds no state, so one instance can serve every form property of this type.
 */
public class DepartmentType extends AbstractFormType {

    public String getName() {
        return "department";
    }

    public Object convertFormValueToModelValue(String propertyValue) {
        return propertyValue;
    }

    public String convertModelValueToFormValue(Object modelValue) {
        return ObjectUtils.toString(modelValue);
    }

}
