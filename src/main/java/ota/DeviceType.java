/*
 * Names the two sides an upgrade's progress can come from.
 */
package ota;

/**
 * Which side reports upgrade progress: the phone uploading the file, or the earbud installing it.
 */
public enum DeviceType {
    MOBILE_PHONE,
    EAR_PHONE
}
