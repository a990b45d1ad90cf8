/*
 * Gson target for error replies; only errorDescription is read here.
 */
package ru.wm.biblecenter.backend.json;

class ErrorInfo {
	String errorDescription;
	public String email;
}
