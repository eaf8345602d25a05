/*
 * Writes each response handed to it to standard output, one println each.
 */
package com.hp.nis.idm.agent.dcmgr;

public class writeIFTester implements WriteResponseIF
{
	public void writeResponse(String resp)
	{
		System.out.println(resp);
	}
}
