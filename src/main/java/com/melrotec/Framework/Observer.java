package com.melrotec.Framework;

/**
 * Receives the objects BaseApplication publishes under the key the observer registered with.
 */
public interface Observer {
    void observeValueChanged(Object changedObj);
}
