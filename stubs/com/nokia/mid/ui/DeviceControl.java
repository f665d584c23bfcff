/*
 * Stand-in for the phone's vibrator (Nokia UI API), which no registry serves. It has only the
 * call the game makes and prints one line with its arguments instead of vibrating.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void startVibra(int frequency, long duration) {
		System.out.println("[vibrator stand-in] startVibra(" + frequency + ", " + duration + ")");
	}
}
