// Stand-in for Play services' exception for Play services that the user could repair; the
// stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
