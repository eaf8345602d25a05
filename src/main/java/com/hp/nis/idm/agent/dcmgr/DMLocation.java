/*
 * Holds one named location's wired devices with their port ranges, plus its wireless BSSIDs,
 * ESSIDs and access-point MACs, and answers whether a NAS MAC string from a request falls inside
 * it. BSSIDs and AP MACs are stored with ':' and '-' stripped and lowercased, both in this
 * instance's lists and in the class-wide g_bssids table that every location shares. Lookups pass
 * the request string through getBSSID and lowercase it before matching. A NAS MAC string is read
 * as a 17-character MAC, optionally followed from offset 18 by an ESSID. getBSSID therefore uses
 * only the first 18 characters, and getESSID takes what follows them.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public  class DMLocation extends DMBase {
    
    protected String location;
    /**
     * Keyed by device name, each value a DMDevicePorts; includeDevice fills it and
     * isDevicePortExists reads it.
     */
    protected Hashtable devices;
    protected ArrayList bssids;
    protected ArrayList essids;
    protected ArrayList apmacs;
    /**
     * Static and shared by every DMLocation, so getARBSSID can tell whether a BSSID or AP MAC is
     * known to any location; key and value are the same normalized string, and nothing in this
     * class removes entries.
     */
    static protected Hashtable g_bssids=new Hashtable();
    
    public DMLocation(String location) {
        super();
        this.location = location;
        devices = new Hashtable();
        bssids=new ArrayList();
        essids=new ArrayList();
        apmacs=new ArrayList();
    }
    
    public void cleanup() {
        super.cleanup();
    }
    
    
    public void includeDevice(String device, DMDevicePorts devicePorts) {
        // A repeated device name widens the already stored DMDevicePorts through includeRange
        // instead of replacing it, so ports from earlier calls stay included and the passed object
        // is not kept.
        if (devices.containsKey(device)) {
            DMDevicePorts dPorts = (DMDevicePorts) devices.get(device);
            if (dPorts != null) {
                dPorts.includeRange(devicePorts);
            }
        } else {
            devices.put(device, devicePorts);
        }
    }
   
    /**
     * Stored without ':' and '-' and lowercased, the form that lookups compare against.
     */
    public void includeBssId(String bssid){
    	// Example: "DE-AD-BE-EF-DE-AD" becomes "deadbeefdead".
    	bssid = bssid.replaceAll(":", "").replaceAll("-", "");
    	bssids.add(bssid.toLowerCase());
    	g_bssids.put(bssid.toLowerCase(), bssid.toLowerCase());
    }
    
    public void includeEssId(String essid){
    	// ESSIDs are kept exactly as given, with no case change, so isEssidIncluded matches them
    	// case-sensitively.
    	essids.add(essid);
    }
    
    
    /**
     * AP MACs are normalized like BSSIDs and also enter g_bssids, so getARBSSID recognises them;
     * isWirelessLocation checks this list, but isBssidIncluded does not.
     */
    public void includeApMac(String mac){
    	mac = mac.replaceAll(":", "").replaceAll("-", "");
    	apmacs.add(mac.toLowerCase());
    	g_bssids.put(mac.toLowerCase(), mac.toLowerCase());
    	
    }
    
    /**
     * Returns nasMac unchanged when its normalized BSSID, in any case, is known to any location.
     * Otherwise, for input longer than 18 characters, returns only the normalized BSSID part, else
     * null. nasMac must be non-empty, because getBSSID returns null for empty input.
     */
    public static String getARBSSID(String nasMac){
        String tmac=getBSSID(nasMac);
        if(g_bssids.get(tmac.toLowerCase())!=null)return nasMac;
        // Example: an unknown "DE-AD-BE-EF-DE-AD:Net" is longer than 18 characters, so
        // "DEADBEEFDEAD" is returned, in its original case.
        if(nasMac.length()>18){
              return getBSSID(nasMac);
        }
        
    	return null;
    }
    
    /**
     * Strips ':' and '-' from the whole string when it is shorter than 18 characters, otherwise
     * from only its first 18, which hold the MAC and the separator before the ESSID. Case is left
     * as given, so callers lowercase before comparing. Example:
     * "DE-AD-BE-EF-DE-AD:IDMSolutions0001" gives "DEADBEEFDEAD".
     */
    public static String getBSSID(String nasMac){
         if(nasMac==null|| nasMac.length()<1)return null;
       
        String tbssid=nasMac;
        if(nasMac.length()<18){
        	tbssid=tbssid.replaceAll(":","");
        	tbssid=tbssid.replaceAll("-","");
        	
        }else{
            tbssid=nasMac.substring(0,18);
        	tbssid=tbssid.replaceAll(":","");
        	tbssid=tbssid.replaceAll("-","");
        	
            //ignore ESSID
        }
    	return tbssid;
    }
    
    /**
     * A null nasMac means any BSSID matches.
     */
    public boolean isBssidIncluded(String nasMac){
         if(nasMac==null)return true;//ANY
         String tbssid=getBSSID(nasMac);
         if(tbssid==null|| tbssid.length()<1)return false;
         // Only this location's bssids are searched, by exact equality after lowercasing. For
         // example, "DE-AD-BE-EF-DE-AE" misses a stored "deadbeefdead".
         return bssids.indexOf(tbssid.toLowerCase())>-1;
    }
    
    /**
     * The ESSID must start at offset 18. A bare 17-character MAC, a string with no ':' or a string
     * whose first ':' comes before offset 17 yields false, so a MAC written with ':' separators
     * never passes.
     */
    public boolean isEssidIncluded(String nasMac){
        if(nasMac==null)return true;//ANY
        if(nasMac.length()==17)return false;
        if(nasMac.indexOf(":")<17)return false;
        String essid=nasMac.substring(18,nasMac.length());
        if(essid.length()<1)return false;//incorrect cannot be 0 length
        // Case-sensitive exact match. Example: "DE-AD-BE-EF-DE-AD:OtherESSD:1" yields
        // "OtherESSD:1", which main never stores.
        return essids.indexOf(essid)>-1;
    }
    
    public boolean isWirelessLocation(String nasMac){
    	// Unlike isBssidIncluded, null means no match here, and a hit in either bssids or apmacs
    	// counts.
    	if(nasMac==null) return false;
        String bssid=getBSSID(nasMac);
        if(bssid==null || bssid.length()<1)return false;
        
        if(bssids.indexOf(bssid.toLowerCase())>-1) return true;
    	if(apmacs.indexOf(bssid.toLowerCase())>-1) return true;
        return false;
  
    }
    
    /**
     * Returns the text after offset 18 only for strings longer than 18 characters, so a bare MAC
     * of 17 or 18 characters gives null; unlike isEssidIncluded, it does not check where ':' sits.
     */
    public static String getESSID(String nasMac){
    	if(nasMac==null) return null;
    	 if(nasMac.length()==17)return null;//ANY
        if(nasMac.length()>18){
                return nasMac.substring(18,nasMac.length());
        }else return null;
        
    }
    
    protected boolean isDevicePortExists(String device, int port) {
        DMDevicePorts devicePorts = (DMDevicePorts) devices.get(device);
        // False both when the device is unknown and when its DMDevicePorts excludes the port.
        if(devicePorts != null && devicePorts.isPortIncluded(port)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * AP MACs are not part of this dump.
     */
    public String print() {
        String str = "Location Name = " + location + " \t #Devices = " + devices.size();
        for(Enumeration enm=devices.keys(); enm.hasMoreElements();) {
            String device = (String) enm.nextElement();
            DMDevicePorts devicePorts = (DMDevicePorts) devices.get(device);
            str += "\n\t\tDevice Name = " + device + "\t" + devicePorts.print();
        }

        if(bssids.size()>0)str += "\n#BSSIDs:" + bssids.size() +"\n";
        for(int i=0;  i< bssids.size(); i++){
        	str +="\n\t\tBSSID=" + bssids.get(i) +"\n";
        }

        if(essids.size()>0) str += "\n#ESSIDs:" + essids.size() +"\n";
        for(int i=0;  i< essids.size(); i++){
        	str +="\n\t\tESSID=" + essids.get(i) +"\n";
        }

        return str;
    }
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The AP MAC is added before any BSSID, so the first isWirelessLocation call already
        // returns true, through apmacs alone.
        DMLocation location=new DMLocation("here");
        String nasMac  ="DE-AD-BE-EF-DE-AD:IDMSolutions0001";
        String bssid = "DE-AD-BE-EF-DE-AD";
        String otherBssid="DE-AD-BE-EF-DE-AE";
        
        String apMAC ="DEADBEEFDEAD";
        
         String otherNasMac="DE-AD-BE-EF-DE-AD:OtherESSD:1";
          
         location.includeApMac(apMAC);
         System.out.println("isWirelessLocation:" +bssid +" " +location.isWirelessLocation(bssid) );
         
        location.includeBssId(bssid);
        location.includeEssId("IDMSolutions0001");
        System.out.println(location.getBSSID(nasMac));
         System.out.println(location.getESSID(nasMac));
         System.out.println("isBssidIncluded=" + otherBssid + "=" + location.isBssidIncluded(otherBssid));  
         
         System.out.println("isBssidIncluded="+bssid + "=" + location.isBssidIncluded(bssid));  
         System.out.println(location.isEssidIncluded(nasMac));  
         System.out.println(location.isEssidIncluded(bssid));  
        
         System.out.println("isBssidIncluded="+otherNasMac  + "=" + location.isEssidIncluded(otherNasMac));
         
         // The first 18 characters of otherNasMac normalize to the stored BSSID, so this prints
         // true even though its ESSID is not stored.
         System.out.println("isWirelessLocation="+otherNasMac  + "=" + location.isWirelessLocation(otherNasMac));
         System.out.println("isWirelessLocation="+bssid  + "=" + location.isWirelessLocation(bssid));
         
         System.out.println(location.isBssidIncluded("FE-FE-FE-FE-FE-01"));
        
        System.out.println(location.print());
        

    }
  
}
