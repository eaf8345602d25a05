/*
 * Holds one realm's parsed configuration: six DMHashtables (users, times, locations, profiles,
 * groups, ACLs) tied to one DMHashTableMgr, plus global rules, aliases and holidays. createDMCache
 * fills a new cache by SAX-parsing an XML file through ConfigXMLHandler, and rejects it if
 * configuration errors were collected. cloneDMCache deep-copies a cache. The shared manager maps
 * each dbid to its table and natural key, which deleteObject and dbid2username rely on. The static
 * registry m_realms2caches and the static flags are shared by every cache.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.util.Holiday;
import com.hp.nis.util.TimeSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * One realm's configuration tables. Every constructor registers the new cache in m_realms2caches
 * under its realm, replacing any earlier cache for that realm; a copy only once it is complete.
 */
public class DMCache {

   private Hashtable m_dbids2tables = new Hashtable();
    
    /**
     * Maps realm name to the most recently registered cache; it is a Hashtable, so a null realm
     * makes put throw NullPointerException.
     */
    public static Hashtable m_realms2caches = new Hashtable();
   /**
    * Shared by all six tables of this cache so that one dbid lookup covers them.
    */
   private DMHashTableMgr m_tablemgr = null;

    protected DMHashtable timesTable;
    protected DMHashtable locationsTable;
    protected DMHashtable profilesTable;
    protected DMHashtable groupsTable;
    protected DMHashtable aclTable;
    protected ArrayList gRules;
    protected DMHashtable users;
    protected String realm;
    protected String fileName;
    protected ArrayList aliases;
    protected boolean valid = true;
    protected boolean defaultcache = false;
    protected Holiday hol = null;

    /**
     * If this is non-empty after parsing, createDMCache rejects the file.
     */
    protected StringBuffer configErrMsgs = new StringBuffer();
    /**
     * Static, so these values are common to every realm's cache.
     */
    protected static boolean allowUnknownUsers;
    protected static boolean doNothing;
    protected static String defaultVlanID;
    protected static String defaultAPGName;

    
    

    /**
     * Each table gets setCacheMgr with the same manager before use; registration under the realm
     * happens last.
     */
    public DMCache(String realm, String fileName) 
    {
    m_tablemgr = new DMHashTableMgr();
	users = new DMHashtable();
    users.setCacheMgr(m_tablemgr);
	this.realm = realm;
	this.fileName = fileName;
	timesTable = new DMHashtable();
    timesTable.setCacheMgr(m_tablemgr);
	locationsTable = new DMHashtable();
    locationsTable.setCacheMgr(m_tablemgr);
	profilesTable = new DMHashtable();
    profilesTable.setCacheMgr(m_tablemgr);
	groupsTable = new DMHashtable();
    groupsTable.setCacheMgr(m_tablemgr);
	aclTable = new DMHashtable();
    aclTable.setCacheMgr(m_tablemgr);
	gRules = new ArrayList();
	aliases = new ArrayList();
	hol = new Holiday();
    	m_realms2caches.put(realm, this);
    }

   /**
    * Returns null when no cache is registered for the realm.
    */
   public static DMCache getCache4Realm(String realm)
   {
       return (DMCache)m_realms2caches.get(realm);
   }
    /**
     * In-memory copy: each table is deep-cloned against a new manager so that dbid lookups resolve
     * to the copies. If a clone throws, the remaining fields stay null, and the copy is not
     * registered for the realm, which keeps its cache.
     */
    public DMCache(DMCache seed) 
    {
    	
    	
    	realm = seed.getRealm();
    	defaultcache = seed.getIsDefaultRealm();
    	// The copy gets the file name "inmemory" rather than the seed's path.
    	fileName = "inmemory";
    	m_tablemgr = new DMHashTableMgr();
    	
    	try
    	{
    		users = (DMHashtable)DMHashtable.deepClone(seed.getUsers(), m_tablemgr);        	
        	timesTable = (DMHashtable)DMHashtable.deepClone(seed.getTimesTable(), m_tablemgr);
        	locationsTable = (DMHashtable)DMHashtable.deepClone(seed.getlocationsTable(), m_tablemgr);
        	profilesTable = (DMHashtable)DMHashtable.deepClone(seed.getprofilesTable(), m_tablemgr);
        	groupsTable = (DMHashtable)DMHashtable.deepClone(seed.getgroupsTable(), m_tablemgr);
        	aclTable =(DMHashtable) DMHashtable.deepClone(seed.getaclTable(), m_tablemgr);
        	gRules = (ArrayList)DMHashtable.deepClone(seed.getGlobalRules(), m_tablemgr);
        	aliases = (ArrayList)DMHashtable.deepClone(seed.getaliases(), m_tablemgr);
        	hol = (Holiday)DMHashtable.deepClone(seed.gethol(), m_tablemgr);
        	m_realms2caches.put(realm, this);
    	}catch( Exception e)
    	{
    		// The exception is only printed, so the caller still gets the partly filled copy.
    		e.printStackTrace();
    	}
    }
    
    

