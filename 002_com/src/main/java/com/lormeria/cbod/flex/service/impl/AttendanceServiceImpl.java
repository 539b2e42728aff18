/*
 * Declares the attendance service implementation, which adds no members of its own.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.AttendanceService;

public class AttendanceServiceImpl implements AttendanceService 
{
}
