/*
 * Three restoration choices as plain constants with no behavior.
 */
package com.mitavik.mobile.lingvo.ui.base;

/**
 * Defines restoration behavior.
 */
public enum RestorationAction {

    CREATE_AGAIN,

    RECREATE,

    KEEP_AS_IS
}
