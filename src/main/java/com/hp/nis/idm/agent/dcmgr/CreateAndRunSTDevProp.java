/*
 * Turns device capability records into a properties file of per-device access settings, written to
 * DMStarter.st_caps_filename. Every key has the form STPrefix + device IP + "." + setting name. An
 * instance built with a queue is meant to run on its own thread, taking each DMDeviceCaps posted
 * to the queue and rewriting the file from it. An instance built with caps can call runSTDevProps
 * directly. Each call builds the file from one DMDeviceCaps only, so devices missing from it drop
 * out of the file.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.jcore.util.ObjectQueue;
import com.hp.nis.idm.common.DeviceCap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

public class CreateAndRunSTDevProp implements Runnable 
{
	/*
	 * For ST, the property looks like: Compliance.ObjectManager.NADList.<dev-ip>.xxx
	 * Hence create the property file with the corresponding property value
	 */

	String STPrefix = "Compliance.ObjectManager.NADList.";
	private static final String SSH = new String("NADUseSSH");
	private static final String SSH1 = new String("ssh1");
	private static final String SSH2 = new String("ssh2");
	private static final String TELNET = new String("telnet");
	private static final String SSHKEY = new String("sshKey");
	private static final String SSHPORT = new String("sshPort");
	private static final String USERNAME = new String("NADUsername");
	private static final String PASSWORD = new String("NADPasswd");
	private static final String COMMANDPROMPT = new String("NADCommandPrompt");
	private static final String COMMANDCONFIG = new String("commandConfig");
	private static final String COMMANDLOGOUT = new String("NADExitCommand");
	private static final String COMMANDREAUTH = new String("NADRevalidateCommands");
	private static final String REAUTHPARAM = new String("NADRevalidationField");
	private static final String COMMANDLOGOUTPROMPT = new String("NADPromptForLogout");
	private static final String CONFIGTERM = new String("NADConfigureTerminal");
	private static final String CLEARWELCOMEPAGE = new String("NADClearStartupMessage");
	private static final String RADIUS_CLIENT_NAME = new String("NADClientName");
	private static final String SHARED_SECRET = new String("NADSharedSecret");
	private static final String GLOBAL_ENC_KEY = new String("NADGlobalEncKey");
	private DMDeviceCaps m_caps;
    private ObjectQueue m_queue = null;

    
    /**
     * Loops for the life of the thread. waitForObject blocks until something is posted, and
     * anything that is not a DMDeviceCaps is taken off the queue and ignored.
     */
    public void run()
    {
       
       while (true)
       {
           Object obj = m_queue.waitForObject();

           if (obj instanceof DMDeviceCaps) 
           {
        	   runSTDevProps((DMDeviceCaps)obj);
           }
       }
       
    }
    

    protected CreateAndRunSTDevProp(DMDeviceCaps caps)
    {
       m_caps = caps;
    }
    
    protected CreateAndRunSTDevProp(ObjectQueue queue)
    {
       m_queue = queue;
    }
    
    /**
     * Collects every setting in memory first and writes the file once after the loop, so an empty
     * deviceCaps still produces a file holding only the header. Properties rejects null values, so
     * each string field read from a DeviceCap must be non-null; a null one throws out of the loop
     * before anything is written.
     */
    protected void runSTDevProps(DMDeviceCaps caps)
    {
        Properties prop = new Properties() ;
        Enumeration ipList = caps.deviceCaps.keys();
        String ip = null;
       
        System.out.printf(" In CreateAndRunSTDevProp, no.of IPs=%d ",caps.deviceCaps.size());
            while(ipList.hasMoreElements()){
                ip = (String)ipList.nextElement();
                
                String newSTPrefix = STPrefix + ip + "." ;
                DeviceCap aDevCap = (DeviceCap)(caps.deviceCaps.get(ip));

                prop.setProperty(newSTPrefix +SSH, Boolean.toString(aDevCap.ssh));
                prop.setProperty(newSTPrefix +USERNAME, aDevCap.userName);
                prop.setProperty(newSTPrefix +PASSWORD, aDevCap.pw);
                prop.setProperty(newSTPrefix +COMMANDPROMPT, aDevCap.commandPrompt);
                prop.setProperty(newSTPrefix +COMMANDLOGOUT, aDevCap.commandLogout);
                prop.setProperty(newSTPrefix +REAUTHPARAM, aDevCap.reauthParam);
                prop.setProperty(newSTPrefix +COMMANDLOGOUTPROMPT, Boolean.toString(aDevCap.commandLogoutPrompt));
                prop.setProperty(newSTPrefix +COMMANDLOGOUTPROMPT, Boolean.toString(aDevCap.commandLogoutPrompt));
                prop.setProperty(newSTPrefix +CONFIGTERM, Boolean.toString(aDevCap.configterminal));
                prop.setProperty(newSTPrefix +CLEARWELCOMEPAGE, Boolean.toString(aDevCap.clearWelcomePage));
                prop.setProperty(newSTPrefix +COMMANDREAUTH, aDevCap.commandReauth);
                String devFriendlyName = ip +"-" + aDevCap.dnsName +"-"+ aDevCap.deviceModel;
                prop.setProperty(newSTPrefix +RADIUS_CLIENT_NAME, devFriendlyName );
                prop.setProperty(newSTPrefix +GLOBAL_ENC_KEY, aDevCap.globalEncKey );
                
                // Only the first shared secret is written; with no secrets the key is still set,
                // to an empty string.
                if (aDevCap.secrets.size() > 0) {
					prop.setProperty(newSTPrefix +SHARED_SECRET, (String) (aDevCap.secrets.get(0)));                                     
				}
				else
				{
					prop.setProperty(newSTPrefix + SHARED_SECRET,"");
				}
              }
            try
            {
                File stDatFile = new File(DMStarter.st_caps_filename);
                try (FileOutputStream fos = new FileOutputStream(stDatFile)) {
                    prop.store(fos, "ST Devices Information");
                }
            }
            catch(Exception e){
            	// Failures to open or write the file are logged at level 3 with the stack trace
            	// and are not rethrown.
            	DMStarter.log(3,e + "\n" + Arrays.toString(e.getStackTrace()));

            }
		
    }

}
