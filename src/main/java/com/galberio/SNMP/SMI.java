package com.galberio.SNMP;

/**
 * The communities the sessions send with their requests: reads use
 * GET_COMMUNITY, writes SET_COMMUNITY.
 */
public class SMI {

	public static String GET_COMMUNITY = "public";
	public static String SET_COMMUNITY = "private";
}
