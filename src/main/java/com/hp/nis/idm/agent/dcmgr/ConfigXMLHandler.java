/*
 * Loads one realm's access-control configuration from XML into a DMCache as SAX events arrive.
 * startElement clears the text buffer and resets per-record fields when certain records open.
 * characters gathers element text, and endElement trims it and dispatches on the element name:
 * leaf elements fill handler fields, and closing record elements call the cache helpers, which
 * build time spans, locations, ACLs, profiles, groups, users and rules. Rules, groups and users
 * look up earlier entries by name or dbid when they close, so those entries must already have
 * closed. Most problems are appended to cache.configErrMsgs instead of stopping the parse.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.idm.common.deployer.idmConfigFile;
import com.hp.nis.util.TimeSpan;
import com.hp.nis.util.TimeSpanException;

import java.util.ArrayList;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

/** This file implements the SAX2 default handler class in order to parse
 * the config file and load the data into the cache
 */
public class ConfigXMLHandler extends DefaultHandler {

    /**
     * Smallest aceCmd length that cacheAce accepts; with 1, only an empty command is rejected.
     */
    protected static final int MIN_ACE_LENGTH = 1;

    /**
     * Element names below are compared with the qName in startElement and endElement,
     * case-sensitively except for Dbid and apMacAddress, which use equalsIgnoreCase.
     */
    protected static final String IDM_INFO_MODEL = new String(
            "idm_information_model");

    protected static final String SEND_ONLY_SUPPORTED_ATT = new String(
            "sendOnlySupportedAttributes");
    
    protected static final String REALM = new String("realm");

    protected static final String REALM_NAME = new String("realmName");

    protected static final String REALM_DESC = new String("realmDesc");

    protected static final String REALM_ALIAS = new String("realmAlias");

    protected static final String DEFAULT_REALM = new String("defaultRealm");

    protected static final String DEFAULT_VLAN = new String("defaultVLAN");

    protected static final String ALLOW_UNKNOWN_USERS = new String(
            "allowUnknownUsers");

    protected static final String DO_NOTHING = new String("doNothing");

    protected static final String DBID = new String("Dbid");

    protected static final String TRANSACTION = new String("transaction");

    protected static final String TIME = new String("time");

    protected static final String ANY_TIME = new String("anyTime");

    protected static final String TIME_DBID = new String("timeDbid");

    protected static final String START_DATE = new String("fromDate");

    protected static final String END_DATE = new String("toDate");

    protected static final String NO_END_DATE = new String("noEndDate");

    protected static final String ALL_DAY = new String("allDay");

    protected static final String WEEK_DAY_PATTERN =
            new String("weekDayPattern");

    protected static final String HOLIDAY = new String("holiday");

    protected static final String HOLIDAYS = new String("holidays");

    protected static final String LOCATION = new String("location");

    protected static final String LOCATION_NAME = new String("locationName");

    protected static final String DEVICE = new String("device");

    protected static final String DEVICE_DETAIL = new String("deviceDetail");

    protected static final String DEVICE_NAME = new String("deviceName");

    protected static final String PORTS_LIST = new String("portsList");

    protected static final String PORT_RANGE = new String("portRange");

    protected static final String ALL_PORTS = new String("allPorts");

    protected static final String PORTS_FROM = new String("portsFrom");

    protected static final String PORTS_TO = new String("portsTo");

    protected static final String BSSID = new String("bssid");

    protected static final String ESSID = new String("essid");

    protected static final String APMACADDR = new String("apMacAddress");

    protected static final String ANYESSID = new String("anyessid");

    protected static final String ACCESS_PROFILE = new String("accessProfile");

    protected static final String PROFILE_NAME = new String("accessProfileName");

    protected static final String VLAN_ID = new String("vlanInfo");

    protected static final String PROFILE_ACL = new String("profileAcl");

    protected static final String QOS = new String("qosInfo");

    protected static final String BW_IN_MAX = new String("bwInfo");

    protected static final String POLICY_GROUP = new String(
            "AccessPolicyGroup");

    protected static final String POLICY_GROUP_NAME =
            new String("AccessPolicyGroupName");

    protected static final String POLICY_GROUP_DEFAULT =
            new String("defaultAPG");

    protected static final String POLICY_RULE = new String("policyrule");

    protected static final String RULE_PROFILE_NAME =
            new String("ruleProfile");

