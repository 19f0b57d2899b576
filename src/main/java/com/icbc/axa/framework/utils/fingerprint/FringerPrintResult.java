/*
 * Receives each fingerprint check's outcome from FingerprintPlugin as a ResponseStatusEnum.
 */
package com.icbc.axa.framework.utils.fingerprint;

public interface FringerPrintResult {
    void fringerResult(ResponseStatusEnum responseStatus);
}
