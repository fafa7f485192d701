/*
 * Empty class with no fields or methods; only its type can carry meaning.
 */
package com.garmevex.roby.events;

public class OnConnectionStateChangedEvent {
}
