package com.example.wmframwork.listener;

/**
 * Receives a country code string through WMGetCountryCode.
 */
public interface WMCountryCode {
    void WMGetCountryCode(String countryCode);

}
