/*
 * Holds a named set of policy rules, flagged as default or not, that can be sorted in place and
 * rendered as text.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.util.Arrays;

public class DMAPGroup extends DMBase {
    protected String name;
    protected boolean defaultAPG;
    protected DMPolicyRule[] rules;
    protected boolean sortedRules = false;


    public DMAPGroup(String apgName, DMPolicyRule[] rules) {
	name = apgName;
	this.rules = rules;
	defaultAPG = false;
    }


   public String getName()
   {
      return name;
   }

    public DMAPGroup(String apgName, DMPolicyRule[] rules, boolean  defaultAPG) {
	this(apgName, rules);
	this.defaultAPG = defaultAPG;
    }

    /**
     * Arrays.sort uses the rules' natural ordering, so DMPolicyRule must be Comparable;
     * sortedRules becomes true even when rules is null.
     */
    public void sort() {
	if (rules != null)
	    Arrays.sort(rules);
	sortedRules = true;	
    }

    public String print() {
    	String str = "\nGroup Name = " + name + ", Is Default APG = " + defaultAPG +
     " -- Rules follow";
	

 	// A null rules array prints a note, while an empty array prints only the header.
 	if (rules == null)
        {
	    str = str + "\n\t No rules found";
             return str;
        }

	for (int i=0; i < rules.length; i++) {
	    str = str + "\n\n\t" + rules[i].print();
        }

	return str;

    }



}
