/*
 * Loads a byte sequence from a text array file, wraps it in a JDBuff and runs JDDecoderProcessor
 * over it. It takes the app form of the result when asApp is true and the plain form otherwise.
 * decodeFile writes that tree to an XML file, while decodeCppFileDecoder hands the tree back to
 * the caller.
 */
package taldavel;

import java.util.Vector;

import jdbase.JDBuff;
import jdbase.JDLogger;
import jdbase.JDTxtArrayLoader;

import processors.JDDecoderProcessor;

import welsavel.JDWelsaVel;

/**
 *
 * Prosty dekoder ktory dekoduje plik reprezentowany jako tablica w txt.
 * Dekoduje od razu do postaci do dalszej obróbki w aplikacji.
 * 
 *
 */
public class JDDecodeCppTxtDecoderFromFile {
    
    public static void main(String[] args){
        // Input and output share the fixed directory ./ls06_ino/, relative to the working
        // directory.
        String fileInDir = "./ls06_ino/";
        String fileOutDir = "./ls06_ino/";
        
        String fileIn = fileInDir+"allInstaces.dmDecoder";
        String fileOut = fileOutDir+"kbt.xml";
        decodeFile(fileIn, fileOut, true);
        
    }
    
    public static void decodeFile(String fileIn, String fileOut, boolean asApp){
        Vector<Byte> res = new Vector<Byte>();
        // System.exit ends the whole JVM on a load failure, so decodeFile does not suit a
        // longer-running caller; a decode failure, by contrast, just writes nothing.
        if(JDTxtArrayLoader.loadArray(res, fileIn)==-1){
            System.out.println("txt data loading failed");
            System.exit(1);
        }
        JDBuff decoder = new JDBuff(res);
        JDDecoderProcessor decProc = new JDDecoderProcessor();
        boolean decoded = decProc.process(0, 0, decoder, null);
        if(decoded) {
            if(asApp)
                JDWelsaVel.saveObjectTree(decProc.getDecoderAsApp(), fileOut);
            else
                JDWelsaVel.saveObjectTree(decProc.getDecoder(), fileOut);
        }
    }
    
    public static JDWelsaVel decodeCppFileDecoder(String fileIn, boolean asApp){
        Vector<Byte> res = new Vector<Byte>();
        if(JDTxtArrayLoader.loadArray(res, fileIn)==-1){
            JDLogger.MsgE("txt data loading failed");
            // Null here and at the end covers both a load failure and a decode failure, so callers
            // cannot tell them apart.
            return null;
        }
        JDBuff decoder = new JDBuff(res);
        JDDecoderProcessor decProc = new JDDecoderProcessor();
        boolean decoded = decProc.process(0, 0, decoder, null);
        if(decoded) {
            if(asApp)
                return decProc.getDecoderAsApp();
            else
                return decProc.getDecoder();
        }
        return null;
    }
}