   /**
    * Finds the owning table and natural key through the manager; an unknown dbid returns false
    * without changes. Otherwise the stored object's cleanup runs before it is removed from its
    * table.
    */
   public boolean deleteObject(String dbid)
   {
       String key = m_tablemgr.getNaturalKeyForDbid(dbid);
       DMHashtable table = m_tablemgr.getTableForDbid(dbid);
       if (table == null || key == null)
           return false;

       DMBase oval = (DMBase) table.get(key);
       oval.cleanup();
       if (table != null)
           table.remove(key);
       return true;
   }

   /**
    * Returns the natural key for any dbid the manager knows, whichever table holds it; for an
    * entry of the users table that is the key the user is stored under.
    */
   public String dbid2username(String dbid){
      return m_tablemgr.getNaturalKeyForDbid(dbid);
   }
    
    
    /**
     * A table is owned if it equals one of the six tables, or if one of them was cloned from it,
     * so a table of the seed cache also counts for its copy. Global rules and aliases are not
     * checked.
     */
    public boolean ownsTable(DMHashtable table){
    	if (table.equals(users))
    		return true;
    	if (table.equals(timesTable))
    		return true;
    	if (table.equals(locationsTable))
    		return true;
    	if (table.equals(profilesTable))
    		return true;
    	if (table.equals(groupsTable))
    		return true;
 	if (table.equals(aclTable))
    		return true;
 	if ( users.clonedFrom(table))
    		return true;
    	if (timesTable.clonedFrom(table))
    		return true;
    	if (locationsTable.clonedFrom(table))
    		return true;
    	if (profilesTable.clonedFrom(table))
    		return true;
    	if (groupsTable.clonedFrom(table))
    		return true;
 	if (aclTable.clonedFrom(table))
    		return true;
 	
    	return false;
    }
    
    /**
     * Replaces each field that the argument equals or was cloned from. The clonedFrom checks run
     * after the equals checks, against fields that may just have been replaced. Returns false on
     * every path.
     */
    public boolean updateTable(DMHashtable table){
    	if (table.equals(users))
    		users = table;
    	if (table.equals(timesTable))
    		timesTable = table;
    	if (table.equals(locationsTable))
    		locationsTable = table;
    	if (table.equals(profilesTable))
    		profilesTable = table;
    	if (table.equals(groupsTable))
    		groupsTable = table;
 	if (table.equals(aclTable))
 		aclTable = table;
 	
    	if ( users.clonedFrom(table))
    		users = table;
    	if (timesTable.clonedFrom(table))
    		timesTable = table;
    	if (locationsTable.clonedFrom(table))
    		locationsTable = table;
    	if (profilesTable.clonedFrom(table))
    		profilesTable = table;
    	if (groupsTable.clonedFrom(table))
    		groupsTable = table;
 	if (aclTable.clonedFrom(table))
 		aclTable = table;
 	
 	return false;
    }
    
    public boolean getIsDefaultRealm(){
    	return defaultcache;
    }
    
    public void setIsDefaultRealm(boolean val){
    	defaultcache = val;
    }
    public ArrayList getaliases(){
    	return aliases;
    }

    public Holiday gethol(){
    	return hol;
    }    	
        
