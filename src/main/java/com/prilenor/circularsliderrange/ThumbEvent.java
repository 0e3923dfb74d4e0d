/*
 * Enumerates two thumb events, pressed and released, as plain enum constants.
 */
package com.prilenor.circularsliderrange;

public enum ThumbEvent
{
	THUMB_PRESSED, 
	THUMB_RELEASED
}
