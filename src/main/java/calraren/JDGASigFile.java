/*
 * Helpers that turn a byte array into a lowercase hexadecimal SHA-1 string, plus a main that
 * hashes a signed file, reads its signature and a key file, prints the key as a Java array
 * literal, and prints the signature decrypted with that key next to the hash.
 */
package calraren;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jdbase.JDDigest;
import jdbase.JDDigestFile;
import jdbase.JDFile;

import zipandcrypto.JDKeyPairTools;
import zipandcrypto.JDRsaDecrypt;

public class JDGASigFile {

    
    /**
     * Returns null after printing the error if the runtime offers no SHA-1 provider; otherwise 40
     * hex characters for the 20-byte digest.
     */
    public static String toSHA1(byte[] convertme) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        
        return getDigestAsString(md.digest(convertme));
    }

    
    /**
     * Each byte becomes exactly two lowercase hex digits, so the string is twice the array length;
     * an empty array yields an empty string.
     */
    public static String getDigestAsString(byte[] digest){
        String res = "";
        
        for (int i = 0; i < digest.length; i++) {
                    byte b =  digest[i];
                    int byte1;
                    // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example
                    // -1 becomes 255, printed as ff.
                    if (b < 0)
                            byte1 = b + 256;
                    else
                            byte1 = b;
                    
                    String subres = Integer.toHexString(byte1);
                    // Pads single digits, so 10 prints as 0a rather than a, and every byte keeps
                    // two characters.
                    if (subres.length() == 1)
                            subres = "0" + subres;
                    
                    res += subres;
            }
        
        return res;        
    }
    
    
    
    public static void main(String[] args) throws IOException, Exception {
        
        JDDigestFile fd = new JDDigestFile("SHA-1");  
        
        JDDigest sum = fd.sumAsJDDigest(new File("./podpisanesubory/archiveInfo.xml"));

        System.out.println("sum:" + sum.getDigestAsString());
        
        byte[] cipherText = JDFile.readFileAsArray("./podpisanesubory/archiveInfo.xml.sig");
        
        byte[] pkey = JDKeyPairTools.readKey("./podpisanesubory/private_key.der");
        
        String pkeyAsString = JDKeyPairTools.printKeyAsJavaArrayString(pkey);
        
        System.out.println("pkeyAsString = " + pkeyAsString);
        
        byte[] decrypt = JDRsaDecrypt.decrypt(cipherText, "./podpisanesubory/private_key.der");
        
        String str = new String(decrypt);
        System.out.println("str = " + str);
        
    }
    
}
