// Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider (gone from the JDK).
// SSL itself is served by the JDK's own SunJSSE provider; this one only registers under the old name.
package com.sun.net.ssl.internal.ssl;

public class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE-compat", "1.0", "stand-in for com.sun.net.ssl.internal.ssl.Provider; SSL is served by SunJSSE");
    }
}
