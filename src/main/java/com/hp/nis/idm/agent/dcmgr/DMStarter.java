/*
 * Starts and stops the decision manager from static state. startDMServices builds the one
 * DMStarter instance. Its constructor prepares, but does not start, the thread that will run
 * DMServerSocket, registers a listener for Deployer events, records the local host address and
 * name, and reads logging and ACL options from the DM options file. listenForRadiusRequests later
 * starts that thread if it is not already listening, and stopDMServices closes the socket and
 * clears the flags. Config, realm-delete and device-caps events are passed on to the cache
 * creators' queues.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.nis.idm.agent.deployer.DeployerAgentDecisionManagerComponent;
import com.hp.nis.idm.agent.deployer.JCoreEventProxy;
import com.hp.nis.idm.common.DeleteRealm;
import com.hp.nis.idm.common.NewConfigAvailableInfo;

import java.net.UnknownHostException;

public class DMStarter {
    
    private DMServerSocket serverSocket;
    
    public static JCoreEventProxy eventProxy;
    
    /**
     * A Thread can be started only once; a new DMStarter, built by startDMServices after
     * stopDMServices, puts a fresh one here.
     */
    protected static Thread serverSocketService;
    
    private static boolean started = false;
    
    /**
     * Keeps listenForRadiusRequests from starting the thread twice; stopDMServices resets it.
     */
    protected static boolean listeningSocket = false;
    
    private static DMStarter dmStarter;
    
    protected static String dmIP;
    
    protected static String dmHostName;
    
    
    /**
     * The DM options file, which DMServerSocket reads for dm_port.
     */
    protected static final String DM_CFG_FILE = "config/DMConfig.prp";
    
    //DM specific consolidated options
    protected  static boolean logDMCache = true;
    
    /**
     * These defaults apply until readDMConfigOptions overwrites them, and stay in place if the
     * options file cannot be read.
     */
    protected static boolean logRadiusRequests = true;
    
    protected static boolean logRadiusAccEvents = true;
    
    protected static boolean logPostedAccEvents = true;
    //ST specific options
    protected static boolean logDeviceCaps = true;
    
    protected static boolean turnOnACL=true;
    protected static String st_caps_filename = "ST_Dev_Data.properties";
    protected static String ST_Key_Prefix1 = "Compliance.ObjectManager.NADList";
    protected static String st_script_file = "";
    
    
    public DMStarter() {
        serverSocketService = new Thread(new SocketStarter());
        eventProxy = JCoreEventProxy.getInstance();
        // Without the proxy, no config events reach the caches, but the rest of startup still
        // runs.
        if(eventProxy != null) {
            eventProxy.addLocalListener("Deployer", new ConfigEventListener());
        } else {
            DMStarter.log(9, "\n DM couldn't get hold of JCoreEventProxy. Hence " +
                    "DM can't post or listen JCore events!!\n");
        }
        try {
            // If the host lookup fails, dmIP and dmHostName stay unset.
            dmIP = ClientFramework.getLocalHost().getHostAddress();
            dmHostName = ClientFramework.getLocalHost().getHostName();
        } catch(UnknownHostException exp) {
            exp.printStackTrace();
        }
        //Read config options from prp
        readDMConfigOptions();
    }
    
    
    
    protected static void listenForRadiusRequests() {
        if (listeningSocket == false
        && serverSocketService != null) {
            // DMServerSocket.start blocks in its accept loop, so it runs on this separate thread
            // and not on the caller's.
            serverSocketService.start();
            listeningSocket = true;
            DMStarter.log(2, "\nDM Started listening for radius requests");
        } else if(serverSocketService == null) {
            DMStarter.log(9, "\nDM can't start listening the socket for RADIUS server requests!!\n");
        }
    }
    
    public static void startDMServices() {
        // Further calls do nothing until stopDMServices clears started.
        if(started == false) {
            DMStarter.log(2, "\n DM will start it's services in a moment...");
            dmStarter = new DMStarter();
            started = true;
        }
    }
    
    public static void stopDMServices() {
        if(started && dmStarter != null) {
            DMStarter.log(2, "\nDM will stop it's services in a moment");
            // Closing the socket is what ends the blocking accept in DMServerSocket.start.
            DMServerSocket.stop();
            listeningSocket = false;
            started = false;
            dmStarter = null;
        }
    }
    
    
    
    public static boolean getLogDMCache() {
        return logDMCache;
    }
    
    
    
    protected class SocketStarter implements Runnable{
        
        public void run() {
            serverSocket = new DMServerSocket();
            DMServerSocket.start();
        }
        
    }
    private class ConfigEventListener extends LocalEventListener {
        public void processEvent(SEvent event) {
            // 16: new config available, 8192: delete realm, 8: new device caps available
            if(event.getID() == 16L) {
                // For this ID the payload is expected to be a NewConfigAvailableInfo.
                String filePath = ((NewConfigAvailableInfo) event.getPayload()).getFilename();
                DMStarter.log(2, "\nDM Recieved new config xml file available event: " + filePath + "\n");
                DMCacheCreator.queueNewConfigEvent(filePath);
            }else if(event.getID() == 8192L){
            		
            		String realm=((DeleteRealm) event.getPayload()).getRealm();
            		 DMStarter.log(2, "\nDM Recieved delete realm event: " + realm);          
            		 // A null realm is logged but not queued.
            		 if(realm!=null){
                     DMCacheCreator.queueDeleteRealmEvent(realm);
            		 }           	
            }
            else if(event.getID() == 8L) {
                // Device-caps events use the same payload type as config events but go to
                // DMDeviceCapsCacheCreator instead.
                String filePath = ((NewConfigAvailableInfo) event.getPayload()).getFilename();
                DMStarter.log(2, "\nDM Recieved new device caps xml file available event: " + filePath + "\n");
                DMDeviceCapsCacheCreator.queueNewDeviceCapsEvent(filePath);
            }
        }
    }
    
    protected  void readDMConfigOptions() {
        try {
            ProfileDictionary pd = new ProfileDictionary(DMStarter.DM_CFG_FILE);
            // Each boolean falls back to true when its key is absent.
            logDMCache = pd.getBooleanValue("log_dm_cache", true);
            logRadiusRequests = pd.getBooleanValue("log_radius_requests", true);
            logRadiusAccEvents = pd.getBooleanValue("log_radius_acc_events", true);
            logPostedAccEvents = pd.getBooleanValue("log_posted_acc_events", true);
            //ST specific options
            logDeviceCaps = pd.getBooleanValue("log_device_caps", true);//true is default
            
            //DM ACL specific options
            turnOnACL = pd.getBooleanValue("turn_on_acl", true);//true is default
            
            // st_caps_filename falls back to its current value; ST_Key_Prefix1 and st_script_file
            // use the single-argument lookup, with no default given here.
            st_caps_filename = pd.getStringValue("st_caps_filename", DMStarter.st_caps_filename);
            ST_Key_Prefix1 = pd.getStringValue("ST_Key_Prefix1");
            st_script_file = pd.getStringValue("st_script_file");
            DMStarter.log(3, "\nDM log options:  " +
                    "\n\tlogDMCache = " + logDMCache + "" +
                    "\tlogRadiusRequests = " + logRadiusRequests + "" +
                    "\tlogRadiusAccEvents = " + logRadiusAccEvents + "" +
                    "\tlogPostedAccEvents = " + logPostedAccEvents +"\n"+
                    "Is ACLs ON = "+turnOnACL +"\n"+
                    "st_caps_filename = " +st_caps_filename + "\n"+
                    "ST_Key_Prefix1 = "	+ ST_Key_Prefix1 + "\n"+
                    "st_script_file = " + st_script_file + "\n"); 
        } catch (Exception e) {
            // A failure partway through leaves the options read so far updated and the rest at
            // their previous values.
            DMStarter.log(7, "\nCan't read DM log options: " + e);
        }
    }
    
    
    public static void log(int level,String message){
    	// The level is passed through unchanged.
    	DeployerAgentDecisionManagerComponent.safeTrace(level,message);
    }

}
