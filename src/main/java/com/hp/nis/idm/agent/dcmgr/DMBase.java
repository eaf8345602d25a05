/*
 * Base for configuration objects: serializable, carrying a dbid string and an empty cleanup hook
 * that subclasses may override.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.io.Serializable;

public  class DMBase implements Serializable
{
   protected String m_dbid;

   public void setDbid(String id){
      m_dbid = id;
   }

   public String getDbid(){
      return m_dbid;
   }
   public void cleanup()
   {

   }

   
}
