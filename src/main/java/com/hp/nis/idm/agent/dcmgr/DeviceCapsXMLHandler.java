package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.idm.common.DeviceCap;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

/**
 * The class for parsing the incoming XML document.
 */
public class DeviceCapsXMLHandler extends DefaultHandler {

    // various tag names and attribute names
    private static final String IDM_DEVICE_CAPS = new String("idm_device_caps");
 
    /**
     * The end of this element builds a DeviceCap from the values collected so far and stores it.
     */
    private static final String DEVICE_CAP = new String("deviceCap");
    
     // the IP address
    private static final String IP = new String("ip");
    
    // the bandwidth setting capability
    private static final String INGRESS_BW = new String("bw");
    
    // the egress bandwidth setting capability
    private static final String EGRESS_BW = new String("egressBw");
    
    // the QoS setting capability
    private static final String QOS = new String("qos");

    // the ACL setting capability
    private static final String ACL = new String("acl");
    
    // the VLAN setting capability
    private static final String VLAN = new String("vlan");
   
    // the deviceCap sent down in the document
    private DeviceCap deviceCap;
    
    // the ip address of the deviceCap
    private String ip;
    
    // the temp character data
    private String dataChars;
    
    // the boolean flags
    private boolean bw, egressBw, qos, acl, vlan;
    
    // the device caps data structure
    private DMDeviceCaps dmDeviceCaps;
    
 	// the document locator
	private Locator locator;

    // various tag names and attribute names related to connection to devices
    private static final String SSH = new String("ssh");
    private static final String SSH1 = new String("ssh1");
    private static final String SSH2 = new String("ssh2");
    private static final String TELNET = new String("telnet");
    private static final String SSHKEY = new String("sshKey");
    private static final String SSHPORT = new String("sshPort");
    private static final String USERNAME = new String("userName");
    private static final String PASSWORD = new String("password");
    private static final String COMMANDPROMPT = new String("commandPrompt");
    private static final String COMMANDCONFIG = new String("commandConfig");
    private static final String COMMANDLOGOUT = new String("commandLogout");
    private static final String COMMANDREAUTH = new String("commandReauth");
    private static final String REAUTHPARAM = new String("reauthParam");
    private static final String COMMANDLOGOUTPROMPT = new String("commandLogoutPrompt");
    private static final String CONFIGTERM = new String("configTerminal");
    private static final String CLEARWELCOMEPAGE = new String ("clearWelcomePage");
    
    // SSH1 login to device
    public boolean ssh1 = false;
    
    // SSH2 login to device
    public boolean ssh2 = false;
    
    // SSH private key
    public String sshKey = "";
    
    // Telnet login to device
    public boolean telnet = false;

    // general SSH login to device
    public boolean ssh = false;
    
    // the device username
    public String userName = "";
    
    // the device password
    public String pw = "";
    
    // the SSH port
    public String sshPort = "22";
    
    // the device command prompt
    public String commandPrompt = "";
    
    // the device logout command
    public String commandLogout = "";
    
    // the device command to enter into configuration mode
    public String commandConfig = "";
    
    // the device command to get it to perform re-authentication
    public String commandReauth = "";
    
    // the device re-authentication parameter
    public String reauthParam = "";
    
    // whether the device has a welcome page after first login
    public boolean clearWelcomePage = true;
    
    // whether to wait for a prompt from the device after sending 
    // the command logout command
    public boolean commandLogoutPrompt = true;
    
    // whether to specifically issue command to enter into configuration 
    // mode after logging in
    public boolean configterminal = true;
    
    // DNS name of the device or DCM
    private static final String DNS_NAME = new String("dnsName");
    
    // model number of the device
    private static final String DEV_MODEL = new String("devModel");
    
    // radius servers accessible from the device
    private static final String RADIUS1 = new String("radiusServer1");
    private static final String RADIUS2 = new String("radiusServer2");
    private static final String RADIUS3 = new String("radiusServer3");
    
    // shared secrets of radius server
    private static final String SECRET1 = new String("sharedSecret1");
    private static final String SECRET2 = new String("sharedSecret2");
    private static final String SECRET3 = new String("sharedSecret3");

    
    private static final String GLOBAL_ENC_KEY = new String("globalEncKey");
    
    // device DNS name
    public String dnsName = "";
    
    // device model
    public String devModel = "";
    
    // radius servers for device
    public String radiusServer1 = "";
    public String sharedSecret1 = "";
    public String radiusServer2 = "";
    public String sharedSecret2 = "";
    public String radiusServer3 = "";
    public String sharedSecret3 = "";
    public String globalEncKey = "";
        