    protected static final String RULE_SQNO = new String("sequenceNum");

    protected static final String RULE_TIME = new String("ruleTime");

    protected static final String RULE_LOCATION = new String("ruleLocation");

    protected static final String ANY_LOCATION = new String("anyLocation");

    protected static final String RULE_SYSTEM = new String("system");

    protected static final String RULE_HI = new String("clientState");

    protected static final String USER = new String("user");

    protected static final String USER_NAME = new String("userName");

    protected static final String USER_GROUP = new String("userAPG");

    protected static final String USER_SYSTEMS = new String("userSystems");

    protected static final String ACL = new String("acl");

    protected static final String ACL_DBID = new String("aclDbid");

    protected static final String ACL_NAME = new String("aclName");

    protected static final String ACE = new String("ace");

    protected static final String ACE_CMD = new String("aceCmd");

    protected static final String ACE_PRIORITY = new String("acePriority");

    protected static final String GLOBAL_RULES = new String("globalRules");

    protected static final String G_POLICY_RULE = new String("gPolicyRule");

    protected static final String G_RULE_SQNO = new String("gSequenceNum");

    protected static final String G_RULE_ALL_USERS = new String("gAllUsers");

    protected static final String G_RULE_USER = new String("gUser");

    protected static final String G_RULE_GROUP = new String("gAPG");

    protected static final String G_RULE_ANY_LOCATION =
            new String("gAnyLocation");

    protected static final String G_RULE_LOCATION =
            new String("gRuleLocation");

    protected static final String G_RULE_TIME = new String("gRuleTime");

    protected static final String G_RULE_ANY_TIME =
            new String("gRuleAnyTime");

    protected static final String G_SYSTEM = new String("gSystem");

    protected static final String G_RULE_HI = new String("gClientState");

    protected static final String G_RULE_ESSID = new String("gESSID");

    protected static final String G_RULE_PROFILE_NAME =
            new String("gRuleProfile");

    /**
     * Passed to cache.hol.addHoliday together with each holiday element's text.
     */
    protected static final String HOL_DELIM = "-";

    /**
     * Text of the current element, emptied by every startElement and trimmed at endElement, so a
     * record's closing tag sees only text after its last child.
     */
    private String dataChars = "";
    /**
     * Holds the most recent Dbid text; cacheLocation, the ACL, profile, group and user builders
     * stamp it on their objects, so a record's Dbid must close before the record does.
     */
    private String dbid;

    /**
     * The time-span fields are not reset by startElement, so a time element that omits one reuses
     * the value from the previous time element; only holidays is cleared after each time element.
     */
    private long    startDate;
    private long    endDate;
    private boolean allDay;
    private boolean noEndDate;
    private String  timeDbid;
    private String  pattern = "";
    private boolean holidays = false;
    private String  holiday;

    private String locationName = "";
    private String deviceName = "";

    private boolean allPorts;
    private int portsFrom;
    private int portsTo;

    private String essid = "";
    private boolean anyessid = false;

    /**
     * Set when locationName closes; bssid, apMacAddress and device elements add to it, so
     * locationName must come first within a location.
     */
    private DMLocation dmLocation;
    /**
     * Created when allPorts closes; the portRange and device elements that follow use it.
     */
    private DMDevicePorts dmDevicePorts;

    private String profileName = "";
    private String profileVlanID = "";
    private int profileQOS;
    private int profileBwInMax;
    private int profileEgress;
    private String profileAcl;

    private String groupName = "";
    private boolean defaultAPG;
    private String groupProfileName = "";
    private String groupTimeDbid = "";
    private String groupLocName = "";
    private String hiIDMPolicy = ""; 
    private String system = "";
    private int groupSQNO;
    private boolean anyLocation;
    private boolean anyTime;

    /**
     * Policy rules collected for the group being parsed; cleared when AccessPolicyGroupName
     * closes, so the name must precede the group's rules.
     */
    private ArrayList rules = new ArrayList();

    private String userName = "";
    private String userGroupName = "";
    private String userSystems = "";

    private DMacl anAcl;
    private String anAclDbid;
    private String aceCmd;
    private int acePriority;

    private boolean gRuleAllUsers;
    private String gRuleUser;
    private String gRuleAPG;
    private boolean gRuleAnyLocation;
    private String gRuleLocation;
    private String gRuleTimeDbid;
    private boolean gRuleAnyTime;
    private String gRuleSystem;
    private String gHIDMPolicy;
    private String gRuleProfile;
    private String gRuleEssid;
    private int gRuleSQNO;
    
