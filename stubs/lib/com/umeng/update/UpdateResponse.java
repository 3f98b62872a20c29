/*
 * Stand-in for the update service's SDK: an update offer. There is no update server, so none is
 * ever made.
 */
package com.umeng.update;

public class UpdateResponse {
}
