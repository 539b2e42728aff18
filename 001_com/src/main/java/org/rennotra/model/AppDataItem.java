package org.rennotra.model;

/**
 * One application data entry of a workflow.
 */
public class AppDataItem {
}
