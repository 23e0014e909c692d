/*
 * Holds the LatestVerReq enum with three values: REQUIRED, NOT_REQUIRED, MANDATORY.
 */
package com.norrabex.prod;

public final class Enum
{
	public enum LatestVerReq
	{
		REQUIRED,
		NOT_REQUIRED,
		MANDATORY
	}
}
