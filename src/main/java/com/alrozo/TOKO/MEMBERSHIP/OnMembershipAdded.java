/*
 * Callback that DialogAddMembership is given; MembershipActivity implements it to reload levels.
 */
package com.alrozo.TOKO.MEMBERSHIP;

public interface OnMembershipAdded {
    void onMembershipAdded();
}
