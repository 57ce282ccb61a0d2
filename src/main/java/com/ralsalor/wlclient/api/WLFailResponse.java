/*
 * Marks a failed outcome; extending WLResponse lets it sit in lists of plain responses.
 */
package com.ralsalor.wlclient.api;

public class WLFailResponse extends WLResponse {
}
