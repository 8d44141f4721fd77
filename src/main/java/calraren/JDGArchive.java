/*
 * Opens a zipped archive package and accepts it only after checking two signed XML entries, then
 * exposes their parsed content and extracts the binary archive entries. The constructor parses
 * archiveInfo.xml and then archiveAccess.xml with JAXB through a digest stream. For each, it
 * RSA-decrypts the matching .sig entry with the embedded key and compares the decrypted digest
 * text with the digest from the stream. Any missing entry, read or parse failure, or mismatch ends
 * in a JDGArchiveException with a localized message. The open zip, parsed info and access log are
 * kept in fields for the extraction, getter and info-listing methods.
 */
package calraren;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

import jdbase.JDDigest;

import jdlocalizationsupport.JDLocalization;

import welsavel.JDDbInfoItem;

import zipandcrypto.JDRsaDecrypt;
import zipandcrypto.JDUnZipFile;
import zipandcrypto.JDigestInputStream;

public class JDGArchive {
    // key used to decrypt the signatures of the archive entries
    private static final byte pkey[]={
        /* KEY_PLACEHOLDER */
    };
    
    // name in archiv file  ".sig" = signature for given file
    private static final String ARCH_INFO = "archiveInfo.xml";
    /**
     * Signature entry for ARCH_INFO; its RSA-decrypted content is the digest text compared with
     * the digest taken while parsing ARCH_INFO.
     */
    private static final String ARCH_INFO_SIG = "archiveInfo.xml.sig";
    private static final String ARCH_ACCESS = "archiveAccess.xml";
    private static final String ARCH_ACCESS_SIG = "archiveAccess.xml.sig";
    /**
     * Public entry names of the binary payload; the alternate file and its header are extracted
     * together by unzipAlternativeArhiveFile2Dir.
     */
    public static final String ARCHIVE_FILE_NAME="archive.bin";
    public static final String ARCHIVE_ALTERNATE_FILE_NAME="archive.bin.001";
    public static final String ARCHIVE_HEADER_FILE_NAME="archive.bin.header";
    
    
    /**
     * Opened in the constructor and held for the object's lifetime, so the later extraction
     * methods read from the same zip.
     */
    private JDUnZipFile unzipFile;
    private JDArchiveAccessLog accessLog;
    private JDArchiveInfo info;
    private String dgaFile;
    
    private JDLocalization loc = new JDLocalization(this);
    
    /**
     * The info entry is verified before the access log, so a bad info entry is reported before the
     * access log is looked at.
     */
    public JDGArchive(String dgaFile) throws JDGArchiveException {
        this.dgaFile=dgaFile;
        try {
            // otevreni zip souboru
            unzipFile=new JDUnZipFile(dgaFile);
            if(!unzipFile.isThereZippedEntity(ARCH_INFO)){                // kontrola existence xml s digest inf
                throw new JDGArchiveException(loc.getLocalizedString("_txtMissingInfo")); // archive info chybi necitelnea
            }    
            // The same stream feeds the parser and then supplies the digest; the digest is fetched
            // only once parsing is done.
            JDigestInputStream zippedInputStream=unzipFile.getZippedDigestInputStream(ARCH_INFO);
            // y xml vpmoc jaxb nacteni xml
            info=JDArchiveInfo.loadObjectTreeFromStream(zippedInputStream);
            //  digest  pro info time prepare the signature
            JDDigest digest=zippedInputStream.getDigest();
            // nacist info buffer s signaturou
            byte[] cipherText=unzipFile.getZippedEntityAsByteArray(ARCH_INFO_SIG);
            // A null result means there is no signature entry, reported with the same message as a
            // missing info entry.
            if(cipherText==null) throw new JDGArchiveException(loc.getLocalizedString("_txtMissingInfo"));
            try {
                // dec signarture key se soukomym klicem
                byte[] decrypt=JDRsaDecrypt.decrypt(cipherText, pkey);
                // Decoded with the platform default charset, then parsed into a JDDigest for the
                // comparison.
                String str = new String(decrypt);
                JDDigest digDec=new JDDigest(str);
                //porovna zdigestem
                if(!digest.isSameAs(digDec)){
                    throw new JDGArchiveException(loc.getLocalizedString("_txtMissingInfo"));
                }
            } catch (Exception ex) {
                // This catch also takes the mismatch exception thrown just above, so every failure
                // in the block, mismatch included, leaves with the same _txtMissingInfo message.
                throw new JDGArchiveException(loc.getLocalizedString("_txtMissingInfo"));
            }
            // kontrola pro access time prepare the signature
            if(!unzipFile.isThereZippedEntity(ARCH_ACCESS)){
                throw new JDGArchiveException(loc.getLocalizedString("_txtMissingAccessLog"));
            }    
            // Same verification as for the info entry, applied to the access log, with
            // _txtMissingAccessLog for every failure.
            JDigestInputStream zippedInputStream1=unzipFile.getZippedDigestInputStream(ARCH_ACCESS);
            // read xml by jaxb
            accessLog=JDArchiveAccessLog.loadObjectTreeFromStream(zippedInputStream1);
            //  digest  pro info time  prepare the signature
            JDDigest digest1=zippedInputStream1.getDigest();
            // read signature buffer 
            byte[] cipherText1=unzipFile.getZippedEntityAsByteArray(ARCH_ACCESS_SIG);
            if(cipherText1==null) throw new JDGArchiveException(loc.getLocalizedString("_txtMissingAccessLog"));
            try {
                // dec signarture key se soukomym klicem
                byte[] decrypt1=JDRsaDecrypt.decrypt(cipherText1, pkey);
                String str1 = new String(decrypt1);
                JDDigest digDec1=new JDDigest(str1);
                //porovna zdigestem
                if(!digest1.isSameAs(digDec1)){
                    throw new JDGArchiveException(loc.getLocalizedString("_txtMissingAccessLog"));
                }
            } catch (Exception ex) {
                throw new JDGArchiveException(loc.getLocalizedString("_txtMissingAccessLog"));
            }
        } catch (IOException ex) {
            // Raised when opening the zip or reading an entry fails outside the inner blocks; JAXB
            // parse failures below get the same message.
            throw new JDGArchiveException(loc.getLocalizedString("_txtMissingArchive"));
        } catch (JAXBException ex) {
           throw new JDGArchiveException(loc.getLocalizedString("_txtMissingArchive"));
        }
    }

