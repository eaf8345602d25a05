/*
 * Serves access requests on one background thread that takes work items from a shared queue:
 * access requests, realm caches, realm deletions and device capability sets. The static posting
 * methods start that runner on first use, plus a second thread that receives each new device caps
 * set. Realm names and aliases, trimmed and lowercased, map to caches in a static table that run()
 * updates while locking it, as getCacheForRealm does. Each request's user string is split into
 * realm and user, and a group is chosen. Sorted global rules and then the group's rules are tried
 * until one applies, and the response is written back.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.jcore.util.ObjectQueue;
import com.hp.nis.idm.common.DeviceCap;
import com.hp.nis.util.TimeSpan;

import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

public class AccessRequestRunner implements Runnable{
	/**
	 * Keys are realm names and aliases, trimmed and lowercased, and several keys can point at one
	 * DMCache. The table is created by the constructor and changed only in run().
	 */
	protected static Hashtable realmUsersLookup;
	/**
	 * Lowercased realm of the last installed cache flagged as default. It is used when the user
	 * string names no loaded realm, and it is set to null when that realm is deleted.
	 */
	protected static String defaultRealmName;
	protected static String defaultAPG;
	/**
	 * Single inbound queue for every kind of work item; run() blocks on it.
	 */
	private static ObjectQueue requestQueue;
	/**
	 * Carries each new DMDeviceCaps to the CreateAndRunSTDevProp thread.
	 */
	private static ObjectQueue m_devicecapsQueue;
	/**
	 * The active instance. run() keeps looping while this is non-null, so setting it to null ends
	 * the loop once the blocked wait returns an item.
	 */
	private static AccessRequestRunner requestRunner;
	private static boolean started = false;
	private static boolean running;
	/**
	 * Latest device caps, looked up per request by NAS IP. It is null until the first set arrives,
	 * and the default cap is used in that case.
	 */
	private static DMDeviceCaps dmDeviceCaps;
	private static CreateAndRunSTDevProp m_stprops = null;
	/**
	 * A time-limited rule must still be valid this far ahead (one minute) to match.
	 */
	protected final static int VALID_MIN_TIME = 60*1000;//1 minute
	
	
	/**
	 * Each construction replaces the static request queue, device-caps queue and realm table, so
	 * it has to happen before any item is posted or any cache is installed.
	 */
	private AccessRequestRunner(){
		AccessRequestRunner.requestQueue = new ObjectQueue();
		this.realmUsersLookup = new Hashtable();
		m_devicecapsQueue = new ObjectQueue();
	}




	/**
	 * Each thread is created only when absent. The runner is built first because the device-caps
	 * thread takes the queue that the runner's constructor creates.
	 */
	public static void startAccessRequestRunner(){
		if (AccessRequestRunner.requestRunner == null){
			AccessRequestRunner.requestRunner = new AccessRequestRunner();
			new Thread(AccessRequestRunner.requestRunner).start();
		}
		if (m_stprops == null)
		{
			m_stprops = new CreateAndRunSTDevProp(m_devicecapsQueue );
			new Thread(m_stprops).start();
		}
	}



	public static void stopAccessRequestRunner(){
		if (AccessRequestRunner.started){
			AccessRequestRunner.requestRunner = null;
		}
	}


	/**
	 * Starts the runner on demand. A null request is not queued and so never gets a response.
	 */
	public static void queueAccessRequest(AccessRequest aRequest){
		if (AccessRequestRunner.requestRunner == null){
			AccessRequestRunner.startAccessRequestRunner();
		}
		if (aRequest != null){
			AccessRequestRunner.requestQueue.postObject(aRequest);
		}
	}


	/**
	 * run() installs the cache under its realm and each alias, replacing any cache already held
	 * for that realm.
	 */
	public static void newCacheReady(DMCache cache){
		if (AccessRequestRunner.requestRunner == null){
			AccessRequestRunner.startAccessRequestRunner();
		}
		AccessRequestRunner.requestQueue.postObject(cache);
	}

	/**
	 * run() keeps the caps for request lookups and also passes them on to the device-caps thread.
	 */
	public static void newDeviceCapsReady(DMDeviceCaps deviceCaps){
		if (AccessRequestRunner.requestRunner == null){
			AccessRequestRunner.startAccessRequestRunner();
		}
		AccessRequestRunner.requestQueue.postObject(deviceCaps);
	}
	
	
	/**
	 * The deletion is queued instead of done here, so the runner thread changes the table between
	 * two requests.
	 */
	public static void deleteRealmCache(DeleteRealmCache deleteRealm){
		if (AccessRequestRunner.requestRunner == null){
			AccessRequestRunner.startAccessRequestRunner();
		}
		AccessRequestRunner.requestQueue.postObject(deleteRealm);
	}


	/**
	 *  
	 * @param realm
	 * @return DMCache or null if not found
	 */
	public static DMCache getCacheForRealm(String realm){
		// Returns null without taking the lock when the realm is null or no cache is loaded yet.
		if (realm==null) return null;
		if (realmUsersLookup == null) return null;
		if (realmUsersLookup.size() == 0) return null;
		
		synchronized (realmUsersLookup){
			try {
				// Stored keys are lowercased, so the argument is lowercased too; an unknown realm
				// yields null from get.
				return (DMCache)realmUsersLookup.get(realm.toLowerCase());
			} catch ( Exception e){
				DMStarter.log(1, "Received getCacheForrealm request for realm i don't know about. realm: " + realm );
			}
		}
		
		return null;
	}
	
	
	/**
	 * Returns the live table, not a copy, so callers see later changes made by run().
	 */
	public static Hashtable getAllCaches(){
		return AccessRequestRunner.realmUsersLookup;
	}



	/**
	 * Handles one queue item per pass, chosen by its type; an item of any other type is dropped.
	 */
	public void run(){
		while (AccessRequestRunner.requestRunner != null){
			Object queueItem = AccessRequestRunner.requestQueue.waitForObject();
			if (queueItem instanceof  AccessRequest){
				AccessRequest ar = (AccessRequest)queueItem;
				processAccessrequest(ar);
				// The response is written on this thread right after processing, so a slow writer
				// delays all later items.
				ar.writeResponseIF.writeResponse(ar.getRequestOutput());
				// Elapsed time counts from when the request was issued, so it includes the time
				// the request waited in the queue.
				Date now = new Date();
				if(	DMStarter.logRadiusRequests	)
					DMStarter.log(2, "\n" + ar.toString() + "Time Metrics: Request In = " + TimeSpan.getFormattedDate(ar.dateOccured, "yyyy.MM.dd HH:mm:ss") + 
														     "\tResponse out = " + TimeSpan.getFormattedDate(now.getTime(), "yyyy.MM.dd HH:mm:ss") + 
														     "\t Milli seconds taken to serve request = " + (now.getTime() - ar.dateOccured) + "\n");
			} else if ( queueItem instanceof DMCache){
				// The whole install runs under the lock, so getCacheForRealm sees the table either
				// before or after the realm and its aliases are updated.
				synchronized (realmUsersLookup) {
					DMCache cache = (DMCache)queueItem;
					// The realm key is pointed at the new cache before delete() is called on the
					// old one. A failure while deleting is only printed.
					DMCache oldcache = (DMCache)realmUsersLookup.get(cache.realm.trim().toLowerCase());
					AccessRequestRunner.realmUsersLookup.put(cache.realm.trim().toLowerCase(), cache);
					if(oldcache != null) {
						try {
							oldcache.delete();
							oldcache = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Aliases map to the same cache, and an alias equal to an existing key
					// overwrites that entry.
					for (int i = 0; i< cache.aliases.size(); i++){
						AccessRequestRunner.realmUsersLookup.put(((String)cache.aliases.get(i)).trim().toLowerCase(), cache);
					}
					
					// When several caches are flagged as default, the last one installed wins.
					if (cache.defaultcache){
						AccessRequestRunner.defaultRealmName = cache.realm.trim().toLowerCase();
					}
	
					// Listening for RADIUS requests starts here when it is not yet active, so it
					// begins only once a realm cache exists.
					if (!DMStarter.listeningSocket){
						DMStarter.listenForRadiusRequests();				
					}
	
					DMStarter.log(2, "\nConfiguration data in XML file " + cache.fileName + " read successfully");
					DMStarter.log(1, "\nRealm cache " + cache.realm + " will be used by DM from now" + "\n");
				}		
			} else if (queueItem instanceof DeleteRealmCache) {
				String realmToBeDeleted = ((DeleteRealmCache)queueItem).realm;
				DMCache cacheToBeDeleted = null;
				synchronized (realmUsersLookup) {
					// The realm and each alias are removed under the lock, while delete() and the
					// log run after the lock is released. An unknown realm removes nothing and is
					// otherwise ignored.
					cacheToBeDeleted = (DMCache)realmUsersLookup.remove(realmToBeDeleted.trim().toLowerCase());
					for (int i = 0; cacheToBeDeleted != null && i< cacheToBeDeleted.aliases.size(); i++){
						AccessRequestRunner.realmUsersLookup.remove(((String)cacheToBeDeleted.aliases.get(i)).trim().toLowerCase());
					}
				}
				if (cacheToBeDeleted != null)
				{
					cacheToBeDeleted.delete();
					// The default realm is cleared when it is the one deleted. Later requests
					// naming no loaded realm are then refused with RETURN_CODE 4.
					if (AccessRequestRunner.defaultRealmName != null && AccessRequestRunner.defaultRealmName.equals(cacheToBeDeleted.realm.trim().toLowerCase()))
					{
						AccessRequestRunner.defaultRealmName = null;
					}
				
					DMStarter.log(4, "\n DM deleted realm " + cacheToBeDeleted.realm + " from it's cache" + "\n");
					cacheToBeDeleted = null;
				}
			} else if (queueItem instanceof DMDeviceCaps){
				DMDeviceCaps latestCaps = (DMDeviceCaps)queueItem;
				// The caps are forwarded to the device-caps thread and kept for per-request
				// lookups.
				m_devicecapsQueue.postObject(latestCaps);
				dmDeviceCaps = latestCaps;
				DMStarter.log(2, "\nDevice caps data in XML file " + dmDeviceCaps.capsXMLFile + " read successfully and DM uses them from now" + "\n");				
			}
			
		}//end while

	}//end run



	/**
	 * Per-request scratch state written by processAccessrequest and read by applyRule.
	 */
	DeviceCap deviceCap =  null;
	int port = -1;
	String user  = null;
	String nasIp = null;
	String userMac  = null;
	String nasMac  = null;
	String actualClientState  = null;
	DMAPGroup group = null;
	DMUser dmUser = null; 
	DMCache cache = null;
	/**
	 * True when the user is not in the realm cache and the default group is used instead.
	 */
	boolean unknownUser;

	/**
	 * Runs first in processAccessrequest so that values from the previous request do not carry
	 * over.
	 */
	private void resetVariables(){
		this.deviceCap =  null;
		this.port = -1;
		this.user  = null;
		this.nasIp = null;
		this.userMac  = null;
		this.actualClientState  = null;
		this.dmUser = null; 
		this.cache = null;
		this.group = null;
		unknownUser = false;
	}


	/**
	 * Fills ar.output with the decision. Every refusal sets ACCESS=false, SOURCE=1 and a
	 * RETURN_CODE, and appends a reason. The codes are 3 for a bad user name, 2 for a missing NAS
	 * IP, 4 for no usable realm, 7 for a group without rules, 11 when no rule applied, and 12 for
	 * a rejecting rule.
	 */
	private void processAccessrequest(AccessRequest ar){
		//extract the request values first
		resetVariables();
		
		// A failed cast or parse is logged, and processing continues with the values read before
		// it. For example, a missing PORT makes parseInt throw and leaves port at -1.
		try{
			this.user = (String)ar.input.get("USER");
			this.nasIp = (String)ar.input.get("NAS_IP");
			this.userMac = (String)ar.input.get("CLIENT_MAC");
			actualClientState = (String)ar.input.get("HI_STATE");
			this.nasMac = (String)ar.input.get("NAS_MAC") ;
			if (dmDeviceCaps != null){
				this.deviceCap = dmDeviceCaps.getDeviceCap(this.nasIp);
			} else {
				DMStarter.log(7, "Device Caps cache is not present!!!");
			}
			this.port = Integer.parseInt((String)ar.input.get("PORT"));
		} catch (Exception e){
			e.printStackTrace();
			DMStarter.log(7, "Error while extracting radius value-attributes ");
			DMStarter.log(7, e.toString());
		}
		
		
		// Falls back to the default cap, so every later read of a deviceCap field has an object.
		if (deviceCap == null) {
			deviceCap = DeviceCap.IDM_DEFAULT_DEVICE_CAP;
		} 
		
		//deviceCap.defaultCap flag is used to send the default cap key value pair
		//in the response string
		
		if (this.deviceCap.defaultCap == true)
			ar.output.put("DEFAULT_CAP", "true");

		// A missing or malformed client MAC is only logged; isUserSystemAllowed then skips the
		// system check.
		if (this.userMac == null || !DMUser.isValidMacAddress(userMac) )
			DMStarter.log(7, "Client mac address is missing in Radius Interface request");
		// REQ_ID is echoed before any early return, so refusals carry it too.
		if (ar.input.get("REQ_ID") != null){
			ar.output.put("REQ_ID", ar.input.get("REQ_ID"));
		}

				
		if (this.user == null || this.user.length() < 1){
			ar.output.put("ACCESS", "false");			
			ar.output.put("SOURCE", String.valueOf(1));
			ar.output.put("RETURN_CODE", String.valueOf(3));
			ar.reason.append("\nInvalid user name: " + this.user);
			return;		
		}
		 
		if (this.nasIp == null || this.nasIp.length() < 1){
			ar.output.put("ACCESS", "false");			
			ar.output.put("SOURCE", String.valueOf(1));
			ar.output.put("RETURN_CODE", String.valueOf(2));
			ar.reason.append("\nInvalid switch ip address");
			return;		
		}

		// Starts with the default realm; a realm named in the user string replaces it.
		String	realm = AccessRequestRunner.defaultRealmName;// if null means there is no default realm found
		if (realm == null || realm.length() < 1){
			DMStarter.log(9, "No factory default realm found in DM cache, may cause seriuos problems!! ");			
		}

		// For example, "Alice@Corp" gives realm "corp" and user "alice", while a plain "alice"
		// keeps the default realm.
		String[] userInfo = getUserNameAndRealm(this.user);
		if (userInfo[0] != null && userInfo[0].length() > 0) {
			realm = userInfo[0].toLowerCase();	
		}
		if (userInfo[1] != null) {
			this.user = userInfo[1].trim().toLowerCase();
		}

		// Catches strings whose user part is empty after splitting, e.g. "@corp".
		if ((this.user == null) || (this.user.length() < 1)) {
			ar.output.put("ACCESS", "false");			
			ar.output.put("SOURCE", String.valueOf(1));
			ar.output.put("RETURN_CODE", String.valueOf(3));
			ar.reason.append("\nInvalid user name: " + this.user);
			return;					
		}
		// A named realm with no loaded cache falls back to the default; e.g. "bob@other" uses the
		// default realm when no "other" cache exists.
		if (realm != null && !AccessRequestRunner.realmUsersLookup.containsKey(realm)){
			realm = AccessRequestRunner.defaultRealmName;
		}
		if ((realm == null) || (realm.length() < 1)) {
			ar.output.put("ACCESS", "false");			
			ar.output.put("SOURCE", String.valueOf(1));
			ar.output.put("RETURN_CODE", String.valueOf(4));
			ar.reason.append("\nEither Invalid realm is associated with the user name or no default realm set yet in DM module");
			return;					
		}

		this.cache = (DMCache)AccessRequestRunner.realmUsersLookup.get(realm);

		this.group = null;
		this.dmUser = null;

		// A known user takes their own group. An unknown user takes the default group when
		// DMCache.defaultAPGName is set; otherwise group stays null.
		if (cache.users.containsKey(this.user) ) {
			this.dmUser = (DMUser)cache.users.get(this.user);
			if (dmUser != null){
				this.group = dmUser.apg;
			}
		} else {
			if (DMCache.defaultAPGName != null ) {
				this.group = (DMAPGroup)cache.groupsTable.get(DMCache.defaultAPGName);
				this.unknownUser = true;
			}
		}//find the object that has user and the apg they
		//belong to.
		
		Collections.sort(this.cache.gRules);
		//now iterate through all the global polcies and apply
		for (int i = 0; i <  this.cache.gRules.size(); i++){
			// Global rules, sorted in place on each request, are tried first. The first one that
			// targets this user or group and applies decides the response, marked
			// GLOBAL_RULE=true.
			DMGlobalPolicyRule oneGRule = (DMGlobalPolicyRule) this.cache.gRules.get(i);
			String UGrpName = null;
			// Only the assignment depends on the group. userTargeted runs for every rule and
			// receives a null group name when the user has no group.
			if (this.group != null)
				UGrpName = this.group.name;
				if(	oneGRule.userTargeted(this.user, UGrpName) ) {
					boolean ruleApplied = applyRule(ar, oneGRule);
					if (ruleApplied){
						ar.output.put("GLOBAL_RULE", "true");
						return;
					}
				}

			
		}


		if (this.group == null){
			//no APG for the user and no global rule applied, so the user is
			//allowed access as if the agent were not operational
			ar.output.put("ACCESS", "true");
			DMStarter.log(8, "\nNo default APG found in DM cache!! DM allows unknown users as if agent is dead!!");			
			return;
		} 

		
		// Sorting is skipped when the group's sortedRules flag is already set.
		if (!this.group.sortedRules){
			this.group.sort();
		}
		// A group with no rules refuses access with RETURN_CODE 7.
		if (this.group.rules.length == 0){
			ar.output.put("ACCESS", "false");
			if (this.group != null)
				ar.output.put("APG", this.group.name);
			ar.output.put("SOURCE", String.valueOf(1));
			ar.output.put("RETURN_CODE", String.valueOf(7));
			ar.reason.append("\nInvalid APG - no policy rules found in this group");	
			return;
		}
		
		// The first group rule that applies decides the response, marked GLOBAL_RULE=false.
		for (int i = 0; i < this.group.rules.length; i++){	
			boolean ruleApplied = applyRule(ar, this.group.rules[i]);
			if (ruleApplied){
				ar.output.put("GLOBAL_RULE", "false");
				return;
			}		
		}//rules per device & user

		//ok none of the rules in this apg apply, if a global policy rule may have applied
		//we wont be here...so shut the door
		ar.output.put("ACCESS", "false");
		if (this.group != null)
			ar.output.put("APG", this.group.name);
		ar.output.put("SOURCE", String.valueOf(1));
		ar.output.put("RETURN_CODE", String.valueOf(11));		
		ar.reason.append("\nDM evaluated all the rules of user APG '" + this.group.name + "' - No rule could allow user to login to network");	
	}


	/**
	 * When every condition of the rule holds, writes either a rejection or a grant and returns
	 * true. Otherwise it returns false and writes nothing.
	 */
	private boolean applyRule(AccessRequest ar,
						   DMPolicyRule aRule){
		
		// All of these must hold. The client HI state is allowed. The location is any, lists this
		// NAS IP and port, or is a wireless location that includes the BSSID taken from nasMac.
		// The system is any, or the user owns the client MAC. The ESSID taken from nasMac passes.
		// The time is any, or still valid one minute from now, so a window ending within that
		// minute no longer matches.
		if ( aRule.hiPolicy.isClientHIStateAllowed(this.actualClientState)  &&
					(aRule.anyLocation || aRule.location.isDevicePortExists(this.nasIp,this.port) || 
					   (aRule.location.isWirelessLocation(this.nasMac) && aRule.location.isBssidIncluded(this.nasMac))) &&
					(aRule.anySystem() || isUserSystemAllowed(this.userMac, this.dmUser)) &&
					isESSIDAllowed(DMLocation.getESSID(this.nasMac), aRule) &&
					(aRule.anyTime || aRule.time.isValidTime(new Date().getTime() + VALID_MIN_TIME, this.cache.hol))
			  ){

			// A reject profile refuses access with RETURN_CODE 12 but still counts as applied, so
			// no later rule is tried.
			if (aRule.profile.isRejectProfile()){
				ar.output.put("ACCESS", "false");
				if (this.group != null)
					ar.output.put("APG", this.group.name);
				ar.output.put("PROFILE", aRule.profile.name);	
				ar.output.put("RULE_NO", String.valueOf(aRule.sqno));
				if (aRule.anyLocation)
					ar.output.put("LOCATION", "Any");
				else
					ar.output.put("LOCATION", aRule.location.location);
				// An absent HI state is reported as -1.
				if (this.actualClientState!=null && !this.actualClientState.isEmpty()) {
					ar.output.put("HI_STATE", this.actualClientState);	
				} else {
					ar.output.put("HI_STATE", "-1");	
				}
				if (aRule.hiPolicy != null){
					ar.output.put("IDM_HI_POLICY", aRule.hiPolicy.hiIDMPolicy);	
				}				
				ar.output.put("SOURCE", String.valueOf(1));
				ar.output.put("RETURN_CODE", String.valueOf(12));		
				ar.reason.append("\nAn explicit policy rule set to reject user");	
				return true;
			} else {

				ar.output.put("ACCESS", "true");
				if (! aRule.anyTime){
					// The remaining time is sent in whole seconds; e.g. 90500 ms gives TIME=90.
					long timeInMilli = aRule.time.getRemainingTime(new Date().getTime(), this.cache.hol); 
					if (timeInMilli > 0)//send a login timeout only while time remains
						ar.output.put("TIME", String.valueOf(timeInMilli/1000));
				}
				if (this.actualClientState!=null && !this.actualClientState.isEmpty()) {
					ar.output.put("HI_STATE", this.actualClientState);	
				} else {
					ar.output.put("HI_STATE", "-1");	
				}
				if (aRule.hiPolicy != null){
					ar.output.put("IDM_HI_POLICY", aRule.hiPolicy.hiIDMPolicy);	
				}			
				
				// A VLAN is sent only when it is set and is not "0".
				if ((aRule.profile.vlanID != null && aRule.profile.vlanID.length() > 0)
					 && (!aRule.profile.vlanID.equalsIgnoreCase("0")) ) {
					// With DMDeviceCaps.sendOnlySupportedAtt set, an attribute the device lacks is
					// withheld, and in either case a *_INCAP flag reports the lack. The same
					// pattern holds for QOS, bandwidth and ACL below.
					if (!DMDeviceCaps.sendOnlySupportedAtt || this.deviceCap.vlan)
					{
						ar.output.put("VLAN_ID", aRule.profile.vlanID);
					}
					if (this.deviceCap.vlan == false) ar.output.put("VLAN_INCAP", "true");
				}

				// A QOS value of 0 is sent, and only a negative value means none. The bandwidth
				// limits below are sent only when above 0.
				if (aRule.profile.qos >= 0 ) {
					if (!DMDeviceCaps.sendOnlySupportedAtt || this.deviceCap.qos)
					{
						ar.output.put("QOS", String.valueOf(aRule.profile.qos));
					}
					if (this.deviceCap.qos == false) ar.output.put("QOS_INCAP", "true");
				}

					

				if (aRule.profile.bwInMax  > 0 ) {
					if (!DMDeviceCaps.sendOnlySupportedAtt || this.deviceCap.bw)
					{
						ar.output.put("BW_MAX_IN", String.valueOf(aRule.profile.bwInMax));
					}
					
					if (this.deviceCap.bw == false) ar.output.put("BW_MAX_INCAP", "true");

				}

				if (aRule.profile.bwOutMax  > 0 ) {
					if (!DMDeviceCaps.sendOnlySupportedAtt || this.deviceCap.egressBw)
					{
						ar.output.put("BW_MAX_OUT", String.valueOf(aRule.profile.bwOutMax));
					}
					if (this.deviceCap.egressBw == false) ar.output.put("EGRESSBW_MAX_INCAP", "true");
				}
				if (aRule.profile.acl != null && aRule.profile.acl.trim().length() > 0){
					// The profile's ACL name is trimmed and resolved in this realm's ACL table,
					// and its ACEs are formatted for the RADIUS interface.
					DMacl acl = (DMacl)this.cache.aclTable.get(aRule.profile.acl.trim());
					if (acl == null || acl.aces.size() <= 0){
						//no usable ACL, so none is sent
						DMStarter.log(7, "Either ACL object not found in cache or acl doesn't have any ACEs");	
					} else {
						if (!DMDeviceCaps.sendOnlySupportedAtt || this.deviceCap.acl)
						{
							ar.output.put("ACL", acl.formatForRadiusIF());
						}
						if (this.deviceCap.acl == false) ar.output.put("ACL_INCAP", "true");
					}
				}
				
				// APG, PROFILE, LOCATION and RULE_NO identify the granting rule in the response.
				if (this.group != null)
					ar.output.put("APG", this.group.name);
				ar.output.put("PROFILE", aRule.profile.name);
				if (aRule.anyLocation)
					ar.output.put("LOCATION", "Any");
				else
					ar.output.put("LOCATION", aRule.location.location);
				ar.output.put("RULE_NO", String.valueOf(aRule.sqno));				
				return true;
			}
		} 

		return false;
	}


	/**
	 * A valid client MAC must belong to the known user, so an unknown user with a valid MAC fails.
	 * An invalid or missing MAC passes.
	 */
	protected boolean isUserSystemAllowed(String userMac, DMUser dmUser){
		if (DMUser.isValidMacAddress(userMac)){
			if (dmUser == null || !dmUser.isSystemOwned(userMac)){
				return false; 
			}
		} //else system id is not set so don't test system condition; just by pass
		return true;
	}
	
	/**
	 * A rule without an ESSID, or with ANY, allows every client. Otherwise the client ESSID must
	 * be present and equal to the rule's, ignoring case.
	 */
	protected boolean isESSIDAllowed(String essid, DMPolicyRule rule){
		if (rule.essid == null)
			return true;			
		if (rule.anyESSID())//ANY means anything is allowed
			return true;
		//no ESSID given
		if (essid==null)
			return false;
		//here means no third case of "ANY" and ESSID is not null
		if (rule.essid.equalsIgnoreCase(essid))
			return true;
		//if here means it didn't match anything	
		return false;
	}
	
	
	/**
	 * Returns {realm, user}, checking '@' before a backslash. "alice@corp" and "corp\alice" both
	 * give {"corp", "alice"}, and "dom\bob@x" gives {"x", "dom\bob"}. A plain "alice" gives {null,
	 * "alice"}, and a null or empty string gives {null, null}.
	 */
	protected static String[] getUserNameAndRealm(String user){
		String[] userInfo = new String[] {null, user};
		
		if (user == null || user.length() < 1){
			userInfo[1] = null;
			return userInfo;
		}

		if (user.indexOf("@") != -1){
			userInfo[0] = user.substring(user.indexOf("@")+1);
			userInfo[1] = user.substring(0, user.indexOf("@"));
		} else if (user.indexOf("\\") != -1) {
			userInfo[1] = user.substring(user.indexOf("\\") + 1);
			userInfo[0] = user.substring(0, user.indexOf("\\"));
		}

		return userInfo;
	}
	
	/**
	 * A default cap yields only DEFAULT_CAP=true; any other cap yields true or false for each of
	 * BW_CAP, QOS_CAP, ACL_CAP and VLAN_CAP.
	 */
	protected void setCapsKVP(DeviceCap deviceCap, AccessRequest ar){
		if (deviceCap.defaultCap) {
			ar.output.put("DEFAULT_CAP", "true");
		} else {
			ar.output.put("BW_CAP", Boolean.toString(deviceCap.bw));
			ar.output.put("QOS_CAP", Boolean.toString(deviceCap.qos));
			ar.output.put("ACL_CAP", Boolean.toString(deviceCap.acl));
			ar.output.put("VLAN_CAP", Boolean.toString(deviceCap.vlan));
		}		
	}
	
	
	/**
	 * Exercises applyRule on its own. It sets the scratch fields by hand instead of going through
	 * the queue, then prints the formatted output through writeIFTester.
	 */
	public static void main(String[] args){
		AccessRequestRunner runner = new AccessRequestRunner();
		writeIFTester wif = new writeIFTester();
		Hashtable arinput = new Hashtable();

		AccessRequest ar = new AccessRequest(arinput, wif, new Date().getTime());
		DMHi hi = new DMHi("PASS");
		DMAccessProfile prof = new DMAccessProfile("test", "1010", 3, 10, 10, 10,10, "ip deny all");

		DMPolicyRule dpr = new DMPolicyRule(0,prof, "ANY", hi, "IDMSolutions");

		runner.nasIp = "10.11.12.7";
		runner.nasMac  = "DE-AD-BE-EF-DE-AD:IDMSolutions";
		runner.user = "testuser";
		runner.userMac  = "DEADD";
		runner.actualClientState = "PASS";
		runner.deviceCap = DeviceCap.IDM_DEFAULT_DEVICE_CAP;
		runner.cache = new DMCache("test", "inmemory");
		runner.group = new DMAPGroup("test", new DMPolicyRule[] {dpr});

		runner.applyRule(ar,dpr);
		wif.writeResponse(ar.getRequestOutput());
		
	}


	

}
