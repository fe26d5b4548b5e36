/*
 * Stand-in for AndroidPIT's licensing library (not served by any registry here): the error of a
 * check that could not be made. The stand-in never reports one.
 */
package de.androidpit.licensing;

public enum AndroidPitLicenseCheckCode {
}
