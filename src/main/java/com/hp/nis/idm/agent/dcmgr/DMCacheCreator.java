/*
 * Runs one background worker that applies configuration changes in order from a static queue. A
 * queued file path is parsed into a DMCache while AccessRequestRunner.realmUsersLookup is locked.
 * The cache is then handed to AccessRequestRunner.newCacheReady, and success or failure is
 * reported through DMStarter.eventProxy when it is set. A queued DeleteRealmCache is passed to
 * AccessRequestRunner.deleteRealmCache. The queue methods start the worker on first use.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.util.ObjectQueue;
import com.hp.nis.idm.common.DMConfigParseResult;
import com.hp.nis.idm.common.RadiusServerConfigurationChangedInfo;

import java.util.Date;

public class DMCacheCreator implements Runnable
{
   /**
    * Created by the constructor, so it exists once startCacheCreator has run; the queue methods
    * call that first.
    */
   private static ObjectQueue queue;
   private static DMCacheCreator cacheCreator;
   private static boolean started = false;
   private static boolean running;

    /**
    	 * No args constructor class for DMCacheCreator.
    	 *
    	 */
   private DMCacheCreator()
   {
       queue = new ObjectQueue();
   }
   
   /**
    * Creates the instance and its thread only while cacheCreator is null.
    */
   public static void startCacheCreator()
   {
       if (cacheCreator == null)
       {
           cacheCreator = new DMCacheCreator();
           (new Thread(cacheCreator)).start();
       }
   }

    /**
    	 * Stop the access request runner
    	 *
    	 */
   public static void stopAccessRequestRunner()
   {
       // When started is true, clearing cacheCreator ends the run loop after the next item it
       // takes.
       if (started)
          cacheCreator = null;
   }

    /**
    	 * Queues the path of a new configuration file so that a cache
    	 * is created from it.
    	 *
    	 *@param xmlFilePath the configuration file to process.
    	 */
   public static void queueNewConfigEvent(String xmlFilePath)
   {
       if (cacheCreator == null)
           startCacheCreator();

       // Null or empty paths are dropped, though the worker is still started.
       if (xmlFilePath != null && xmlFilePath.length() > 0)
           queue.postObject(xmlFilePath);
       
   }
   
   protected static void queueDeleteRealmEvent(String realmName)
   {
      if (cacheCreator == null)
         startCacheCreator();

      if (realmName != null && realmName.length() > 0)
         queue.postObject(new DeleteRealmCache(realmName));
   }
   
   public void run()
   {
       // The loop condition is checked only between items, since waitForObject blocks until
       // something is posted.
       while (cacheCreator != null)
       {
           Object queueItem = queue.waitForObject();

           if (queueItem instanceof String)
           {
        	   	String xmlFilePath = (String)queueItem;
        	  	try{
        	   	DMCache aCache = null;
                
                // Makes sure the runner exists before a cache is handed to it.
                AccessRequestRunner.startAccessRequestRunner();
                
                // Parsing holds the same lock as other code synchronizing on realmUsersLookup, so
                // that code cannot run during the parse.
                synchronized (AccessRequestRunner.realmUsersLookup)
                {
                    aCache = DMCache.createDMCache(xmlFilePath);
                }
                
                if (DMStarter.logDMCache)
                    DMStarter.log(1,aCache.print());
                
                // Only a cache with no configuration errors goes to the runner. The Deployer event
                // carries the parse result to both the server and local listeners, and a separate
                // IDMAgentEvents event reports the realm, server IP and deploy time.
                if (aCache.configErrMsgs.length() < 1)
                {
                	AccessRequestRunner.newCacheReady(aCache);
                    if (DMStarter.eventProxy != null)
					{
                                            DMStarter.eventProxy.sendServerEvent( new SEvent( "Deployer", 256L, new DMConfigParseResult(true, "", xmlFilePath, DMStarter.dmIP) ) );
                                            DMStarter.eventProxy.sendLocalEvent( new SEvent( "Deployer", 256L, new DMConfigParseResult(true, "", xmlFilePath, DMStarter.dmIP) ) );
                                            RadiusServerConfigurationChangedInfo rsccInfo = new RadiusServerConfigurationChangedInfo();
                                            rsccInfo.realmName = aCache.realm;
                                            rsccInfo.radiusServerIP = DMStarter.dmIP;
                                            rsccInfo.deployedDate = new Date();
                                            DMStarter.eventProxy.sendServerEvent(new SEvent("IDMAgentEvents", 4L, rsccInfo));
					}
                }
                else {
					if (DMStarter.eventProxy != null)
					{
                                            DMStarter.eventProxy.sendLocalEvent( new SEvent( "Deployer", 256L, new DMConfigParseResult(false, aCache.configErrMsgs.toString(), xmlFilePath, DMStarter.dmIP) ) );
		                	DMStarter.eventProxy.sendServerEvent( new SEvent( "Deployer", 256L, new DMConfigParseResult(false, aCache.configErrMsgs.toString(), xmlFilePath, DMStarter.dmIP) ) );
					}

				}
        	  	}catch (DMCacheException ce)
        	  	{
                    ce.printStackTrace();
	                DMStarter.log(8,"DMCacheException: "+ce.getMessage());
                   							                       
		                if (DMStarter.eventProxy != null)
		                {
		                	DMStarter.eventProxy.sendLocalEvent( new SEvent( "Deployer", 256L, new DMConfigParseResult(false, ce.getMessage(), xmlFilePath, DMStarter.dmIP) ) );
			                DMStarter.eventProxy.sendServerEvent( new SEvent( "Deployer", 256L, new DMConfigParseResult(false, ce.getMessage(), xmlFilePath, DMStarter.dmIP) ) );
		                }
                }
           } 
           			else if (queueItem instanceof DeleteRealmCache)
           			{
           				AccessRequestRunner.deleteRealmCache((DeleteRealmCache)queueItem);
           			}
       }      
   }
}
