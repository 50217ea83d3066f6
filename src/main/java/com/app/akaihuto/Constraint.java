/*
 * Holds app-wide values: a version number, an app id, two domain names and the app directory name.
 */
package com.app.akaihuto;

public class Constraint {
	public static final int VERSION = 100;
	public static final String AID = "YOUR_APP_ID";
	public static String domain = "primary.example";
	public static String domain2 = "secondary.example";
	public static final String APPDIR = "akaihuto";
}
