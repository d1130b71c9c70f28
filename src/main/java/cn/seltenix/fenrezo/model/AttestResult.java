/*
 * Serializable holder for the outcome of an attestation step: a code, a pass/fail status, a link
 * for a back button and a message, each set and read through plain accessors.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class AttestResult implements Serializable{

    private String attestCode;

    /**
     * Starts false, so a result on which setAttestStatus was never called reads as not passed.
     */
    private boolean attestStatus = false;

    private String backBtnLink;

    private String msg;

    public String getAttestCode() {
        return attestCode;
    }

    public String getBackBtnLink() {
        return backBtnLink;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isAttestStatus() {
        return attestStatus;
    }

    public void setAttestCode(String attestCode) {
        this.attestCode = attestCode;
    }

    public void setAttestStatus(boolean attestStatus) {
        this.attestStatus = attestStatus;
    }

    public void setBackBtnLink(String backBtnLink) {
        this.backBtnLink = backBtnLink;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
