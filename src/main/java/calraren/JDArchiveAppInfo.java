/*
 * Holds the description of the device and application that produced an archive, plus a list of
 * extra JDAppSpecificValue entries. It is a plain mutable bean with getter and setter pairs;
 * JDArchiveInfo embeds it as the devInfo element of its archiveInfo document and reads devId from
 * it when checking for supported devices.
 */
package calraren;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Popis aplikacie tvorcu Archivu
 */
public class JDArchiveAppInfo {

    
    String devId;
    String devName;
    String devSwVersion;
    String devCfg;
    String devCfgVersion;
    String devUnitId;   //dallas
    String DgaArchivePrefix;
    
    String appName;
    String appVersion;
    String appCfg;
    /**
     * Stays false, as any boolean field does, until setDecoderInArchive is called.
     */
    boolean decoderInArchive;

    /**
     * Extra key/value entries, written as repeated appSpecificInfo elements; the getter hands out
     * this same list, which is how JDArchiveInfo.main fills it.
     */
    @XmlElement(name = "appSpecificInfo")
    private List<JDAppSpecificValue> specificValues = new ArrayList<JDAppSpecificValue>();

    public JDArchiveAppInfo() {
    }

    /**
     * Sets only the application fields; the device fields stay null until their setters are
     * called.
     */
    public JDArchiveAppInfo(String appName, String appVersion, String appCfg) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.appCfg = appCfg;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppCfg() {
        return appCfg;
    }

    public void setAppCfg(String appCfg) {
        this.appCfg = appCfg;
    }

    public boolean isDecoderInArchive() {
        return decoderInArchive;
    }

    public void setDecoderInArchive(boolean decoderInArchive) {
        this.decoderInArchive = decoderInArchive;
    }
    
    

    public List<JDAppSpecificValue> getSpecificValues() {
        return specificValues;
    }

    /**
     * JDArchiveInfo.isSupportedDevice compares each supported device name against this value with
     * an exact, case-sensitive match.
     */
    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevCfg() {
        return devCfg;
    }

    public void setDevCfg(String devCfg) {
        this.devCfg = devCfg;
    }

    public String getDevCfgVersion() {
        return devCfgVersion;
    }

    public void setDevCfgVersion(String devCfgVersion) {
        this.devCfgVersion = devCfgVersion;
    }

    public String getDevUnitId() {
        return devUnitId;
    }

    public void setDevUnitId(String devUnitId) {
        this.devUnitId = devUnitId;
    }

    public String getDgaArchivePrefix() {
        return DgaArchivePrefix;
    }

    public void setDgaArchivePrefix(String DgaArchivePrefix) {
        this.DgaArchivePrefix = DgaArchivePrefix;
    }

    public String getDevSwVersion() {
        return devSwVersion;
    }

    public void setDevSwVersion(String devSwVersion) {
        this.devSwVersion = devSwVersion;
    }
    
    
}
