/*
 * Decodes one decoder buffer with JDDecoderProcessor and saves the tree as DECAPP_<hash>.xml or
 * DEC_<hash>.xml under dir, which is prepended as is and so needs its trailing separator.
 */
package taldavel;

import jdbase.JDBuff;

import processors.JDDecoderProcessor;

import welsavel.JDWelsaVel;

public class JDDecodeDecoder {
    
    public static boolean processDecoder(long hash, JDBuff decoder, String dir, boolean asApp){
        boolean res = false;
        try{
            JDDecoderProcessor decProc = new JDDecoderProcessor();
            boolean decoded = decProc.process(0, 0, decoder, null);
            if(decoded) {
                if(asApp)
                    JDWelsaVel.saveObjectTree(decProc.getDecoderAsApp(), dir+"DECAPP_"+hash+".xml");
                else    
                    JDWelsaVel.saveObjectTree(decProc.getDecoder(), dir+"DEC_"+hash+".xml");
            }        
            // Reached even when process returns false, so the result is false only when an
            // exception is thrown.
            res = true;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return res;
    }
}
