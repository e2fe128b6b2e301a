/*
 * Contract for an IMU sample: build fills it from bytes, and getType names its kind.
 */
package com.vivo.service.spatialaudio.dao;

public interface ImuData {
    ImuDataType getType();

    ImuData build(byte[] dataStream);

    String toString();
}
