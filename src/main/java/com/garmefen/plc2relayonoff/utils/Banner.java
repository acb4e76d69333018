package com.garmefen.plc2relayonoff.utils;

//Enum for state
public enum Banner {
    /**
     * Returned only when the stored purchaseState is 0.
     */
    PREMIUM,
    NORMAL
};
