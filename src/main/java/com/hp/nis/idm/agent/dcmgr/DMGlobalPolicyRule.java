/*
 * Describes a realm-wide policy rule that adds who it targets to what DMPolicyRule holds. The
 * target is all users, one user name or one access policy group. The four constructors differ only
 * in whether a location and a time span are passed on to the superclass, and each then sets the
 * same three targets.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.util.TimeSpan;

/**
 * A realm-wide rule, checked before the group rules, that targets all users, one user or one
 * access policy group.
 */
public class DMGlobalPolicyRule extends DMPolicyRule {
    protected boolean allUsers;
    protected String user;
    protected String apg;

    public DMGlobalPolicyRule(int sqno, DMAccessProfile profile, String system, DMHi hiPolicy,
    boolean allUsers, String user, String apg, String ESSID) {
        super(sqno, profile, system, hiPolicy, ESSID);
        // Set after super so the superclass is fully built before the target fields are filled.
        setTargets(allUsers, user, apg);
    }

    public DMGlobalPolicyRule(int sqno, TimeSpan time, DMAccessProfile profile, String system, DMHi hiPolicy,
    boolean allUsers, String user, String apg, String ESSID) {
        super(sqno, time, profile, system, hiPolicy, ESSID);
        setTargets(allUsers, user, apg);
    }

    public DMGlobalPolicyRule(int sqno, DMLocation location, TimeSpan time, DMAccessProfile profile,
    String system, DMHi hiPolicy, boolean allUsers, String user, String apg, String ESSID) {
        super(sqno, location, time, profile, system, hiPolicy, ESSID);
        setTargets(allUsers, user, apg);
    }

    public DMGlobalPolicyRule(int sqno, DMLocation location, DMAccessProfile profile, String system,
    DMHi hiPolicy, boolean allUsers, String user, String apg, String ESSID) {
        super(sqno, location, profile, system, hiPolicy, ESSID);
        setTargets(allUsers, user, apg);
    }

    private void setTargets(boolean allUsers, String user, String apg) {
        this.allUsers = allUsers;
        this.user = user;
        this.apg = apg;
    }

    /**
     * All users, the named user in any case, or the members of the named group.
     */
    public boolean userTargeted(String userName, String apgName) {
        // The user name matches in any case, but the group name must match exactly; for example, a
        // group "staff" doesn't target apgName "Staff". If allUsers is false and both user and apg
        // are null, no user is targeted, because equalsIgnoreCase and equals return false for a
        // null argument.
        return allUsers || (userName != null && userName.equalsIgnoreCase(user))
            || (apgName != null && apgName.equals(apg));
    }

    public String print() {
        // The targets are printed first, followed by the superclass's own print on a new,
        // tab-indented line.
        return "Global rule for all users = " + allUsers + ", user = " + user + ", APG = " + apg
            + "\n\t" + super.print();
    }
}
