/*
 * Carries no data; only its type tells this event apart.
 */
package com.event;

public class AddDeviceEvent {
}
