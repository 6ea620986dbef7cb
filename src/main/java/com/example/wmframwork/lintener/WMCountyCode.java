package com.example.wmframwork.lintener;

/**
 * Receives a county code string through WMGetCountyCode.
 */
public interface WMCountyCode {
    void WMGetCountyCode(String countyCode);

}