    /**
     * Destination for every parsed object and for the error text in configErrMsgs.
     */
    private DMCache cache;

    /**
     * Passed to the SAXParseException built for missing realm names.
     */
    private Locator locator;

    /**
     * Creates a LocatorImpl so the realm error exceptions always have a non-null locator object.
     */
    public ConfigXMLHandler(DMCache theCache) {
        cache = theCache;
        locator = new LocatorImpl();
        this.setDocumentLocator(locator);
    }//constructor

    /**
     * No setup is needed when a document starts; all state lives in fields initialised at
     * construction.
     */
    public void startDocument() throws SAXException {


    }//startDocument


    /**
     * Nothing is finalised here; the global rules are sorted when idm_information_model closes
     * instead.
     */
    public void endDocument() throws SAXException {

    }//endDocument


    /**
     * Only the opening tags that begin a record matter here; they reset that record's optional
     * fields so a missing child element does not inherit a value from the previous record.
     */
    public void startElement(String namespaceURI,
                             String localName, // local name
                             String qName,     // qualified name
                             Attributes attrs) throws SAXException {

        
        // A policy rule that omits ruleLocation, system, clientState or essid gets empty or null
        // values, and the any-flags start false.
        if (qName.equals(POLICY_RULE)) {
            anyLocation = false;
            anyTime = false;
            groupLocName = "";
            system = "";
            hiIDMPolicy = "";
            anyessid = false;
            essid = null;
        }
        else if (qName.equals(ACCESS_PROFILE)) {
            // QoS defaults to -1 and bandwidth and egress to 0 when the profile omits them;
            // profileAcl empty means no ACL.
            profileBwInMax = 0;
            profileEgress = 0;
            profileQOS = -1;
            profileVlanID = "";
            profileAcl = "";
        }
        else if (qName.equals(ACE)) {
            // Priority -1 marks a missing acePriority, which cacheAce rejects.
            aceCmd = "";
            acePriority = -1;
        }
        else if (qName.equals(ACL)) {
            // Cleared so that ACEs seen before this ACL's aclName closes are reported rather than
            // added to the previous ACL.
            anAcl = null;
            anAclDbid = "";
        }
        else if (qName.equals(G_POLICY_RULE)) {
            // Global rule fields are reset the same way; gRuleEssid null means no ESSID unless
            // gESSID appears.
            gRuleAllUsers = false;
            gRuleUser = "";
            gRuleAnyLocation = false;
            gRuleAnyTime = false;
            gRuleAPG = "";
            gRuleLocation = "";
            gRuleProfile = "";
            gRuleSystem = "";
            gRuleTimeDbid = "";
            gHIDMPolicy = "";
            gRuleEssid = null;
        }
        else if (qName.equals(USER)) {
            // userSystems is not reset here; cacheUser clears it after a user is stored.
            userName = "";
            userGroupName = "";
        }
        else if (qName.equals(ANYESSID)) {
            anyessid = false;
        }

        // Starting every element with an empty buffer keeps a parent's earlier text out of its
        // children's values.
        dataChars = "";
    }//startElement


    /**
     * SAX may split one element's text over several calls, with offset and len marking the valid
     * slice of buf.
     */
    public void characters(char[] buf, int offset, int len) throws SAXException {
        String s = new String(buf, offset, len);

        //this may be called multiple times for one element's text, so the
        //chunks are accumulated; whitespace-only chunks are skipped
        if (s != null & s.trim().length() > 0) {
            dataChars += s;
        }

    }//characters

