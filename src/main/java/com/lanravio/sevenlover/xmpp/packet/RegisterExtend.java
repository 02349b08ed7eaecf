/*
 * Writes a registration answer as a result IQ. The string fields become escaped child elements in
 * a fixed order, each left out when null, followed by is_up and an optional conflict marker. Only
 * setters exist; the values are read only when the XML is built.
 */
package com.lanravio.sevenlover.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The server's answer to an account registration: &lt;query xmlns="im:extend:register"&gt; with the
 * account's username, user_id, union_id and is_up ("1" once the profile is complete), plus
 * &lt;conflict/&gt; when the account already existed.
 */
public class RegisterExtend extends IQ {

    private boolean conflict;
    private String username;
    private String userId;
    private String union_id;
    private boolean complate;

    public RegisterExtend() {
        setType(Type.RESULT);
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public void setComplate(boolean complate) {
        this.complate = complate;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"im:extend:register\">");
        append(buf, "username", username);
        append(buf, "user_id", userId);
        append(buf, "union_id", union_id);
        // Unlike the other fields, is_up is always written, as 1 or 0.
        append(buf, "is_up", complate ? "1" : "0");
        if (conflict) {
            buf.append("<conflict/>");
        }
        return buf.append("</query>").toString();
    }

    /**
     * Writes <name>value</name>. The tag name is not escaped, so it must be a valid element name,
     * as all four names passed in here are.
     */
    private static void append(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value))
                    .append("</").append(name).append('>');
        }
    }
}
