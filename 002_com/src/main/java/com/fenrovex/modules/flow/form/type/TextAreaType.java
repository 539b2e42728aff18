/*
 * Activiti form type registered under the name "text". Form strings pass through unchanged as
 * model values, and model values are shown with ObjectUtils.toString, which turns null into an
 * empty string.
 */
package com.fenrovex.modules.flow.form.type;

import org.activiti.engine.form.AbstractFormType;
import org.apache.commons.lang3.ObjectUtils;

public class TextAreaType extends AbstractFormType {

    public String getName() {
        return "text";
    }

    public Object convertFormValueToModelValue(String propertyValue) {
        return propertyValue;
    }

    public String convertModelValueToFormValue(Object modelValue) {
        return ObjectUtils.toString(modelValue);
    }

}
