/*
 * Holds the custom C2D_MESSAGE permission name as a constant in a nested permission class.
 */
package com.quanelio.connectcvappandroid;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.quanelio.connectcvappandroid.permission.C2D_MESSAGE";
	}

}
