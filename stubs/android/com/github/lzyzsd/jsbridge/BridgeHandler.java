// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a handler a page or the app calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
