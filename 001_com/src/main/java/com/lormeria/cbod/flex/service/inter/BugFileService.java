/*
 * Declares an empty service type for bug files with no methods.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface BugFileService {}
