// Stand-in for the i-mobile ad SDK's failure reason; the stand-in never fails, so it has no values.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
}
