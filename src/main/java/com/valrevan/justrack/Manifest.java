/*
 * Declares one custom permission name as a string constant.
 */
package com.valrevan.justrack;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.valrevan.permission.MAPS_RECEIVE";
	}
}