    /**
     * Runs the dispatch chain and records any exception as a parse error for this realm, so one
     * bad value does not stop the rest of the file.
     */
    public void endElement(String namespaceURI,
                           String localName, // local name
                           String qName     ) throws SAXException {
        // Leading and trailing whitespace is dropped before any value is parsed or stored.
        dataChars = dataChars.trim();
        try{

        if (qName.equals(REALM_NAME)) {
            // DefaultHandler.fatalError throws the exception it is given; here that throw lands in
            // the catch below, which records it.
            if (dataChars.length() < 1)
                fatalError( new SAXParseException(
                            "Realm name info not found in XML file", locator));
            // The realm is stored lower-case, so "Sales" and "SALES" name the same realm.
            cache.realm = dataChars.toLowerCase();
        }
        else if (qName.equals(REALM)) {
            // Checked at the closing realm tag so that a realm without a realmName element is
            // reported.
            if (cache.realm.length() < 1)
                fatalError( new SAXParseException(
                            "Realm name info not found in XML file", locator));
        }
        else if (qName.equalsIgnoreCase(DBID)) {
            dbid = dataChars;
        }
        else if (qName.equals(REALM_ALIAS)) {
            cache.addAlias(dataChars);
        }
        else if (qName.equals(DEFAULT_REALM)) {
            // Boolean.valueOf gives true only for "true" in any case; "yes" or an empty value
            // gives false.
            cache.defaultcache = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(ALLOW_UNKNOWN_USERS)) {
            cache.allowUnknownUsers = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(DO_NOTHING)) {
            cache.doNothing = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(DEFAULT_VLAN)) {
            cache.defaultVlanID = dataChars;
        }
        else if (qName.equals(SEND_ONLY_SUPPORTED_ATT)) {
            // A static flag on DMDeviceCaps, so the last file parsed sets it for every realm.
            DMDeviceCaps.sendOnlySupportedAtt = 
            	Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(TIME_DBID)) {
            timeDbid = dataChars;
        }
        else if (qName.equals(START_DATE)) {
            // Dates are parsed as long numbers; non-numeric text raises NumberFormatException,
            // which the catch records while startDate keeps its old value.
            startDate = Long.parseLong(dataChars);
        }
        else if (qName.equals(END_DATE)) {
            endDate = Long.parseLong(dataChars);
        }
        else if (qName.equals(ALL_DAY)) {
            allDay = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(NO_END_DATE)) {
            noEndDate = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(WEEK_DAY_PATTERN)) {
            pattern = dataChars;
        }
        else if (qName.equals(HOLIDAYS)) {
            holidays = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(HOLIDAY)) {
            // Holidays go straight into the cache's holiday set, independent of the enclosing time
            // element.
            cache.hol.addHoliday(dataChars, HOL_DELIM);
        }
        else if (qName.equals(TIME)) {
            // Builds and stores the span from the fields gathered so far, then clears holidays so
            // the next span starts without it.
            cacheTimeSpan();
            holidays = false;
        }
        else if (qName.equals(LOCATION_NAME)) {
            locationName = dataChars;
            // A new DMLocation is created per locationName and receives the current dbid.
            dmLocation = new DMLocation(locationName);
            dmLocation.setDbid(dbid);
        }
        else if (qName.equals(DEVICE_NAME)) {
            deviceName = dataChars;
        }
        else if (qName.equals(BSSID)) {
            dmLocation.includeBssId(dataChars);
        }
        else if (qName.equalsIgnoreCase(APMACADDR)) {
            dmLocation.includeApMac(dataChars);
        }
        else if (qName.equals(ESSID)) {
            essid = dataChars;
        }
        else if (qName.equals(ANYESSID)) {
            anyessid = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(ALL_PORTS)) {
            allPorts = Boolean.valueOf(dataChars).booleanValue();
            // A fresh port set is created for each allPorts element, with that flag as its
            // starting state.
            dmDevicePorts = new DMDevicePorts(allPorts);
        }
        else if (qName.equals(PORTS_FROM)) {
            portsFrom = Integer.parseInt(dataChars);
        }
        else if (qName.equals(PORTS_TO)) {
            portsTo = Integer.parseInt(dataChars);
        }
        else if (qName.equals(PORT_RANGE)) {
            // Equal ends add one port, e.g. from 5 to 5 adds port 5; otherwise from 5 to 8 adds
            // the range 5 to 8.
            if (portsFrom == portsTo) {
                dmDevicePorts.includePort(portsFrom);
            }
            else {
                dmDevicePorts.includeRange(portsFrom, portsTo);
            }
        }
        else if (qName.equals(DEVICE)) {
            // Attaches the port set built since the last allPorts to the device named by the
            // latest deviceName.
            dmLocation.includeDevice(deviceName, dmDevicePorts);
        }
        else if (qName.equals(LOCATION)) {
            cacheLocation();
        }
        else if ((qName.equals(ACL_DBID)) && (DMStarter.turnOnACL)) {
            anAclDbid = dataChars;
        }
        else if ((qName.equals(ACL_NAME)) && (DMStarter.turnOnACL)) {
            String aclName = dataChars;
            // A blank name only adds a warning; the ACL is still created, with the blank text.
            if ((aclName == null) || (aclName.trim().length() < 1)) {
                aclName = "";
                cache.configErrMsgs.append("\nWarning!! ACL name is blank for DBID " +
                    anAclDbid);
            }
            anAcl = new DMacl(dataChars);
            anAcl.setDbid(dbid);
        }
        else if ((qName.equals(ACE_CMD)) && (DMStarter.turnOnACL)) {
            aceCmd = dataChars;
        }
        else if ((qName.equals(ACE_PRIORITY)) && (DMStarter.turnOnACL)) {
            // A non-numeric priority throws here and leaves acePriority at -1 from startElement,
            // so cacheAce then rejects the ACE.
            acePriority = Integer.parseInt(dataChars);
        }
        else if ((qName.equals(ACE)) && (DMStarter.turnOnACL)) {
            cacheAce();
        }
        else if ((qName.equals(ACL)) && (DMStarter.turnOnACL)){
            cacheAcl();
        }
        else if (qName.equals(PROFILE_NAME)) {
            profileName = dataChars;
        }
        else if (qName.equals(VLAN_ID)) {
            profileVlanID = dataChars;
        }
        else if (qName.equals(QOS)) {
            profileQOS = Integer.parseInt(dataChars);
        }
        else if (qName.equals(BW_IN_MAX)) {
            profileBwInMax = Integer.parseInt(dataChars);
        }
        else if (qName.equals(idmConfigFile.EGRESS_INFO)) {
            profileEgress = Integer.parseInt(dataChars);
        }
        else if ((qName.equals(PROFILE_ACL)) && (DMStarter.turnOnACL)) {
            // With ACLs switched off the profile keeps the empty ACL set by startElement.
            profileAcl = dataChars;
        }
        else if (qName.equals(ACCESS_PROFILE)) {
            cacheAccessProfile();
        }
        else if (qName.equals(POLICY_GROUP_NAME)) {
            groupName = dataChars;
            // Starts a new group's rule list; rules closed before this tag are discarded.
            rules.clear();
        }
        else if (qName.equals(POLICY_GROUP_DEFAULT)) {
            defaultAPG = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(RULE_PROFILE_NAME)) {
            groupProfileName = dataChars;
        }
        else if (qName.equals(RULE_SQNO)) {
            groupSQNO = Integer.parseInt(dataChars);
        }
        else if (qName.equals(ANY_TIME)) {
            anyTime = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(RULE_TIME)) {
            groupTimeDbid = dataChars;
        }
        else if (qName.equals(ANY_LOCATION)) {
            anyLocation = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(RULE_SYSTEM)) {
            system = dataChars;
        }
        else if (qName.equals(RULE_LOCATION)) {
            groupLocName = dataChars;
        }
        else if (qName.equals(RULE_HI)) {
            hiIDMPolicy = dataChars;
        }
        else if (qName.equals(POLICY_RULE)) {
            // The rule joins the current group's list; it reaches the cache only when the whole
            // group closes.
            cacheRule();
        }
        else if (qName.equals(POLICY_GROUP)) {
            cacheAPG();
        }
        else if (qName.equals(USER_NAME)) {
            // User names are stored lower-case, matching how the users table is keyed.
            userName = dataChars.toLowerCase();
        }
        else if (qName.equals(USER_GROUP)) {
            userGroupName = dataChars;
        }
        else if (qName.equals(USER_SYSTEMS)) {
            userSystems = dataChars;
        }
        else if (qName.equals(USER)) {
            cacheUser();
        }
        else if (qName.equals(G_RULE_ALL_USERS)) {
            gRuleAllUsers = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(G_RULE_USER)) {
            gRuleUser = dataChars;
        }
        else if (qName.equals(G_RULE_GROUP)) {
            gRuleAPG = dataChars;
        }
        else if (qName.equals(G_RULE_PROFILE_NAME)) {
            gRuleProfile = dataChars;
        }
        else if (qName.equals(G_RULE_SQNO)) {
            gRuleSQNO = Integer.parseInt(dataChars);
        }
        else if (qName.equals(G_RULE_ANY_TIME)) {
            gRuleAnyTime = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(G_RULE_TIME)) {
            gRuleTimeDbid = dataChars;
        }
        else if (qName.equals(G_RULE_ANY_LOCATION)) {
            gRuleAnyLocation = Boolean.valueOf(dataChars).booleanValue();
        }
        else if (qName.equals(G_SYSTEM)) {
            gRuleSystem = dataChars;
        }
        else if (qName.equals(G_RULE_LOCATION)) {
            gRuleLocation = dataChars;
        }
        else if (qName.equals(G_RULE_HI)) {
            gHIDMPolicy = dataChars;
        }
        else if (qName.equals(G_RULE_ESSID)) {
            gRuleEssid = dataChars;
        }
        else if (qName.equals(G_POLICY_RULE)) {
            // Global rules go straight into cache.gRules, unsorted until the information model
            // closes.
            cacheGlobalRule();
        }
        else if (qName.equals(IDM_INFO_MODEL)) {
            // Closing the root element is the point at which every global rule has been read, so
            // they are put in order here.
            sortGlobalRules();
        }

       }
       catch (Exception e) {
        	// Errors are printed and logged together with the realm name and exception text;
        	// parsing continues with the next element.
        	e.printStackTrace();
         	cache.configErrMsgs.append("\nUnsuccessful config file parsing. Realm: " +
                                   cache.realm);
         	cache.configErrMsgs.append("\n" + e);
        }

    }//endElement


