/*
 * Declares one callback, onIdReceived, which takes a single String argument.
 */
package com.app.support;

interface IdListener {
    void onIdReceived(String idType);
}