    public String getRealm(){
        return realm;
    }
    public DMHashtable getUsers(){
        return users;
    }
    public DMHashtable getTimesTable(){
        return timesTable;
    }
    public DMHashtable getlocationsTable(){
        return locationsTable;
    }
    public DMHashtable getprofilesTable(){
        return profilesTable;
    }
    public DMHashtable getgroupsTable(){
        return groupsTable;
    }
    public DMHashtable getaclTable(){
        return aclTable;
    }
    public ArrayList getGlobalRules(){
        return gRules;
    }

    /**
     * Locks the source so that code synchronizing on it cannot change it during the copy. A
     * complete copy replaces the source in the realm registry.
     */
    public static DMCache cloneDMCache(DMCache cache2clone){
    	DMCache newcache = null;
    	
    	synchronized(cache2clone){
    		newcache = new DMCache(cache2clone);
    	}
    	
    	return newcache;
    }
    
    /**
     * The cache starts with an empty realm name and is registered under "" at construction, before
     * parsing begins.
     */
    public static DMCache createDMCache(String xmlFilePath) throws DMCacheException{
    	
    	DMCache aCache = new DMCache("", xmlFilePath);

	// Every parsed cache starts with a REJECT profile of zero QoS and bandwidth, added before the
	// file is parsed.
	aCache.profilesTable.put(DMAccessProfile.REJECT, new DMAccessProfile(DMAccessProfile.REJECT, "", 0,0,0,0,0,""));

        SAXParserFactory factory = SAXParserFactory.newInstance();
        
        try{
        	
        	// Do not resolve external entities or DTDs from the config file
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	
        	SAXParser saxParser = factory.newSAXParser();
        	
        	long start = System.currentTimeMillis();
        
        	DMStarter.log(1, "Starting processing of DM config file:" + xmlFilePath + " at "+Calendar.getInstance().getTime().toString());
        	
        	saxParser.parse( new File(xmlFilePath), new ConfigXMLHandler(aCache) );
        	
        	DMStarter.log(1,"Finished processing of DM config file:" + xmlFilePath + " at "+Calendar.getInstance().getTime().toString());
        	
        	DMStarter.log(1,"Total time (in ms) to process: "+ Long.toString(System.currentTimeMillis() - start));
        
        	// Collected errors throw here, but the catch below wraps the exception again, so
        	// callers see the "Can't create DM Cache" message with the configuration errors in its
        	// cause.
        	if (aCache.configErrMsgs.length() > 0)
        	{
                    DMStarter.log(9,"Configuration XML file "+xmlFilePath+" content is not good:"+aCache.configErrMsgs.toString());

            throw new DMCacheException("Configuration XML file content is not good:" + aCache.configErrMsgs.toString());
        	}
        	    
        	return aCache;
        }
        catch(Throwable t)
        {
            // Every failure, including parser errors and Errors, is logged at level 9 and rethrown
            // as DMCacheException with the original as cause.
            t.printStackTrace();
            
            DMStarter.log(9,"Can't create DM Cache for the file "+xmlFilePath+": " + t);
            
            throw new DMCacheException("Can't create DM Cache for the file "+xmlFilePath+": ", t);
        }
    
    

    }
    
    /**
     * Empties and drops the six tables. clear acts on the table objects themselves, so anything
     * else holding them sees them empty. Global rules, aliases, holidays and the registry entry
     * stay.
     */
    protected void delete(){
    
    	if (groupsTable != null){
                groupsTable.clear();
			}
    	groupsTable = null;
    	
    	if (locationsTable != null){
    			locationsTable.clear();
    	}
    	locationsTable = null;

    	
    	if (profilesTable != null){
    			profilesTable.clear();
    	}
    	profilesTable = null;

    	if (timesTable != null){
    			timesTable.clear();
    	}
    	timesTable = null;

    	if (users != null){
    			users.clear();
    	}
    	users = null;

    	if (aclTable != null){
    			aclTable.clear();
    	}
    	aclTable = null;
    	
    	
    }
    
    /**
     * Ignores null, empty and already present aliases; the presence check is case-sensitive.
     */
    protected void addAlias(String alias){
    	if (alias!=null && alias.length() > 0 && !aliases.contains(alias))
    		aliases.add(alias);
    }