    /** This method resorts the global policy rules after reading them from 
     * the config file
     */
    private void sortGlobalRules() {

        // Leaves the list unchanged when it is missing or has fewer than two rules.
        ArrayList gRules = cache.gRules;

        if ((gRules == null) || (gRules.size() < 2))
            return;

        Object[] rules = gRules.toArray();

        // Arrays.sort on an Object array uses natural ordering, so the stored global rule objects
        // must be mutually Comparable or a ClassCastException is raised.
        Arrays.sort(rules);
        gRules = new ArrayList(rules.length);

        for (int i = 0; i < rules.length; i++) {
            gRules.add(rules[i]);
        }
        // The sorted copy replaces the cache's list rather than reordering the old list in place.
        cache.gRules = gRules;
    }

        
    /** This method caches the policy rules in the temporary group list 
     * after reading them from the config file
     */
    private void cacheRule() {

        // Location, time span and profile are resolved by name or dbid from tables filled by
        // earlier closing tags; a missing entry adds a message and leaves the reference null.
        DMLocation loc = null;
        if ((!anyLocation) &&
            (((loc = (DMLocation)cache.locationsTable.get(
                                    groupLocName)) == null))) {
            cache.configErrMsgs.append("\nLocation details can't be " +
                    "found in XML file for a group policy rule location '" +
                    groupLocName + "'");
        }

        TimeSpan ts = null;
        if ((!anyTime) &&
            (((ts = (TimeSpan)cache.timesTable.get(groupTimeDbid))
                                                             == null))) {
            cache.configErrMsgs.append("\nTimespan details can't be " +
                "found in XML file for a group policy rule time dbid '" +
                groupTimeDbid + "'");
        }

        DMAccessProfile profile = null;
        if (((profile = (DMAccessProfile)cache.profilesTable.get(
                            groupProfileName)) == null)) {
            cache.configErrMsgs.append("\nAccess profile details can't be" +
                " found in XML file for a group policy rule profile '" +
                                        groupProfileName + "'");
        }
        // The clientState text is wrapped in DMHi and checked; an invalid state is reported but
        // the rule is still built with it.
        DMHi dmHi = new DMHi(this.hiIDMPolicy);
        if ((dmHi==null) ||
            (!(dmHi.isValidIDMPolicy()))) {
            cache.configErrMsgs.append("\nInvalid client state in " +
                "XML file for a group policy rule profile '" +
                                       groupProfileName + "'");
        }

        //any ESSID allowed: the rule carries no specific essid
        if (anyessid)
        	essid = null;

        //add the rule as per any-locations and any-time selections as true or false
        if (anyLocation) {
            // One of four constructors is chosen so that an any-location or any-time rule carries
            // no location or time span; e.g. anyLocation true and anyTime false passes only the
            // time span.
            if (anyTime) {
                rules.add(new DMPolicyRule(
                            groupSQNO, profile, system, dmHi, essid));
            }
            else {
                rules.add(new DMPolicyRule(
                            groupSQNO, ts, profile, system, dmHi, essid));
            }
        }
        else {

            if (anyTime) {
                rules.add(new DMPolicyRule(
                        groupSQNO, loc, profile, system, dmHi, essid));
            }
            else {
                rules.add(new DMPolicyRule(
                    groupSQNO, loc, ts, profile, system, dmHi, essid));
            }
        }
    }


