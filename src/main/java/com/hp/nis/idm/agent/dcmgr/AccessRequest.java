/*
 * Holds one access request: the input attribute table, the output table that AccessRequestRunner
 * fills with the decision, the reasons gathered for a refusal, and the issue time used in timing
 * logs. getRequestOutput renders the output for the write-back interface.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.util.Enumeration;
import java.util.Hashtable;

public class AccessRequest extends DMBase  {
	protected Hashtable input; 
	protected Hashtable output; 
	protected WriteResponseIF writeResponseIF;
	protected StringBuffer reason = new StringBuffer();
	protected long dateOccured;
	protected String caps;

	public AccessRequest(String idData){
	}

	public AccessRequest(Hashtable request, WriteResponseIF rif, long requestIssuedTime){
		input = request;
		writeResponseIF = rif;
		output = new Hashtable();
		dateOccured = requestIssuedTime;
	}

	/**
	 * Each output entry becomes key=value followed by the delimiter, and the end-of-line marker
	 * comes last; e.g. {ACCESS=false} gives "ACCESS=false" + delimiter + eol. Entry order follows
	 * Hashtable enumeration and is not fixed.
	 */
	public String getRequestOutput(){
		String outputStr = "";

		Enumeration enumVals = output.keys();
		while (enumVals.hasMoreElements()){
			String key = (String)enumVals.nextElement();
			String val = "";
			try{
				val = (String)output.get(key);
			} catch (Exception e){
				e.printStackTrace();
				val = output.get(key).toString();//value is not a String; log its string form for debugging
				DMStarter.log(5, "\nString is expected. One of the DM response values are wrong it seems KEY = " + key + " Value = " + val);
				DMStarter.log(5, e.getMessage());				
			}
			outputStr = outputStr + key + "=" + val + RadiusInterfaceHandler.delimiter;
		}
		outputStr = outputStr + RadiusInterfaceHandler.eol;
		return outputStr;
	}


	public String toString(){
		String str = "\nRequest: " + this.input.toString() + " \nDM Response: " + this.output.toString();
		str += "\n";
		// Every reason starts with a newline, so any appended reason passes this length check.
		if (this.reason.length() > 1){
			str = str + "\nReason(s):" + this.reason.toString() + "\n";
		}	

		return str;
	}


	
	
}