    /**
	 * The method is called by the SAX parser whenever a tag is found. This is an overiding routine.
	 *
	 * @param uri the namespace
	 * @param localName the name at the start tag
	 * @param qName qualified name
	 * @param attributes the attributes
	 * @exception org.xml.sax.SAXException exception
	 */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	   	if (qName.equals(DEVICE_CAP)) {
	   		deviceCap = null;
	   	}
	   	else if (qName.equals(IP)) {
	   		// The ip is reset when its element opens, so an empty ip element leaves it empty.
	   		ip = "";
	   	}

	   	// Text is collected afresh for every opened element, so endElement sees only the text
	   	// since the latest start tag.
	   	dataChars = "";
    }

    /**
	 * Characters within the tags calls this method.
	 * This is where we extract character data as elements are defined
	 *
	 * @param buf the character buffer
	 * @param offset the offset in the character buffer
	 * @param len the length of the string
	 * @exception org.xml.sax.SAXException exception 
	 */
    @Override
    public void characters(char[] buf, int offset, int len) throws SAXException {
		// The parser may deliver one text node in several calls, so chunks are appended.
		// Whitespace-only chunks are dropped.
		String str = new String(buf, offset, len);
		if (str != null && str.trim().length() > 0) {
			dataChars += str;
		} 
    }

    /**
	 * The overiding routine from the DefaultHandler class.
	 * The method is called by the SAX parser whenever an end tag is found.
	 *
	 * @param uri the name space
	 * @param localName the element name
	 * @param qName the qualified name
	 * @exception org.xml.sax.SAXException  exception
	 */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	// Leading and trailing whitespace is removed before any value is used.
    	dataChars = dataChars.trim();

    	// Any exception while handling a tag is caught below and noted in configErrMsgs, and
    	// parsing carries on with the next tag.
    	try {
	    	// start setting the values as the end of each tag arrives
	    	if (qName.equals(IP)) {
	    		// DefaultHandler.fatalError throws the given exception. That skips the assignment
	    		// and lands in the catch below, leaving ip empty.
	    		if (dataChars.length() < 1)
	    			this.fatalError(new SAXParseException("Invalid ip address", locator));

	    		ip = dataChars;
	    	}
	    	else if (qName.equals(INGRESS_BW)) {
	    		// Boolean.valueOf gives true only for "true" in any case; empty or other text
	    		// gives false.
	    		bw = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(EGRESS_BW)) {
	    		egressBw = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(QOS)) {
	    		qos = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(ACL)) {
	    		acl = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(VLAN)) {
	    		vlan = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(SSH)) {
	    		this.ssh = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(SSH1)) {
	    		this.ssh1 = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(SSH2)) {
	    		this.ssh2 = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(TELNET)) {
	    		this.telnet = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(CLEARWELCOMEPAGE)) {
	    		this.clearWelcomePage = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(COMMANDLOGOUTPROMPT)) {
	    		this.commandLogoutPrompt = Boolean.valueOf(dataChars).booleanValue();
	    	}
	    	else if (qName.equals(CONFIGTERM)) {
	    		this.configterminal = Boolean.valueOf(dataChars).booleanValue();
	    	}

	    	else if (qName.equals(USERNAME)) {
	    		userName = dataChars;
	    	}
	    	else if (qName.equals(PASSWORD)) {
	    		pw = dataChars;
	    	}
	    	else if (qName.equals(SSHKEY)) {
	    		sshKey = dataChars;
	    	}
	    	else if (qName.equals(SSHPORT)) {
	    		sshPort = dataChars;
	    	}

	       else if (qName.equals(COMMANDPROMPT)) {
		    		this.commandPrompt = this.dataChars;
		    }
	       else if (qName.equals(COMMANDCONFIG)) {
		    		this.commandConfig = this.dataChars;
		    }
	       else if (qName.equals(COMMANDLOGOUT)) {
		    		this.commandLogout = this.dataChars;
		    }
	       else if (qName.equals(COMMANDREAUTH)) {
		    		this.commandReauth = this.dataChars;
		    }
	       else if (qName.equals(REAUTHPARAM)) {
		    		this.reauthParam = this.dataChars;
		    }
	       else if (qName.equals(DNS_NAME)) {
		    		this.dnsName = this.dataChars;
		    }
	       else if (qName.equals(DEV_MODEL)) {
		    		this.devModel = this.dataChars;
		    }	       
	       else if (qName.equals(GLOBAL_ENC_KEY)) {
		    		this.globalEncKey = this.dataChars;
		    }
	       else if (qName.equals(RADIUS1)) {
		    		radiusServer1 = dataChars;
		    }
	       else if (qName.equals(RADIUS2)) {
		    		radiusServer2 = dataChars;
		    } 
	       else if (qName.equals(RADIUS3)) {
		    		radiusServer3 = dataChars;
	       }
	       else if (qName.equals(SECRET1)) {
		    		sharedSecret1 = dataChars;
		    }
	       else if (qName.equals(SECRET2)) {
		    		sharedSecret2 = dataChars;	       
	       }
	       else if (qName.equals(SECRET3)) {
		    		sharedSecret3 = dataChars;	       
	       }
	    	else if (qName.equals(DEVICE_CAP)) {
	    		// Nothing here resets the collected fields between deviceCap elements. A device
	    		// that omits a tag therefore takes the value from the previous device, or the
	    		// field default for the first one.
	    		this.deviceCap = new DeviceCap();
	    		deviceCap.ipAdd = this.ip;
	    		deviceCap.bw = this.bw;
	    		deviceCap.egressBw = this.egressBw;
	    		deviceCap.qos = this.qos;
	    		deviceCap.acl = this.acl;
	    		deviceCap.vlan = this.vlan;
	    		deviceCap.ssh = this.ssh;
	    		deviceCap.ssh1 = this.ssh1;
	    		deviceCap.ssh2 = this.ssh2;
	    		deviceCap.telnet = this.telnet;
	    		deviceCap.commandLogoutPrompt = this.commandLogoutPrompt;
	    		deviceCap.configterminal = this.configterminal;
	    		deviceCap.clearWelcomePage = this.clearWelcomePage;
	    		deviceCap.userName = this.userName;
	    		deviceCap.pw = this.pw;
	    		deviceCap.key = this.sshKey;
	    		// A non-numeric or empty sshPort throws NumberFormatException. The catch then
	    		// records the error and this device is not stored.
	    		deviceCap.sshPort = Integer.parseInt(sshPort);
	    		deviceCap.commandPrompt = this.commandPrompt;
	    		deviceCap.commandConfig = this.commandConfig;
	    		deviceCap.commandLogout = this.commandLogout;
	    		deviceCap.commandReauth = this.commandReauth;
	    		deviceCap.reauthParam = this.reauthParam;
	    		// Each device gets its own lists for radius servers and secrets.
	    		deviceCap.radiusServers = new ArrayList();
	    		deviceCap.secrets = new ArrayList();
	    		deviceCap.deviceModel = devModel;
	    		deviceCap.dnsName = dnsName;
	    		deviceCap.globalEncKey = globalEncKey;
	    		// keep only this DM as radius server, with its matching secret
	    				if (DMStarter.dmIP.equals(radiusServer1))

	    			{
	    				// The servers are tried in order 1, 2, 3, and the first that equals this
	    				// DM's address wins.
	    				deviceCap.radiusServers.add(DMStarter.dmIP);
	    				deviceCap.secrets.add(sharedSecret1);
	    			}
	    				else if (DMStarter.dmIP.equals(radiusServer2))

	    			{
	    				deviceCap.radiusServers.add(DMStarter.dmIP);
	    				deviceCap.secrets.add(sharedSecret2);
	    			}
	    				else if (DMStarter.dmIP.equals(radiusServer3))

	    			{
	    				deviceCap.radiusServers.add(DMStarter.dmIP);
	    				deviceCap.secrets.add(sharedSecret3);
	    			} 
	    			else 
	    			{
	    				// When no server matches, radiusServers stays empty while secrets still
	    				// holds sharedSecret1.
	    				deviceCap.secrets.add(sharedSecret1);
	    			}
	
	    		// Devices are keyed by ip, so a later element with the same ip replaces the
	    		// earlier one.
	    		dmDeviceCaps.deviceCaps.put(this.ip, this.deviceCap);
	    	}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		dmDeviceCaps.configErrMsgs.append("\nUnsuccessful device caps file parsing.");
    		dmDeviceCaps.configErrMsgs.append("\n" + e);
    	}
    }
    
    /**
	 * Constructor for the class. Stores the target data structure and creates the locator.
	 * 
	 * @param deviceCaps the data structure from DMDeviceCaps
	 */
    public DeviceCapsXMLHandler(DMDeviceCaps deviceCaps) {
    	super();

    	dmDeviceCaps = deviceCaps;

    	// The locator is a fresh LocatorImpl used only for building parse exceptions.
    	locator = new LocatorImpl();
    }
}
