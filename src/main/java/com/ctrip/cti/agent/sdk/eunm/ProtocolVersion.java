/*
 * Pairs each protocol version with its integer number.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum  ProtocolVersion {
    PLAINTEXT(0),
    BASE_SECURITY(1),
    UNKNOWN(999);

    private int version;

    private ProtocolVersion(int version){
        this.version = version;
    }

	/**
	 * An unmatched number yields null, not UNKNOWN. fromInt(2) returns null, and only 999 maps to
	 * UNKNOWN.
	 */
	public static ProtocolVersion fromInt(int i){
        for(ProtocolVersion v : ProtocolVersion.values()){
            if(v.toInt() == i){
                return v;
            }
        }
        return null;
    }

    public int toInt(){
        return version;
    }
}
