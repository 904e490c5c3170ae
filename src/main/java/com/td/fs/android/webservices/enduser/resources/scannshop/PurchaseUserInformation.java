package com.td.fs.android.webservices.enduser.resources.scannshop;

import java.io.Serializable;

/**
 * Name, surname and fiscal number of the buyer.
 */
public class PurchaseUserInformation implements Serializable {

    private static final long serialVersionUID = -2279794788525037788L;

    private String name;
    private String surname;
    private String fiscalNumber;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the surname
     */
    public String getSurname() {
        return surname;
    }

    /**
     * @param surname
     *            the surname to set
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * @return the fiscalNumber
     */
    public String getFiscalNumber() {
        return fiscalNumber;
    }

    /**
     * @param fiscalNumber
     *            the fiscalNumber to set
     */
    public void setFiscalNumber(String fiscalNumber) {
        this.fiscalNumber = fiscalNumber;
    }
}
