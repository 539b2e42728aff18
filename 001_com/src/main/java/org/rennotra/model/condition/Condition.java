package org.rennotra.model.condition;

import org.rennotra.model.Activity;

/**
 * Concrete Condition class
 * Tests an attribute of an Activity against an expected value.
 * 
 */
public class Condition extends Conditions {

    /**
     * Activity whose attribute will be tested.
     */
    private Activity activity = null;

    /**
     * Name of attribute to be tested.
     */
    private String attributeName = null;

    /**
     * Value of attribute to be tested.
     */
    private String attributeValue = null;

    /**
     * Creates new Condition.
     * @param activity Activity to be evaluated.
     * @param attributeName Name of attribute to be evaluated.
     * @param attributeValue Value of attribute to be evaluated.
     */
    public Condition(final Activity activity, final String attributeName,
            final String attributeValue) {

        this.activity = activity;
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;

    }

    /**
     * Evaluates the condition.
     * @return true if the condition is fullfilled. False otherwise.
     */
    @Override
    public boolean evaluate() {

        if (activity == null || attributeName == null
                || attributeValue == null) {

            // all parameters are required, so if one is null we return false
            return false;

        } else {

            // Attribute names are matched case-sensitively; only "passed" and "status" are
            // recognised, and any other name falls through to false.
            if (attributeName.equals("passed")) {

                Boolean value = null;

                // Only the exact lowercase strings "true" and "false" set a value; "TRUE" or "yes"
                // leave it null, so the condition is false.
                if (attributeValue.equals("true")) {
                    value = Boolean.TRUE;
                } else if (attributeValue.equals("false")) {
                    value = Boolean.FALSE;
                }

                if (value != null && activity.getIsPassed() == value) {
                    return true;
                }

            } else if (attributeName.equals("status")) {

                Integer value = null;

                try {
                    // parseInt does not trim, so " 3" or "abc" throws and leaves value null,
                    // making the condition false.
                    value = Integer.parseInt(attributeValue);
                } catch (NumberFormatException nfe) {
                    // we'll just keep the null
                    nfe.printStackTrace();
                }

                if (value != null && activity.getStatus().getId() == value) {
                    return true;
                }

            }

        }

        return false;

    }

}
