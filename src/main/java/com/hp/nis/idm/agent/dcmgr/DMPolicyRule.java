/*
 * Describes one access-policy rule: a sequence number that orders rules, an optional location, an
 * optional time span, an access profile, a system restriction, a DMHi policy and an optional
 * ESSID. Each constructor decides which of location, time and ESSID are wildcards by setting
 * anyLocation, anyTime and anyESSID, and leaves the wildcard fields unassigned. compareTo sorts
 * rules by ascending sqno, and print relies on anyTime so that it never touches an unset time.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.util.TimeSpan;

public class DMPolicyRule extends DMBase implements Comparable {
    protected int sqno;
    protected DMLocation location;
    protected TimeSpan time;
    protected boolean anyTime;
    protected DMAccessProfile profile;
    protected boolean anyLocation;
    protected String system;
    protected String essid;
    /**
     * The first constructor takes no ESSID, so it leaves this false and essid null.
     */
    protected boolean anyESSID=false;
    DMHi hiPolicy;
    
    protected static final String ANY_SYSTEM = new String("ANY");
    protected static final String ANY_ESSID = new String("ANY");
    
    /**
     * anySystem compares against this with equalsIgnoreCase, so "own" also matches.
     */
    protected static final String OWN_SYSTEM = new String("OWN");
    
    public DMPolicyRule(int sqno,DMLocation location, TimeSpan time, DMAccessProfile profile, 
    String system,DMHi hiPolicy) {
        super();
        this.sqno = sqno;
        this.location = location;
        this.time = time;
        this.anyTime = false;
        this.profile = profile;
        this.anyLocation = false;
        this.system = system;
        this.hiPolicy=hiPolicy;
    }
    
    public DMPolicyRule(int sqno,DMLocation location, TimeSpan time, DMAccessProfile profile, 
    String system,DMHi hiPolicy,String ESSID) {
        super();
        this.sqno = sqno;
        this.location = location;
        this.time = time;
        this.anyTime = false;
        this.profile = profile;
        this.anyLocation = false;
        this.system = system;
        this.hiPolicy=hiPolicy;
        // Only null means any ESSID here; an empty string is stored as a concrete ESSID, while the
        // constructors below also treat empty as any.
        if(ESSID!=null)
        	this.essid=ESSID;
        else anyESSID=true;
    }
    
    /**
     * Any location: location stays null. A blank or whitespace-only ESSID also means any.
     */
    public DMPolicyRule(int sqno,TimeSpan time, DMAccessProfile profile, 
    String system,DMHi hiPolicy,String ESSID) {
        super();
        this.sqno = sqno;
        this.time = time;
        this.anyTime = false;
        this.profile = profile;
        this.anyLocation = true;
        this.system = system;
        this.hiPolicy=hiPolicy;
        this.essid=ESSID;
        // trim makes "  " count as any, which the two constructors below do not do.
        if(essid==null || essid.trim().length()==0) anyESSID=true;
        
    }
    
    /**
     * With any time, time stays null, and print reads anyTime first so it never calls
     * time.print().
     */
    public DMPolicyRule(int sqno,DMLocation location, DMAccessProfile profile, 
    String system,DMHi hiPolicy,String ESSID) {
        super();
        this.sqno = sqno;
        this.location = location;
        this.anyTime = true;
        this.profile = profile;
        this.anyLocation = false;
        this.system = system;
        this.hiPolicy=hiPolicy;
        this.essid=ESSID;
        if(essid==null || essid.length()==0) anyESSID=true;
        
    }
    
    public DMPolicyRule(int sqno,DMAccessProfile profile, 
    String system,DMHi hiPolicy,String ESSID) {
        super();
        this.sqno = sqno;
        this.anyTime = true;
        this.profile = profile;
        this.anyLocation = true;
        this.system = system;
        this.hiPolicy=hiPolicy;
        this.essid=ESSID;
        if(essid==null || essid.length()==0) anyESSID=true;
    }
    
    /**
     * Any object that is not a DMPolicyRule makes this rule sort first. Example: sqno 3 against 5
     * gives -1, 5 against 5 gives 0, and 7 against 5 gives 1.
     */
    public int compareTo(Object o) {
        if(!(o instanceof DMPolicyRule)) {
            return -1;
        }
        DMPolicyRule rule = (DMPolicyRule) o;
        if(this.sqno < rule.sqno) {
            return -1;
        } else {
            return this.sqno == rule.sqno ? 0 : 1;
        }
    }
    
    public boolean anySystem() {
       // Only "OWN", in any case, restricts the system; null or any other value, including "ANY",
       // counts as any system.
       if((system!=null)&& (system.equalsIgnoreCase(this.OWN_SYSTEM))) return false;
       else return true;
        
    }
    
    public boolean anyESSID() {
        
        return anyESSID;
    }
    
    public boolean isWirelessRequest(String nasmac) {
        if(nasmac==null)return false;
        // A string of 18 or more characters holds a MAC plus a separator and possibly an ESSID,
        // the layout DMLocation parses.
        if(nasmac.length()<18) return false;
        return true;
    }
    
    
    public String print() {
        StringBuffer buffer=new StringBuffer();
        buffer.append("Sequence No = " + sqno);
        // Location details are printed whenever location is non-null, whatever anyLocation says.
        buffer.append((anyLocation?"\n\t Any location = " + anyLocation:"" ) + (location==null?"":
        "\n\t" + location.print()));
        buffer.append(anyTime?"\n\t\t Any time = " + anyTime:
        "\n\t\t Time = " + time.print());
        buffer.append("\n\t System = " + system + "\t");
        // profile must be non-null here.
        buffer.append("\n\t HI = " + hiPolicy + "\t"+profile.print());
         
        return buffer.toString();
    }
}
