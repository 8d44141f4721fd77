package calraren;

import javax.xml.bind.annotation.XmlElement;

/**
 * Zaznam o prihlaseni, odhlaseni k JCDL311
 *
 */
public class JDArchiveAccessItem {
    /**
     * Stored as a raw long in the "accessTime" element; no time zone is kept with it.
     */
    @XmlElement(name = "accessTime")
    private long time;                  //unix time acces to JCDL 311
    @XmlElement(name = "userID")
    private String userId;              //Login name or a hostname
    /**
     * May be null after loading an unknown or missing action; addAccessLog2Doc prints "N/A" then.
     */
    @XmlElement(name = "action")
    private JDArchiveAction action;     //one of the JDArchiveAction values

    public JDArchiveAccessItem() {
    }

    public JDArchiveAccessItem(long time, String userId, JDArchiveAction action) {
        this.time = time;
        this.userId = userId;
        this.action = action;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public JDArchiveAction getAction() {
        return action;
    }
    
}
