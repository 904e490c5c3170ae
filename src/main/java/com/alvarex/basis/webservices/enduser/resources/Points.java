/*
 * Serializable record of a points amount with its expiration date and an expired flag. The date is
 * kept as an unparsed string, and the flag is set separately, not derived from it.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public class Points implements Serializable{

    private static final long serialVersionUID = -8344896273627956739L;
    
    private String expirationDate; 
    /**
     * A primitive long, so it defaults to 0 when never set.
     */
    private long points;
    private boolean isExpired;
    
    public String getExpirationDate() {
        return expirationDate;
    }
    
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
    
    public long getPoints() {
        return points;
    }
    
    public void setPoints(long points) {
        this.points = points;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }
    
}