    /** This method caches the global policy rules in the temporary global 
     * list after reading them from the config file
     */
    private void cacheGlobalRule() {

        // Same lookups as cacheRule, but using the global-rule fields; failures add messages and
        // leave nulls.
        DMLocation loc = null;
        if ((!gRuleAnyLocation) && 
            (((loc = (DMLocation)cache.locationsTable.get(
                     gRuleLocation)) == null))) {
            cache.configErrMsgs.append("\nLocation details can't be found in"
                + " XML file for a global policy rule location '" +
                            gRuleLocation + "'");
        }

        TimeSpan ts = null;
        if ((!gRuleAnyTime) &&
            (((ts = (TimeSpan)cache.timesTable.get(gRuleTimeDbid)) 
                                                            == null))) {
            cache.configErrMsgs.append("\nTimespan details can't be " +
                "found in XML file for a global policy rule time dbid '" +
                    gRuleTimeDbid + "'");
        }

        DMAccessProfile profile = null;
        if (((profile = (DMAccessProfile)cache.profilesTable.get(
                        gRuleProfile)) == null)) {
            cache.configErrMsgs.append("\nAccess profile details can't be " +
                "found in XML file for a global policy rule profile '" +
                gRuleProfile + "'");
        }

        DMHi dmHi = new DMHi(this.gHIDMPolicy);
        if ((dmHi==null) ||
            (!(dmHi.isValidIDMPolicy()))) {
            cache.configErrMsgs.append("\nInvalid client state in " +
                "XML file for a group policy rule profile '" +
                                       gRuleProfile + "'");
        }

        // The branch order covers all four combinations: both any, any location only, specific
        // location and time, and specific location with any time.
        if (gRuleAnyLocation) {
            if (gRuleAnyTime) {
                // Global rules also carry the all-users flag, the user, the group and the ESSID,
                // in addition to what group rules hold.
                cache.gRules.add(new DMGlobalPolicyRule(gRuleSQNO, profile,
                    gRuleSystem, dmHi, gRuleAllUsers, gRuleUser, gRuleAPG, gRuleEssid));
            }
            else {
                cache.gRules.add(new DMGlobalPolicyRule(gRuleSQNO, ts,
                    profile, gRuleSystem, dmHi, gRuleAllUsers, gRuleUser, gRuleAPG, gRuleEssid));
            }
        }
        else if (!gRuleAnyTime) {
            cache.gRules.add(new DMGlobalPolicyRule(gRuleSQNO, loc, ts,
                profile, gRuleSystem, dmHi, gRuleAllUsers, gRuleUser, gRuleAPG, gRuleEssid));
        }
        else {
            cache.gRules.add(new DMGlobalPolicyRule(gRuleSQNO, loc,
                    profile, gRuleSystem, dmHi, gRuleAllUsers, gRuleUser, gRuleAPG, gRuleEssid));
        }
    }


