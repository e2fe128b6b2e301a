/*
 * Holds one register-table row; only the nuwa layout path is kept, in a public field.
 */
package com.vivo.vipc.common.database.entity;

/**
 * One row of the register table: a producer's or consumer's module.
 */
public class RegisterTableEntity {
    public String mNuwaLayoutPath;
}
