// Stand-in for the V2Ray VPN engine library: the tunnel states.
package com.mirotia.lib.v2ray.utils;

public class AppConfigs {
    public enum V2RAY_STATES {
        V2RAY_CONNECTED,
        V2RAY_CONNECTING,
        V2RAY_DISCONNECTED
    }
}
