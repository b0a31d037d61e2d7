/*
 * Lists the three request kinds that HttpHelper's send methods switch on.
 */
package com.mibetro.sandbox.cache;

public enum HttpMethod {
	POST, PUT, GET
}