    /** This method caches the time span in the temporary time table after 
     * reading them from the config file
     */
    private void cacheTimeSpan()  {

        // TimeSpan validates its inputs in the constructor; on TimeSpanException the span is not
        // stored and its error codes are recorded.
        try {
            TimeSpan ts = new TimeSpan(allDay, startDate, endDate,
                                noEndDate, pattern, holidays);
            // Stored under timeDbid, which policy rules later pass as ruleTime or gRuleTime to
            // find it.
            cache.timesTable.put(timeDbid, ts);
        }
        catch (TimeSpanException te) {
			cache.configErrMsgs.append("\nInvalid Timespan: " +
				te.errorCodes);
			te.printStackTrace();
		}
    }//cacheTimeSpan


    /** This method caches the location in the temporary location table after 
     * reading them from the config file
     */
    private void cacheLocation()  {
        // Keyed by locationName, the value that ruleLocation and gRuleLocation must match.
        cache.locationsTable.put(locationName, dmLocation);
    }//cacheLocation


    /** This method caches the Access profiles in the temporary profiles
     *  table after reading them from the config file
     */
    private void cacheAccessProfile()  {

        // The profile's ACL value is checked against aclTable keys, which are ACL dbids, so it
        // must name an ACL that closed earlier.
        if ((profileAcl != null) && (profileAcl.trim().length() > 0)) {
            if (!cache.aclTable.containsKey(profileAcl.trim())) {
                cache.configErrMsgs.append("\nError --ACL information is not " +
                    "found in xml file for the acl used in profile " +
                    profileName);
                cache.configErrMsgs.append("\nWarning: DM set no ACL for the " +
                    "profile " + profileName);
                // An unknown ACL is dropped and the profile is stored without one, after both
                // messages.
                profileAcl = "";
            }
        }
        DMAccessProfile aProfile = new DMAccessProfile(profileName,
            profileVlanID, profileQOS, 0, profileBwInMax, 0, profileEgress,
                                                           profileAcl);
        aProfile.setDbid(dbid);
        // Keyed by profile name; a later profile with the same name replaces the earlier one.
        cache.profilesTable.put(profileName, aProfile);
    }//cacheAccessProfile