    /**
     * Each table's values are cast to their expected types. A failure, such as a null table after
     * delete, is caught and its message is returned in place of the text.
     */
    public String print() {

       try{
    	StringBuffer buf = new StringBuffer();
    	buf.append("\n***************************************************************");
    	buf.append("\nSend only supported attributes = "+ DMDeviceCaps.sendOnlySupportedAtt);
    	buf.append("\n\nRealm name = " + realm + "\tDefault realm = " + defaultcache + "\tAllow unknown users = " + allowUnknownUsers + "\tDefault VLAN = " + defaultVlanID + "\tDo nothing = " + doNothing);

    	buf.append("\n Aliases = " + aliases);
    	
    	buf.append("\nNumber of locations = " + locationsTable.size());
    	    	
    	Object[] keys = (locationsTable.keySet()).toArray();
    	
    	  for (int i=0; i < keys.length; i++) {
               
		    buf.append("\n\t" + ((DMLocation) locationsTable.get(keys[i])).print());
    	  }
    	
    	  buf.append("\n\nNumber of global rules = " + gRules.size());

    	  for (int i=0; i < gRules.size(); i++) {
				buf.append("\n\t" + ((DMGlobalPolicyRule)gRules.get(i)).print());
    	  }
    	
    	  buf.append("\n\nNumber of ACL objects = " + aclTable.size());
    	  
    	  keys = (aclTable.keySet()).toArray();
    	  
    	  for (int i=0; i < keys.length; i++) {
				buf.append("\n\t" + ((DMacl)aclTable.get(keys[i])).print());
    	  }
    	    	
    	  buf.append("\n\nNumber of time objects = " + timesTable.size());
    	  
    	  keys = (timesTable.keySet()).toArray();
    	  
    	  for (int i=0; i < keys.length; i++) {
				buf.append("\n\t" + ((TimeSpan)timesTable.get(keys[i])).print());
    	 }
    	  	    	  
    	  buf.append("\n\nNumber of profiles = " + profilesTable.size());
    	  
    	  keys = (profilesTable.keySet()).toArray();
    	  
    	  for (int i=0; i < keys.length; i++) {
				buf.append("\n\t" + ((DMAccessProfile)profilesTable.get(keys[i])).print());
    	  }
    	    	  
    	  buf.append("\n\nNumber of groups = " + groupsTable.size());
    	  
    	  keys = (groupsTable.keySet()).toArray();
    	  for (int i=0; i < keys.length; i++) {
				buf.append("\n\t" + ((DMAPGroup)groupsTable.get(keys[i])).print());

    	  }
    	
    	  buf.append("\n\nNumber of users = " + users.size());
    	  
    	  Object[] userNames = (users.keySet()).toArray();
    	  
    	  DMUser dmUser = null;
    	  for (int i=0; i < userNames.length; i++) {
				dmUser	= ((DMUser)users.get(userNames[i]));
				if(dmUser == null)
                {
					continue;
				}

				buf.append("\n" + dmUser.print());
				buf.append("\t Dbid: "+dmUser.getDbid());
    	  }
    	  
    	  if (hol != null && hol.holidays != null){
    		  buf.append("\n#Holidays = " + hol.holidays.size());
    		  
    		  ArrayList al = hol.holidays;
    		  for (int i=0;i < al.size();i++){
    			  // The local hol hides the field; each list entry is a Holiday printed as
    			  // day-month-year.
    			  Holiday hol = (Holiday)al.get(i);
	    		  buf.append("\n\t\t\t" + hol.day + "-" + hol.month + "-" + hol.year);
    		  }    		  
    	  }
    	  else
    	  {
    		  buf.append("\n No holidays were set\n");
    	  }
    	  // DMHashtable.print is static, so this part is not limited to this cache.
    	  buf.append("Current HashCache: "+DMHashtable.print());
    	  
    	  buf.append("\n**********************************************************");
    	  return  buf.toString();
    	
   }catch(Exception e)
   {
   	DMStarter.log(1, "error printing DMCache: " + e.getMessage());
   	return e.getMessage();
   }
    	
    }


    
}
