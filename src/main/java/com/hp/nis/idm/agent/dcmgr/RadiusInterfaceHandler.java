/*
 * Turns one line of tab-separated key=value pairs from the RADIUS server into events for the
 * management server. handleRequest first builds inputTable with parseRequestInput and then runs
 * processRadiusRequest, which reads only that table, so the two must run in that order. The EVENT
 * value chooses the path: "request" entries are queued to AccessRequestRunner; Authorization
 * builds an AccessRequestInfo, with setCapsInfo and setAppliedACL filling in caps and the ACL from
 * the realm's cached profile; Startup and Shutdown report this agent's address; AccountingRequest
 * posts session start, stop or update data. Events are posted only when DMStarter.eventProxy is
 * set, and getRequestOutput formats a table back into the same line format.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.jcore.eventserver.SEvent;
import com.hp.nis.idm.common.AccessRequestInfo;
import com.hp.nis.idm.common.RadiusServerStartedInfo;
import com.hp.nis.idm.common.RadiusServerStoppedInfo;
import com.hp.nis.idm.common.SessionEndInfo;
import com.hp.nis.idm.common.SessionInterimUpdateInfo;
import com.hp.nis.idm.common.SessionStartInfo;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *  Accepts and processes notifications from the RADIUS server
 */
public class RadiusInterfaceHandler {
	/**
	 * Raw notification line, split into inputTable by parseRequestInput.
	 */
	private String inputStr;
	/**
	 * Null until parseRequestInput runs, so processRadiusRequest or setCapsInfo called first would
	 * throw NullPointerException; a new table is built on each parse.
	 */
	private Hashtable inputTable;
	private WriteResponseIF wri;	// only handed on to queued access requests for the upstream response
	/**
	 * Construction time in milliseconds since the epoch, passed with queued access requests as the
	 * time the notification arrived.
	 */
	protected long dateOccured; 

	/**
	 * Static and not final, so the separators are shared by every handler; parseRequestInput and
	 * getRequestOutput both read these class values.
	 */
	protected static String delimiter = "\t";
	protected static String eol = "\n";
	
	/**
	 * Input keys: EVENT selects the branch in processRadiusRequest, RESPONSE holds the
	 * authorization outcome.
	 */
	protected final static String RESPONSE = "RESPONSE";
	protected final static String EVENT = "EVENT";

	/**
	 * Uses the class-wide tab delimiter and newline end of line.
	 */
	protected RadiusInterfaceHandler (String input, WriteResponseIF wri) {
		this(input, delimiter, eol, wri);
	}

	protected RadiusInterfaceHandler (String input, String delimiter, String eol, WriteResponseIF wri) {
		this.inputStr = input;
		this.wri = wri;
		dateOccured = new Date().getTime();
	}

	/**
	 * Parsing must come first because processRadiusRequest reads only inputTable.
	 */
	protected void handleRequest()
	{
		parseRequestInput();
		processRadiusRequest();
	}