    /** This method caches the groups in the temporary groups table after
     * reading them from the config file
     */
    private void cacheAPG() {

        // The rules list is copied into an array because the list is reused by the next group.
        DMPolicyRule[] polRules = new DMPolicyRule[rules.size()];

        // An empty group is reported and not stored, and its default flag is cleared so it cannot
        // leak into the next group.
        if (polRules.length == 0) {
            cache.configErrMsgs.append("\nNo rules found for a group: " +
                                       groupName);
            defaultAPG = false;
            return;
        }
        for (int i = 0; i < polRules.length; i++) {
            polRules[i] = (DMPolicyRule)(rules.get(i));
        }
        DMAPGroup aGroup = new DMAPGroup(groupName, polRules, defaultAPG);
        aGroup.setDbid(dbid);
        cache.groupsTable.put(groupName, aGroup);

        // When several groups set defaultAPG, the last one closed becomes the default.
        if (defaultAPG) {
            cache.defaultAPGName = groupName;
        }
        defaultAPG = false;
        
    }//cacheAPG


    /** This method caches the user in the temporary users table 
     * after reading them from the config file
     */
    private void cacheUser() {

        // The user's group must already be in groupsTable, so groups must close before users that
        // refer to them.
        DMAPGroup aGroup =
            (DMAPGroup)cache.groupsTable.get(userGroupName);

        // A user without a name, or whose group is unknown, is reported and skipped.
        if ((userName == null) || (userName.length() < 1)) {
            cache.configErrMsgs.append("\nInvalid user found");
            return;
        }
        if (aGroup == null) {
            cache.configErrMsgs.append("\nUser APG not found ");
            return;
        }

        DMUser user = new DMUser(userName, aGroup, userSystems);

        user.setDbid(dbid);
        // Keyed by the lower-cased name; a repeated name replaces the earlier user.
        cache.users.put(userName, user);
        userSystems = "";
    }//cacheUser


    /** This method caches the ACEs in the temporary ACL after reading them 
     * from the config file
     */
    private void cacheAce() {

        // Both checks use the values reset at the opening ace tag, so a missing aceCmd or
        // acePriority rejects the ACE.
        if ((aceCmd == null) || (aceCmd.length() < MIN_ACE_LENGTH)) {
            cache.configErrMsgs.append("\nInvalid ACE string");
            return;
        }

        if (acePriority < 0) {
            cache.configErrMsgs.append("\nInvalid ACE priority");
            return;
        }

        DMace ace = new DMace(aceCmd, acePriority);

        // ACEs attach to the ACL created at the last aclName; they are kept unsorted until
        // cacheAcl runs.
        if (anAcl != null) {
            anAcl.addAce(ace);
        }
        else {
            cache.configErrMsgs.append("\nACEs were found without ACL " +
                "given");
        }
    }//cacheAce


    /** This method caches the ACLs in the temporary ACL table after reading 
     * them from the config file
     */
    private void cacheAcl() {

        // The ACL needs both an aclName (which creates anAcl) and a non-blank aclDbid before it is
        // stored.
        if ((anAcl == null) || (anAclDbid == null) ||
                (anAclDbid.trim().length() < 1)) {
            cache.configErrMsgs.append("\nAn invalid ACL found");
            return;
        }

        // ACEs are put in order once all of them have been read, then the ACL is stored under its
        // trimmed dbid, the key that profileAcl refers to.
        anAcl.sortACEs();
        cache.aclTable.put(anAclDbid.trim(), anAcl);
    }//cacheAcl

}//ConfigXMLHandler
