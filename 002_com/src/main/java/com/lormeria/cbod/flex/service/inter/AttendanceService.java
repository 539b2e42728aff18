/*
 * Declares an attendance service type with no methods, so implementing it requires nothing.
 */
package com.lormeria.cbod.flex.service.inter;

public interface AttendanceService {
}
