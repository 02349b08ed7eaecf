/*
 * Holds one multi-user-chat user's JID, nickname, role and affiliation, and turns Smack's
 * lowercase string values into enums. One constructor reads these fields from an Affiliate and the
 * other from an Occupant; the is methods compare the stored affiliation with a single constant
 * each.
 */
package com.lanravio.sevenlover.xmpp;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.Occupant;

import java.util.Locale;

public class RoomUser {

    /**
     * SUBCHIEF is an extra value next to the usual XMPP affiliations, so that a server's
     * "subchief" can be parsed.
     */
    public enum Affiliation {
        OWNER, SUBCHIEF, ADMIN, MEMBER, OUTCAST, NONE
    };

    public enum Role {
        MODERATOR, PARTICIPANT, VISITOR, NONE
    };

    private Role role;
    private Affiliation affiliation;
    private String nick;
    private String jid;

    public RoomUser() {
    }

    public RoomUser(Affiliate affiliate) {
        jid = affiliate.getJid();
        nick = affiliate.getNick();
        setRole(affiliate.getRole());
        setAffiliation(affiliate.getAffiliation());
    }

    public RoomUser(Occupant occupant) {
        jid = occupant.getJid();
        nick = occupant.getNick();
        setRole(occupant.getRole());
        // Smack 3.2.1 has no subchief flag: the server reports it as the affiliation "subchief".
        if ("subchief".equals(occupant.getAffiliation())) {
            setAffiliation("subchief");
        } else {
            setAffiliation(occupant.getAffiliation());
        }
    }

    /**
     * Uppercases with the English locale so "owner" becomes OWNER on any device locale. A string
     * outside the enum makes valueOf throw IllegalArgumentException, and null throws
     * NullPointerException.
     */
    void setAffiliation(String affiliation) {
        this.affiliation = Affiliation.valueOf(affiliation.toUpperCase(Locale.ENGLISH));
    }

    public Affiliation getAffiliation() {
        return affiliation;
    }

    /**
     * The same conversion as for affiliation: "moderator" becomes MODERATOR, and unknown or null
     * values throw.
     */
    void setRole(String role) {
        this.role = Role.valueOf(role.toUpperCase(Locale.ENGLISH));
    }

    public Role getRole() {
        return role;
    }

    /**
     * Checks OWNER only; a SUBCHIEF affiliation makes this and isAdmin false.
     */
    public boolean isOwer() {
        return Affiliation.OWNER.equals(affiliation);
    }

    public boolean isAdmin() {
        return Affiliation.ADMIN.equals(affiliation);
    }

    public boolean isMember() {
        return Affiliation.MEMBER.equals(affiliation);
    }

    public boolean isOutcast() {
        return Affiliation.OUTCAST.equals(affiliation);
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public String toString() {
        return "RoomUser [jid=" + jid + ", affiliation=" + affiliation + ", role=" + role + ", nick=" + nick + "]";
    }
}
