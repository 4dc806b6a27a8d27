// Stand-in for the AdGeneration SDK's constants: the error codes its listener receives.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        NEED_CONNECTION,
        EXCEED_LIMIT,
        COMMUNICATION_ERROR
    }
}
