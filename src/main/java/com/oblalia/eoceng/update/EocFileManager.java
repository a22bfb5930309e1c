/*
 * Builds and compares file inventories for an update process. makeLocalFList walks a directory
 * tree and writes one line per file: the name, the path from "/www", the byte size and a
 * yyyyMMddHHmmss timestamp, separated by spaces. setLocalFileList and setServerFileList read the
 * local and server list files in that four-field form into maps keyed by path. makeUpdateFileList
 * compares the two maps and fills mUpdateFileList, which FileDownloadTask reads when it downloads
 * files. One shared instance holds all three collections, so both set methods must run before
 * makeUpdateFileList gives a meaningful result.
 */
package com.oblalia.eoceng.update;

import android.util.Log;

import com.oblalia.eoceng.data.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class EocFileManager implements Serializable
{
	private static final long serialVersionUID = -1653866666870220710L;
	
	private static EocFileManager _instance = new EocFileManager();
	
	/**
	 * Holds server entries that are missing locally or differ in size; it is rebuilt by each
	 * makeUpdateFileList call and read by FileDownloadTask.updateFiles.
	 */
	public ArrayList<EocFileInfo> mUpdateFileList = new ArrayList<EocFileInfo>();
	
	/**
	 * Both maps are keyed by the relative file path, so a local and a server entry match only when
	 * their path strings are identical.
	 */
	public Map<String, EocFileInfo> mLocalFileMap = new HashMap<String, EocFileInfo>();
	public Map<String, EocFileInfo> mServerFileMap = new HashMap<String, EocFileInfo>();
	
	private EocFileManager()
	{
	}
	
	/**
	 * Writes to fs without closing it, so the caller owns the stream. Subdirectories are handled
	 * by recursion on the same stream, and their return values are ignored, so the result only
	 * reports whether strPath itself could be listed.
	 */
	public boolean makeLocalFList(String strPath, FileOutputStream fs)
	{	
		File file = new File(strPath);
		File[] files = file.listFiles();
		
		if( files != null )
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
					makeLocalFList(files[i].getPath(), fs);
				else
				{
					try
					{
						String strFilePath = files[i].getPath();
						
						// The stored path starts at the first "/www" in the full path. For
						// example, a 120-byte file at <root>/www/js/a.js gives the line "a.js
						// /www/js/a.js 120 <timestamp>". If "/www" is absent, indexOf gives -1,
						// substring throws, and the empty catch leaves that file out without
						// logging.
						int index = strFilePath.indexOf("/www");
						strFilePath = strFilePath.substring(index);
						
						String strFileName = strFilePath.substring(strFilePath.lastIndexOf("/") + 1);
						String strFileSize = String.valueOf(files[i].length());
						Calendar cal = Calendar.getInstance();
				        cal.setTimeInMillis(files[i].lastModified());
				        
				        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				        String strFileLastModified = sdf.format(cal.getTime()) + "\n";
				        
				        // A file name containing a space yields more than four tokens when this
				        // line is read back, so both readers reject that line.
				        String strFileInfo = strFileName + " " + strFilePath + " " + strFileSize + " " + strFileLastModified;
				        fs.write(strFileInfo.getBytes());	        
					}
					catch(Exception e)
					{
						
					}
				}
			}
			return true;
		}
		return false;
	}
	
	public int setServerFileList()
	{
		Log.e("file manager", "setServerFileList");
		
		try
		{
			// The map is cleared first, so a missing list file yields 0 rather than stale entries:
			// the FileNotFoundException lands in the catch and the cleared size is returned.
			mServerFileMap.clear();
			File file = new File(Constants.getDataPath(), Constants.NAME_S_FILELIST);
			
			FileInputStream fs = new FileInputStream(file);
			
			if( fs != null )
			{
				InputStreamReader isr = new InputStreamReader(fs);
	             BufferedReader br = new BufferedReader(isr);
	  
	             StringBuffer buf = new StringBuffer();
	             String strLine;
	             
	             while((strLine = br.readLine()) != null)
	             {
	            	 buf.append(strLine + "\n");
	            	 EocFileInfo fileInfo = new EocFileInfo();
	            	 
	            	 String[] astrFileTok = strLine.split(" ");
	            	 // Any malformed line stops the parse and returns -1, leaving the map holding
	            	 // only the lines read before it.
	            	 if( 4 != astrFileTok.length )
	            	 {	
	            		 Log.e("file download manager","server readError : " + astrFileTok.length);
	            		 Log.e("file download manager","server readError : " + strLine);
	            		 fs.close();
	            		 return -1;
	            	 }
	            	 
	            	 fileInfo.setFileName(astrFileTok[0]);
	            	 
	            	 // Backslash separators from the server are converted, so "\www\js\a.js"
	            	 // becomes "/www/js/a.js" where the separator is '/', letting the key match
	            	 // the local path.
	            	 String modifiedFilePath = astrFileTok[1].replaceAll("\\\\", File.separator);
	            	 fileInfo.setFilePath(modifiedFilePath);
	            	 
	            	 fileInfo.setFileSize(astrFileTok[2]);	
	            	 fileInfo.setFileLastModified(astrFileTok[3]);
	            	 
	            	 mServerFileMap.put(modifiedFilePath, fileInfo);
	             };
	            
	             fs.close();
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		return mServerFileMap.size();
	}
	
	public int setLocalFileList()
	{
		Log.e("file manager", "setLocalFileList");
		
		try
		{
			mLocalFileMap.clear();
			File file = new File(Constants.getDataPath(), Constants.NAME_L_FILELIST);
			
			FileInputStream fs = new FileInputStream(file);
			
			if( fs != null )
			{
				InputStreamReader isr = new InputStreamReader(fs);
	             BufferedReader br = new BufferedReader(isr);
	  
	             StringBuffer buf = new StringBuffer();
	             String strLine;
	             
	             while((strLine = br.readLine()) != null)
	             {
	            	 buf.append(strLine + "\n");
	            	 EocFileInfo fileInfo = new EocFileInfo();
	            	 
	            	 String[] astrFileTok = strLine.split(" ");
	            	 
	            	 // Unlike the server list, a malformed local line is only logged and skipped,
	            	 // and parsing continues.
	            	 if( 4 == astrFileTok.length )
	            	 {
	            		 fileInfo.setFileName(astrFileTok[0]);
		            	 fileInfo.setFilePath(astrFileTok[1]);
		            	 fileInfo.setFileSize(astrFileTok[2]);	
		            	 fileInfo.setFileLastModified(astrFileTok[3]);
		            	 
		            	 mLocalFileMap.put(astrFileTok[1], fileInfo);
	            	 }
	            	 else
	            	 {
	            		 Log.e("eoc_log","local readError : " + astrFileTok.length);
	            		 Log.e("eoc_log","local readError : " + strLine);
	            	 }	            	 		            	 
	             };
	            
	             fs.close();
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		return mLocalFileMap.size();
	}
	
	public int makeUpdateFileList()
	{
		Log.e("file manager", "makeUpdateFileList");
		
		mUpdateFileList.clear();
		
		Iterator<String> iter = mServerFileMap.keySet().iterator();
		while( iter.hasNext() )
		{
			boolean bNeedUpdate = false;
			
            String strKey = iter.next();
            // A server file with no local entry is always queued.
            if( mLocalFileMap.get(strKey) == null )
            	mUpdateFileList.add(mServerFileMap.get(strKey));
            else
            {
            	bNeedUpdate = false;
            	
            	EocFileInfo sfi = mServerFileMap.get(strKey);
            	EocFileInfo lfi = mLocalFileMap.get(strKey);
            	
            	// Only the size strings are compared, not the modification time, so a changed file
            	// of identical size is not queued. Files that exist only locally are never looked
            	// at.
            	if(!lfi.getFileSize().equals(sfi.getFileSize()))
            		bNeedUpdate = true;
                
            	if( bNeedUpdate )
            		mUpdateFileList.add(sfi);
            	
            }
		}	
		return mUpdateFileList.size();
	}
	
	public static EocFileManager getInstance()
	{
		if( _instance == null )
			_instance = new EocFileManager();
		
		return _instance;
	}
}