	/**
	 * StringTokenizer skips empty tokens, and split("=") drops trailing empties, so
	 * "EVENT=Startup\tbad\tX= \tA=b=c\tPORT=3" yields {EVENT=Startup, PORT=3}: "bad" has one part,
	 * "X= " has a blank value, "A=b=c" has three parts; a repeated key keeps its last value.
	 */
	protected void parseRequestInput() 
	{
		this.inputTable = new Hashtable();
		StringTokenizer st;

		st = new StringTokenizer(inputStr, delimiter);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String [] aPair = token.split("=");
			// only well-formed "key=value" tokens with non-blank key and value are kept
			if (aPair.length == 2 && 
				aPair[0].trim().length()>0 && aPair[1].trim().length()>0 ) {
				this.inputTable.put(aPair[0].trim(), aPair[1].trim());
			}
		}
	}

	/**
	 * A line without EVENT, or with an EVENT value matching no branch below, is dropped without
	 * logging.
	 */
	protected void processRadiusRequest() {
		String type = (String) this.inputTable.get(EVENT);
		if (type == null) {
			return;
		}
		if (type.equalsIgnoreCase( "request" )) {
			// Access requests are only queued here; the writer and dateOccured travel with them
			// for the later response.
			AccessRequestRunner.queueAccessRequest(new AccessRequest(inputTable, wri, dateOccured));
		} 

		else if (type.equalsIgnoreCase( "Authorization" )) {
			if (DMStarter.logRadiusRequests)
				DMStarter.log(1, "\nAuthorization event: " + this.inputTable.toString() + "\n");
			// Any exception in this block is logged together with the whole table, and no
			// Authorization event is posted.
			try {
				AccessRequestInfo arInfo = new  AccessRequestInfo();
				arInfo.port = (String) this.inputTable.get( "PORT" );
				arInfo.vlan = (String) this.inputTable.get( "VLAN_ID" );

				arInfo.bw = (String) this.inputTable.get( "BW_MAX_IN" );
				arInfo.egressRateLimit = (String) this.inputTable.get( "BW_MAX_OUT" );

				arInfo.clientHiState =(String) this.inputTable.get( "HI_STATE" );
				
				// strip the realm from the user name and return a 2 element array [realmName, userName]
				String [] userInfo = AccessRequestRunner.getUserNameAndRealm( (String) this.inputTable.get( "USER" ) );
				arInfo.userName = userInfo[1];
	        	arInfo.realm = userInfo[0];
	        	
        		// Without a user name nothing is posted for this request.
        		if(arInfo.userName == null || arInfo.userName.length() < 1) {
        			DMStarter.log(1, "received Authorization request without a username(!?). cannot continue processing this request");
        		return;
        		}

        		
	        	// Boolean.parseBoolean gives true only for "true" in any case, so a value such as
	        	// "yes" yields false.
	        	arInfo.isGlobalRuleApplied = false;
	        	if (inputTable.containsKey("GLOBAL_RULE"))
	        	{
	        		try {
	        			arInfo.isGlobalRuleApplied = Boolean.parseBoolean((String) this.inputTable.get( "GLOBAL_RULE"));
	        		} catch (Exception e) {
	        			DMStarter.log(9, "\n GLOBAL_RULE passed as invalid boolean value: Exception" +e.getStackTrace());
	        		}
	        	}
	        	
				arInfo.nasIP = (String) this.inputTable.get( "NAS_IP" );
				arInfo.accessPolicyGroup = (String) this.inputTable.get( "APG" );
				String profileUsed = (String) this.inputTable.get( "PROFILE" );

				arInfo.location = (String) this.inputTable.get( "LOCATION" );
				
				// Cap flags come straight from inputTable, so this needs parseRequestInput to have
				// run.
				setCapsInfo(arInfo);
				// -1 means no rule; it stays -1 when PROFILE is absent, or when RULE_NO is missing
				// or non-numeric, since Integer.parseInt throws NumberFormatException on null and
				// on bad text.
				arInfo.accessPolicyRuleUsed = -1;
				if (profileUsed != null) {
					arInfo.accessProfileUsed = profileUsed.trim();
					try {
						String ruleNo = (String) this.inputTable.get( "RULE_NO" );
						arInfo.accessPolicyRuleUsed = Integer.parseInt(ruleNo);
					} catch (Exception e) {
						DMStarter.log(9, "\nAccess policy rule sequence no can't be extracted from " + profileUsed);
					}
					
					try{
						// A failed ACL lookup is only logged, so the Authorization event is still
						// posted without an ACL.
						this.setAppliedACL(arInfo.realm, profileUsed, arInfo);
					}catch(Exception e) {
						DMStarter.log(9, "\n Exception while calling setAppliedACL");
						DMStarter.log(9, "\nException: " +e.getStackTrace());
					}
					
				} 
	        	

	        	if (inputTable.containsKey("QOS")) {
	        		try {
	        			arInfo.qos = Integer.parseInt( (String) this.inputTable.get( "QOS" ));
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        	}

				arInfo.macAddress = (String) this.inputTable.get( "CLIENT_MAC" );

				// equalsIgnoreCase(null) is false, so a missing RESPONSE counts as a rejection.
				arInfo.success = "Accept".equalsIgnoreCase( (String) this.inputTable.get( RESPONSE ) );

				arInfo.when = new Date();
				arInfo.radiusServerIP = DMStarter.dmIP;
				// Both values are looked up from the same NAS_MAC input.
				arInfo.bssid = DMLocation.getARBSSID((String) this.inputTable.get( "NAS_MAC" ));
				arInfo.ssid = DMLocation.getESSID( (String) this.inputTable.get( "NAS_MAC" ));
				
				if (this.inputTable.containsKey("TIME")) {
					try {
						arInfo.expirationTime =  Integer.parseInt( (String) this.inputTable.get( "TIME" ));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
							
				// Example: a reject with SOURCE=3 and RETURN_CODE=7 gives source 3 and code 7; a
				// reject lacking either key falls to the defaults below; an accept sets neither.
				if (!arInfo.success && this.inputTable.containsKey("SOURCE") && this.inputTable.containsKey("RETURN_CODE")) {
					try {
						arInfo.reasonCodeSource =  Integer.parseInt( (String) this.inputTable.get( "SOURCE" ));
						arInfo.reasonCode =  Integer.parseInt( (String) this.inputTable.get( "RETURN_CODE" ));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// a failed request without source and return code gets default values
				else if (!arInfo.success) {
					arInfo.reasonCodeSource = 2;
					arInfo.reasonCode = 1;	
				}

				// With no proxy the event is dropped and nothing is logged.
				if (DMStarter.eventProxy != null) {
					DMStarter.eventProxy.sendServerEvent(new SEvent("IDMAgentEvents", 8L, arInfo));
					if (DMStarter.logPostedAccEvents)
						DMStarter.log(3, "\nPosted Auth Event to server: " + arInfo.toString());						
				}
			} catch (Exception ex) {
				DMStarter.log(1,"Error in DM processing request. Error: " + ex.getMessage());
				if (this.inputTable != null)
					DMStarter.log(1,"Data that caused the error " + this.inputTable.toString());
			}
		}

		else if (type.equalsIgnoreCase( "Startup" )) {
			// Startup is logged whatever the logging flags say; the payload carries this agent's
			// own IP and host name, not values from the input.
			DMStarter.log(1, "\nRadius server start event: " + this.inputTable.toString() + "\n");

		  	RadiusServerStartedInfo payLoad = new RadiusServerStartedInfo();
		  	payLoad.ipAddress = DMStarter.dmIP;
		  	payLoad.hostName = DMStarter.dmHostName;
    		if (DMStarter.eventProxy != null) 
    			DMStarter.eventProxy.sendServerEvent(new SEvent("IDMAgentEvents", 1L, payLoad));
		}

		else if (type.equalsIgnoreCase( "Shutdown" )) {
			// Same as Startup: logged unconditionally, payload from the agent's own address.
			DMStarter.log(1, "\nRadius server stop event: " + this.inputTable.toString());

		  	RadiusServerStoppedInfo payLoad = new RadiusServerStoppedInfo();
		  	payLoad.ipAddress = DMStarter.dmIP;
		  	payLoad.hostName = DMStarter.dmHostName;
		  	if (DMStarter.eventProxy != null) 
		  		DMStarter.eventProxy.sendServerEvent(new SEvent("IDMAgentEvents", 2L, payLoad));
		}

		else if (type.equalsIgnoreCase( "AccountingRequest" )) {
			
			// These fields are read once for all three ACCT_STATUS values; this call sits outside
			// any try, so an exception from it leaves processRadiusRequest.
			String [] userInfo = AccessRequestRunner.getUserNameAndRealm( (String) this.inputTable.get( "USER" ) );

			String clientMac = (String) this.inputTable.get( "CLIENT_MAC" );

			String port = (String) this.inputTable.get( "PORT" );

			String nasIP = (String) this.inputTable.get( "NAS_IP" );

			String sessionId = (String) this.inputTable.get( "SESSION_ID" );

			// A missing ACCT_STATUS, or a value other than start, stop or update, is ignored.
			if ("start".equalsIgnoreCase( (String) this.inputTable.get( "ACCT_STATUS" ) )) {
				if (DMStarter.logRadiusAccEvents)
					DMStarter.log(1, "\nSession start event: " + this.inputTable.toString());
				
				try {
				  	// Fields are copied as read; a missing key leaves the matching field null.
				  	SessionStartInfo sStartInfo = new SessionStartInfo();
		        	sStartInfo.realm = userInfo[0];
		        	sStartInfo.userName = userInfo[1];
					sStartInfo.macAddress = clientMac;
					sStartInfo.nasIP = nasIP;
					sStartInfo.sessionID = sessionId;
					sStartInfo.port = port;
					sStartInfo.radiusServerIP = DMStarter.dmIP;
					sStartInfo.bssid = DMLocation.getBSSID((String) this.inputTable.get( "NAS_MAC" ));
					sStartInfo.ssid = DMLocation.getESSID((String) this.inputTable.get( "NAS_MAC" ));
					
			    	
					if (DMStarter.eventProxy != null) {
		    			DMStarter.eventProxy.sendServerEvent(new SEvent("IDMAgentEvents", 32L, sStartInfo));				
		    			if (DMStarter.logPostedAccEvents)
		    				DMStarter.log(3, "\nPosted Session start Event to server: " + sStartInfo.toString() + "\tRealm = " + sStartInfo.realm);										    				    				
		    		}
		    	} catch (Exception e) {
		    		DMStarter.log(1,"Error in DM processing acct. start packet. Message: " + e.getMessage());
					DMStarter.log(1,"Data that caused the error: " + this.inputTable);
				}

		    } else if ("stop".equalsIgnoreCase( (String) this.inputTable.get( "ACCT_STATUS" ) )) {
				if (DMStarter.logRadiusAccEvents)
					DMStarter.log(1, "\nSession stop event: " + this.inputTable.toString());					

		    	try {
					SessionEndInfo sEndInfo = new SessionEndInfo();
					sEndInfo.realm = userInfo[0];
		        	sEndInfo.userName = userInfo[1];
					sEndInfo.macAddress = clientMac;
					sEndInfo.nasIP = nasIP;
					sEndInfo.sessionID = sessionId;
					sEndInfo.port = port;
					sEndInfo.radiusServerIP = DMStarter.dmIP;
					// End time is when this handler processes the stop, not a value from the
					// input.
					sEndInfo.sessionEndTime = new Date();
					
					// Each field is parsed in its own try, so one missing or non-numeric value
					// leaves only that field unset and the stop event is still posted.
					try {
						sEndInfo.bssid = DMLocation.getBSSID((String)this.inputTable.get( "NAS_MAC" ));
						sEndInfo.ssid = DMLocation.getESSID((String)this.inputTable.get( "NAS_MAC" ));
					} catch (Exception e) {
						DMStarter.log(1,"error getting essid/bssid: " + e.getMessage());						
					}

					try {
						sEndInfo.terminateCause = Integer.parseInt((String) this.inputTable.get( "TERM_CAUSE" ));
					} catch (Exception e) {
						DMStarter.log(1,"error getting terminateCause: " + e.getMessage());						
					}
					
					try {
						sEndInfo.sessionTime = Integer.parseInt((String) this.inputTable.get( "SESSION_TIME" ));
					} catch (Exception e) {
						DMStarter.log(1,"error getting sessionTime: " + e.getMessage());						
					}
					
                    try {
                        sEndInfo.inputOctets = Integer.parseInt((String) this.inputTable.get( "INPUT_OCTETS" ));
                    } catch (Exception e) {
                        DMStarter.log(1,"error getting inputOctets: " + e.getMessage());                        
                    }
                    
                    try {
                        sEndInfo.inputPackets = Integer.parseInt((String) this.inputTable.get( "INPUT_PACKETS" ));
                    } catch (Exception e) {
                        DMStarter.log(1,"error getting inputPackets: " + e.getMessage());                        
                    }
                    
                    try {
                        sEndInfo.outputOctets = Integer.parseInt((String) this.inputTable.get( "OUTPUT_OCTETS" ));
                    } catch (Exception e) {
                        DMStarter.log(1,"error getting outputOctets: " + e.getMessage());                        
                    }
                    
                    try {
                        sEndInfo.outputPackets = Integer.parseInt((String) this.inputTable.get( "OUTPUT_PACKETS" ));
                    } catch (Exception e) {
                        DMStarter.log(1,"error getting outputPackets: " + e.getMessage());                        
                    }
                    
					if (DMStarter.eventProxy != null) {
						DMStarter.eventProxy.sendServerEvent(new SEvent("IDMAgentEvents", 16L, sEndInfo));				            				    				    		
						if (DMStarter.logPostedAccEvents)
							DMStarter.log(3, "\nPosted Session stop Event to server: " + sEndInfo.toString() + "\tRealm = " + sEndInfo.realm);				    		
					}
				} catch (Exception e) {
					DMStarter.log(1,"Error in DM processing acct. end packet. Message: " + e.getMessage());
					DMStarter.log(1,"Data that caused the error: " + this.inputTable);
				}
		    } else if ("update".equalsIgnoreCase( (String) this.inputTable.get( "ACCT_STATUS" ) )) {
				if (DMStarter.logRadiusAccEvents)
					DMStarter.log(1, "\nSession update event: " + this.inputTable.toString());					

		    	try {
			  		SessionInterimUpdateInfo sUpdateInfo = new SessionInterimUpdateInfo();
					sUpdateInfo.realm = userInfo[0];
		        	sUpdateInfo.userName = userInfo[1];
					sUpdateInfo.macAddress = clientMac;
					sUpdateInfo.nasIP = nasIP;
					sUpdateInfo.sessionID = sessionId;
					sUpdateInfo.port = port;
					sUpdateInfo.radiusServerIP = DMStarter.dmIP;
					sUpdateInfo.bssid =  DMLocation.getBSSID((String) this.inputTable.get( "NAS_MAC" ));
					sUpdateInfo.ssid = DMLocation.getESSID( (String) this.inputTable.get( "NAS_MAC" ));
										
					// As for stop, each counter is parsed separately, but failures are printed to
					// standard error rather than logged.
					try {
						sUpdateInfo.inputOctets = Integer.parseInt((String) this.inputTable.get( "INPUT_OCTETS" ));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						sUpdateInfo.inputPackets = Integer.parseInt((String) this.inputTable.get( "INPUT_PACKETS" ));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						sUpdateInfo.outputOctets = Integer.parseInt((String) this.inputTable.get( "OUTPUT_OCTETS" ));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						sUpdateInfo.outputPackets = Integer.parseInt((String) this.inputTable.get( "OUTPUT_PACKETS" ));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					if (DMStarter.eventProxy != null) {
		    			DMStarter.eventProxy.sendServerEvent(new SEvent("IDMAgentEvents", 8192L, sUpdateInfo));				            	
	    				if (DMStarter.logPostedAccEvents)
	    					DMStarter.log(3, "\nPosted Session update event to server: " + sUpdateInfo.toString() + "\tRealm = " + sUpdateInfo.realm);
		    		}
		    	} catch (Exception e) {
		    		DMStarter.log(1, "Error in DM processing acct. update packet. Message: " + e.getMessage());
      				DMStarter.log(1, "Data that caused the error: " + this.inputTable);
		    	}
		    }		    
		}
	}

	/**
	 * Example: {A=1, B=2} gives "A=1\tB=2\t\n" in the table's enumeration order, with a delimiter
	 * after the last pair; an empty table gives just the end-of-line string. Keys and values are
	 * cast to String, so other types throw ClassCastException.
	 */
	protected String getRequestOutput(Hashtable output) {
		Enumeration enumVals;
		String key, val;
		String outputStr = "";

		enumVals = output.keys();
		while(enumVals.hasMoreElements() ) {
			key = (String) enumVals.nextElement();
			val = (String) output.get( key );
			outputStr += key + "=" + val + RadiusInterfaceHandler.delimiter;
		}
		outputStr += eol;
		return outputStr;
	}
	
    
    /**
     * The realm is lowercased before lookup; a null realm falls back to defaultRealmName as
     * stored. When the realm cache, the profile, the profile's ACL name or the ACL object is
     * missing, arInfo is left unchanged; otherwise it receives the ACL in RADIUS form and its
     * delimiter.
     */
    protected void setAppliedACL(String realm, String apName, AccessRequestInfo arInfo)
    {
    	  DMCache cache = null;
      	
      	  if (realm != null)
      	  {
      		cache = (DMCache)AccessRequestRunner.realmUsersLookup.get(realm.toLowerCase());
      	  } else if (AccessRequestRunner.defaultRealmName != null){
      		cache = (DMCache)AccessRequestRunner.realmUsersLookup.get(AccessRequestRunner.defaultRealmName);
      	  }
      	  
          if (cache == null) return;
          
    	  DMAccessProfile ap = (DMAccessProfile)cache.profilesTable.get(apName);
        
    	  if (ap == null) return;
        
    	  if (ap.acl!= null)
    	  {  
    		  DMacl acl = (DMacl)cache.aclTable.get(ap.acl);
    		  if (acl != null)
    		  {
    			   arInfo.acl = acl.formatForRadiusIF();
    			   arInfo.aclDel = DMacl.RADIUS_FORMAT_DEL;
    		  }      			  
    	  }
    }
    
    /**
     * Returns null when realm is null, when there is neither a group nor a global rule, when the
     * rule number is negative, or when the realm has no cache. A global rule yields "Any" or its
     * location, and an unknown global rule is logged and yields "". A group rule is found by
     * position: with three rules, rule 2 is used but rule 3 returns null.
     */
    protected String getLocationName(String accessPolicyGroup, int accessPolicyRuleUsed, String realm, boolean globalRule)
	{
		if(realm == null ||((accessPolicyGroup == null) && (globalRule == false)) || (accessPolicyRuleUsed < 0))
			return null;	
		DMCache cache = (DMCache)AccessRequestRunner.realmUsersLookup.get(realm.toLowerCase());
		if (cache == null)
			return null;
		if(globalRule == true) {
			DMGlobalPolicyRule gRule = (DMGlobalPolicyRule)cache.gRules.get(accessPolicyRuleUsed);
			if(gRule!=null && gRule.anyLocation == true) {
				return "Any";
			} else if(gRule != null) {
 				return gRule.location.location;
 			} else {
				DMStarter.log(8, "A global rule# " + accessPolicyRuleUsed + " is " + gRule + 
						"\n The above global rule's location couldn't be extracted!\n");
				return "";
			}
		} else if(accessPolicyGroup != null) {
			DMAPGroup grp = (DMAPGroup)cache.groupsTable.get(accessPolicyGroup.trim());
			if(grp != null && grp.rules.length > accessPolicyRuleUsed) {
				if(grp.rules[accessPolicyRuleUsed].anyLocation == true)
					return "Any";
				return grp.rules[accessPolicyRuleUsed].location.location;
			}
			
		}
		return null;
		
	}
    
    /**
     * defaultCap depends only on whether DEFAULT_CAP is present, whatever its value; each other
     * flag is set only when its key is present, so a missing key leaves that field as it was.
     */
    protected void setCapsInfo(AccessRequestInfo arInfo) {
    	if(inputTable.containsKey("DEFAULT_CAP")) 
        	arInfo.defaultCap = true;
        else
        	arInfo.defaultCap = false;
        	
        if(inputTable.containsKey("BW_MAX_INCAP")) 
            arInfo.bwIncap = Boolean.parseBoolean((String) this.inputTable.get( "BW_MAX_INCAP"));
            
        if(inputTable.containsKey("EGRESSBW_MAX_INCAP")) 
            arInfo.egressBwIncap = Boolean.parseBoolean((String) this.inputTable.get( "EGRESSBW_MAX_INCAP"));	
            
        if(inputTable.containsKey("QOS_INCAP")) 
            arInfo.qosIncap = Boolean.parseBoolean((String) this.inputTable.get( "QOS_INCAP"));	
            
        if(inputTable.containsKey("ACL_INCAP")) 
            arInfo.aclIncap = Boolean.parseBoolean((String) this.inputTable.get( "ACL_INCAP"));
            
        if(inputTable.containsKey("VLAN_INCAP")) 
            arInfo.vlanIncap = Boolean.parseBoolean((String) this.inputTable.get( "VLAN_INCAP"));
    }
}
