/*
 * Lists the kinds of operator action; each constant carries an index into parallel text arrays, so
 * getEnDesc and getCsDesc look up the English or Czech description by that index.
 */
package calraren;

/**
 * Typ akcie vykonanej operatorom 
 * 
 */
public enum JDArchiveAction {
    /**
     * Each number must equal the position of the constant's texts in enTxt and csTxt; for example
     * TS(8) maps to enTxt[8], "Time Set". A new constant needs entries at the same index in both
     * arrays, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    AC(0), ACE(1), AD(2), IC(3), IE(4), IF(5), HD(6), PF(7), TS(8), HF(9);

    private static String abbr[] = new String[]{"AC", "ACE", "AD", "IC", "IE", "IF", "HD", "PF", "TS", "HF"};
    private static String enTxt[] = new String[]{"Archive Copying", "Archive Copying Error",
        "Archive Deleting", "Identification Creating", "Identification Editing", "Identification Failure",
        "History file Deleting", "Personal authorization Failed", "Time Set", "History Failure"};

    private static String csTxt[] = new String[]{"Kopírování archivu diagnostických dat", 
    "Neúspěšně dokončené kopírování archivu diagnostických dat",
    "Smazání archivu diagnostických dat",
    "Vytvoření identifikačního souboru", "Editace identifikačního souboru", 
    "Odepření přístupu k JCDL311 – .nekonzistentní identifikační soubor", 
    "Smazání údajů v přístupovém souboru",
    "Odepření přístupu k JCDL311 - selhání autorizace",
    "Nastavení času JCDL311",
    "Cyba historie archivu"};
    
    private int action = 0;

    private JDArchiveAction(int action) {
        this.action = action;
    }

    public String getCsDesc() {
        return csTxt[action];
    }

    public String getEnDesc() {
        return enTxt[action];
    }
}
