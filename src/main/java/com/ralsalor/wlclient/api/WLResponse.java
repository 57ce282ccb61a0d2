/*
 * Carries no data, so tests tell responses apart only by instance identity.
 */
package com.ralsalor.wlclient.api;

public class WLResponse {
}
