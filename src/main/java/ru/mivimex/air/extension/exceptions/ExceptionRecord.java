/*
 * Serializable crash snapshot holding time, exception class name, message and stack report.
 */
package ru.mivimex.air.extension.exceptions;

import java.io.Serializable;

public class ExceptionRecord implements Serializable {

	public long timestamp = -1;
	public String name = "";
	public String reason = "";
	public String report = "";

}
