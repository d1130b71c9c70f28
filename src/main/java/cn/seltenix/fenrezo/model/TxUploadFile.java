/*
 * Serializable pair of strings linking a temporary file name to a file path, read and replaced
 * through plain getters and setters.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;

public class TxUploadFile implements Serializable {
    private String tmpTxFileName;
    private String filepath;

    public String getFilepath() {
        return filepath;
    }

    public String getTmpTxFileName() {
        return tmpTxFileName;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setTmpTxFileName(String tmpTxFileName) {
        this.tmpTxFileName = tmpTxFileName;
    }
}
