package com.garmefen.plc2relayonoff.utils;

// constructed by SettingsActivity; none of its members is called
public class IPAddressValidator {
}
