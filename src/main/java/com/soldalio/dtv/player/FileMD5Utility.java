/*
 * Computes MD5 digests as lowercase hex strings, either for one file or for the files inside a
 * directory. Input is streamed in 1024-byte chunks, and any exception makes the method return
 * null. The hex is built with BigInteger, which drops leading zeros, so a digest whose first byte
 * is 0x0f yields 31 characters instead of 32.
 */
package com.soldalio.dtv.player;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public class FileMD5Utility {

	public FileMD5Utility() {

	}

	public static String getFileMD5(File file) {
		// Returns null for a directory or a missing path instead of throwing.
		if(file.isFile() == false){   
			return null;   
	    }   
		
	    MessageDigest digest = null;   
        FileInputStream in=null;   
        byte buffer[] = new byte[1024];   
        int len;   
        try {   
            digest = MessageDigest.getInstance("MD5");   
            in = new FileInputStream(file);   
            while ((len = in.read(buffer, 0, 1024)) > 0) {   
                digest.update(buffer, 0, len);   
            }   
            in.close();   
        } catch (Exception e) {   
            e.printStackTrace();  
            return null;   
       }   
          
        return new BigInteger(1, digest.digest()).toString(16);
	}
	
	/**
	 * Only the first entry returned by listFiles is examined. If that entry is a directory, the
	 * regular files inside it are hashed in sorted path order, skipping names that begin with
	 * "EIT". When the folder is empty or its first entry is not a directory, the result is the
	 * digest of no data at all.
	 */
	public static String getFolderMD5(File file){
		
		if(file.isDirectory() == false){   
			return null;   
	    }   
		MessageDigest digest = null;   
        FileInputStream in;   
        byte buffer[] = new byte[1024];   
        int len;   
        try {   
            digest = MessageDigest.getInstance("MD5");   
            File[] tsFolderlist = file.listFiles();
            if(tsFolderlist.length >0){
            	File tsTemp = tsFolderlist[0];
            	if(tsTemp.isDirectory()){
            		File[] tsFilelist = tsTemp.listFiles();
            		// Sorting makes the digest independent of the order listFiles returns, as long
            		// as the same files are present.
            		Arrays.sort(tsFilelist);
            		for(int i= 0 ;i<tsFilelist.length ;i++){
            			File fileTemp = tsFilelist[i];
            			if(fileTemp.isFile() && !fileTemp.getName().startsWith("EIT")){
            				in = new FileInputStream(fileTemp);   
                			while ((len = in.read(buffer, 0, 1024)) > 0) {   
                				digest.update(buffer, 0, len);   
                			}   
                			in.close();   
            			}
            		}
            	}
            }
        } catch (Exception e) {   
            e.printStackTrace();
            return null;   
        }
        return new BigInteger(1, digest.digest()).toString(16);
	}
}