    /**
     * Raw archive extraction ,without decryption,without hex-dumping
     * @param dir - target directory
     * @return true if the archive entry was extracted
     */
    public boolean unzipArhiveFile2Dir(String dir){
        return unzipFile.unzipEntity2File(ARCHIVE_FILE_NAME, dir);
    } 
    
    /**
     * Writes archive.bin.001 and archive.bin.header into dir as archive.001 and archive.header.
     * The header is tried only if the first extraction succeeded, so true means both succeeded.
     */
    public boolean unzipAlternativeArhiveFile2Dir(String dir){
        boolean res= unzipFile.unzipEntity2File(ARCHIVE_ALTERNATE_FILE_NAME, dir,"archive.001");
        if(res){
            res=unzipFile.unzipEntity2File(ARCHIVE_HEADER_FILE_NAME, dir,"archive.header");
        }
        return res;
    } 
    
    public JDArchiveAccessLog getAccessLog() {
        return accessLog;
    }

    public JDArchiveInfo getInfo() {
        return info;
    }
    
    /**
     * Appends to the caller's list, in this fixed order, six labelled entries taken from the app
     * and DIL sections of the info parsed in the constructor.
     */
    public void addArchiveInfo2(List<JDDbInfoItem> infolist){
        addItem2Info(infolist, loc.getLocalizedString("_txtApp"), info.getAppInfo().getDevName());
        addItem2Info(infolist, loc.getLocalizedString("_txtSw"), info.getAppInfo().getDevSwVersion());
        addItem2Info(infolist, loc.getLocalizedString("_txtVersion"), info.getAppInfo().getDevCfg());
        addItem2Info(infolist, loc.getLocalizedString("_txtDil"), info.getDilInfo().getDiagUnitName());
        addItem2Info(infolist, loc.getLocalizedString("_txtDilPosition"), info.getDilInfo().getDiagUnitPosition());
        addItem2Info(infolist, loc.getLocalizedString("_txtDevUnitId"), info.getAppInfo().getDevUnitId());
        // Each specific value whose key is exactly UIC adds one more entry, so repeated UIC keys
        // give repeated entries and no UIC key adds none.
        List<JDAppSpecificValue> specificValues = info.getAppInfo().getSpecificValues();
        for(JDAppSpecificValue specificValue:specificValues) {
            if(specificValue.getKey().equals("UIC")){
                addItem2Info(infolist,loc.getLocalizedString("_txtUIC"), specificValue.getValue());
            }
        }
    }
 
    private static void addItem2Info(List<JDDbInfoItem> infolist,String key,String value){
        infolist.add(new JDDbInfoItem(key, value));
    }

    public String getDgaFile() {
        return dgaFile;
    }
    
}
