/*
 * Plain mutable holder for the diagnostic unit's position, name, version and unit id, kept by
 * JDArchiveInfo as its dilInfo part.
 */
package calraren;

/**
 * informacie o verzii JCDL311 alebo diagnostickej jednoteke 
 *
 */
public class JDArchiveDiLInfo {

    String diagUnitPosition;                //A, B,..., nadbytocny stroj
    String diagUnitName;                    //DGB nebo KBT
    String diagUnitVersion;                 //verze jcdl311
    String diagUnitID;                      //Dallas

    public JDArchiveDiLInfo() {
    }

    /**
     * Argument order is position, name, version, id; JDArchiveInfo.main passes "A", "DGB", "asdf",
     * "123456" in that order.
     */
    public JDArchiveDiLInfo(String diagUnitPosition, String diagUnitName, String diagUnitVersion, String diagUnitId) {
        this.diagUnitPosition = diagUnitPosition;
        this.diagUnitName = diagUnitName;
        this.diagUnitVersion = diagUnitVersion;
        this.diagUnitID = diagUnitId;
    }

    public String getDiagUnitPosition() {
        return diagUnitPosition;
    }

    public void setDiagUnitPosition(String diagUnitPosition) {
        this.diagUnitPosition = diagUnitPosition;
    }

    public String getDiagUnitName() {
        return diagUnitName;
    }

    public void setDiagUnitName(String diagUnitName) {
        this.diagUnitName = diagUnitName;
    }

    public String getDiagUnitVersion() {
        return diagUnitVersion;
    }

    public void setDiagUnitVersion(String diagUnitVersion) {
        this.diagUnitVersion = diagUnitVersion;
    }

    public String getDiagUnitID() {
        return diagUnitID;
    }

    /**
     * The getter and setter spell the property diagUnitID, while the constructor parameter is
     * diagUnitId; both store into the same field.
     */
    public void setDiagUnitID(String diagUnitId) {
        this.diagUnitID = diagUnitId;
    }
}
