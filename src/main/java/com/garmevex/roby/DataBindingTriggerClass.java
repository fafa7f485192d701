/*
 * Empty public class with no fields or methods.
 */
package com.garmevex.roby;

public class DataBindingTriggerClass {
}
