/*
 * Declares a service contract with no methods, so any class can implement it without supplying
 * anything.
 */
package com.lormeria.cbod.flex.service.inter;

public interface IPorjectAttValueService {
}
