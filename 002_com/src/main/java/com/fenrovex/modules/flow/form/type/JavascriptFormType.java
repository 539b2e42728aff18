/*
 * An empty class with no members; unlike the sibling form types, it extends nothing.
 */
package com.fenrovex.modules.flow.form.type;

public class JavascriptFormType {

}
