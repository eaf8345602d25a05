package com.hp.nis.idm.agent.dcmgr;

import java.io.File;

public class DMServer {
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The relative path is resolved against the working directory. A missing file ends the
        // process with status 1.
        String xmlFileName = "idm/data/ConfigData.xml";
        File xmlFile = new File(xmlFileName);
        if(xmlFile == null || !xmlFile.exists()) {
            System.out.println("\nConfig data file \"ConfigData.xml\" is missing in agent/idm/data directory");
            System.out.println("\nNow exiting...\n");
            System.exit(1);
        }
        
        // Services are started first, then the file is queued for loading into the cache.
        DMStarter.startDMServices();
        //In default case, attempt to load XML to cache as well
        DMCacheCreator.queueNewConfigEvent(xmlFileName);
    }
    
}
