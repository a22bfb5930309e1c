/*
 * Runs one update step off the UI thread, chosen by the single string passed to execute, and
 * reports the outcome to a Handler as a message. TYPE_CHECK_LOCAL_FILE writes the local file list
 * through EocFileManager and, on success, asks for the server list download next.
 * TYPE_DOWNLOAD_FILELIST fetches a JSON version file, stores its fields in Constants globals, then
 * fetches the server file list. TYPE_DOWNLOAD_UPDATEFILE downloads every entry of EocFileManager's
 * mUpdateFileList under the root path and sends percentage progress. Each network step retries up
 * to Constants.MAX_RECONNECT_TIME attempts with one-second pauses.
 */
package com.oblalia.eoceng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oblalia.eoceng.data.Constants;
import com.oblalia.eoceng.data.EocServerDefine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadTask extends AsyncTask<String, Integer, String>
{
	private Context mContext = null;
	private Handler mHandler = null;

	/**
	 * Set from params[0] in doInBackground and read again in onPostExecute to pick which message
	 * to send.
	 */
	private String	msType = "";
	
	public FileDownloadTask(Context context, Handler handler)
	{
		this.mHandler	=	handler;
		this.mContext	=	context;
		
		EocFileManager.getInstance();
	}
	
	@Override
    protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
		
		// The progress value arrives in arg1 as a percentage from 0 to 100.
		Message msg = new Message();
		msg.what = Constants.MSG_FILE_UPDATE_PROGRESS;
		msg.arg1 = progress[0];
		mHandler.sendMessage(msg);
    }
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params)
	{	
		boolean bRet = false;
		// params must hold at least one element. A type matching none of the three constants
		// returns "failed", and onPostExecute then sends no message at all.
		this.msType = params[0];
		
		if( msType.equals(Constants.TYPE_DOWNLOAD_FILELIST) )
		{
			// The stages short-circuit: a failed version download or parse skips the file-list
			// download.
			bRet = downloadVList();
			if( bRet )
			{
				bRet = parseVList();
				if( bRet )
				{
					bRet = downloadFList();
				}
			}
		}
		else if( msType.equals(Constants.TYPE_DOWNLOAD_UPDATEFILE) )
		{
			bRet = updateFiles();
		}
		else if( msType.equals(Constants.TYPE_CHECK_LOCAL_FILE) )
		{
			bRet = checkLocalFList();
		}
		
		return bRet?"success":"failed";
	}
	
	@Override
    protected void onPostExecute(String result)
	{
        super.onPostExecute(result);
        
        // The same MSG_FILE_UPDATE_FAILED message is sent on failure in all three modes, so the
        // receiver learns only that the step failed.
        if( msType.equals(Constants.TYPE_DOWNLOAD_FILELIST) )
        {
        	if( result.equals("success") )
        	{
        		Message msg = new Message();
				msg.what = Constants.MSG_DOWNLOAD_SERVER_FILELIST_SUCCESS;
				mHandler.sendMessage(msg);	
        	}
        	else
        	{
				Message msg = new Message();
				msg.what = Constants.MSG_FILE_UPDATE_FAILED;
				mHandler.sendMessage(msg);
        	}
        }
        else if( msType.equals(Constants.TYPE_DOWNLOAD_UPDATEFILE) )
        {
        	if( result.equals("success") )
        	{
        		Message msg = new Message();
				msg.what = Constants.MSG_FILE_UPDATE_SUCCESS;
				mHandler.sendMessage(msg);	
        	}
        	else
        	{
        		Message msg = new Message();
				msg.what = Constants.MSG_FILE_UPDATE_FAILED;
				mHandler.sendMessage(msg);
        	}
        }
        else if( msType.equals(Constants.TYPE_CHECK_LOCAL_FILE) )
        {
        	if( result.equals("success") )
        	{
        		Message msg = new Message();
				// A successful local scan triggers the next step, the server file list download,
				// rather than reporting completion.
				msg.what = Constants.MSG_DOWNLOAD_SERVER_FILELIST_START;
				mHandler.sendMessage(msg);	
        	}
        	else
        	{
        		Message msg = new Message();
				msg.what = Constants.MSG_FILE_UPDATE_FAILED;
				mHandler.sendMessage(msg);
        	}
        }
	}
	
	private boolean checkLocalFList()
	{
		try
		{
			File file = new File(Constants.getDataPath() + File.separator + Constants.NAME_L_FILELIST);
			// Opened with append set to false, so each scan replaces the previous local list.
			FileOutputStream fs = new FileOutputStream(file, false);
			
			try
			{
				// The return inside the try still runs the finally block, so the stream is closed
				// on every path once it has been opened.
				if( EocFileManager.getInstance().makeLocalFList(Constants.getEocRootPath(), fs) )
					return true;
			}
			catch(Exception e)
			{
				Log.e("file download task", "error CheckLocalFList1");
			}
			finally
			{
				if( fs != null )
				{
					fs.close();
					fs = null;
				}
			}
			
		}
		catch(Exception e)
		{
			Log.e("file download task", "error CheckLocalFList2");
		}
		return false;
	}
	
	private boolean checkNetwork()
	{
		try
		{
			// Counts as connected when Wi-Fi is enabled and reports an SSID, or when the mobile
			// network is connected or connecting.
			WifiManager wManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wManager.getConnectionInfo();
			ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean is3G = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			
			if ((wManager.isWifiEnabled() && (wInfo.getSSID() != null)) || is3G)
				return true;
			else
				return false;	
		}
		catch(Exception e)
		{
			Log.d("wtf", "exception while testing wifi connection. : " + e.getMessage());
		}
		
		// Any exception while querying the system services is treated as connected, so the
		// download is attempted anyway.
		return true;
	}
	
	private boolean downloadVList()
	{
		int count = 0;
		
		while(true)
		{
			count++;
			// A failed network check also uses up an attempt, so with no connection the method
			// gives up after MAX_RECONNECT_TIME one-second waits.
			if(count > Constants.MAX_RECONNECT_TIME)
				return false;
			
			if(!checkNetwork())
			{
				Constants.DelayTime(1000);
				continue;
			}
			
			try
			{
				String strUrl = Constants.g_strEocVerUrl;
				
				File file = new File(Constants.getDataPath(), "eoc_ver.txt");
				FileOutputStream fileOutput = new FileOutputStream(file);
				
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(strUrl);
				HttpResponse responseGet = client.execute(get);	
				HttpEntity resEntityGet = responseGet.getEntity();
				
				// A response with no body retries at once, without the one-second pause the
				// exception path takes.
				if (resEntityGet == null)
				{
					fileOutput.close();
					continue;	
				}
				
				resEntityGet.writeTo(fileOutput);
				fileOutput.close();
			}
			catch(Exception e)
			{
				Log.e("eoc_log", "e : " + e.getMessage());
				e.printStackTrace();
				
				Constants.DelayTime(1000);
				continue;
			}
			
			// 다 됐어 함 나가.
			break;
		}
		
		return true;
	}
	
	private boolean parseVList()
	{
		//////////////////////////////////////////////////////
		////////				RAW					  /////////   
		//////////////////////////////////////////////////////	
		
		File	file = new File(Constants.getDataPath(), "eoc_ver.txt");
		FileInputStream fs;	
		
		try
		{
	        fs = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		
		InputStreamReader isr = new InputStreamReader(fs);
		BufferedReader br = new BufferedReader(isr);
        
        String jsonStr;
        
        try
        {
			char[] cbuf = new char[fs.available()];
			br.read(cbuf, 0, fs.available());
			jsonStr = String.valueOf(cbuf);
			
			fs.close();
			isr.close();
			br.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
        
        //////////////////////////////////////////////////////
		////////			 JSON object			  /////////   
        //////////////////////////////////////////////////////
		
		try
		{
			// The version file must nest country, OS type and server type objects. Any missing key
			// or field makes getJSONObject or getString throw, and the method returns false.
			JSONObject		rootObj	= new JSONObject( jsonStr );
			JSONObject		countryObj = rootObj.getJSONObject( Constants.COUNTRY_CODE );
			JSONObject		osTypeObj = countryObj.getJSONObject( Constants.OS_TYPE );
			JSONObject		serverTypeObj = osTypeObj.getJSONObject( Constants.SERVER_TYPE );
			
			Constants.g_strAppVer	= serverTypeObj.getString("APP_VER");
			Constants.g_strWebVer	= serverTypeObj.getString("WEB_VER");
			Constants.g_strSerVer	= serverTypeObj.getString("SER_VER");
			Constants.g_strPatchUrl = serverTypeObj.getString( "PATCH_URL" );
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return false;
		}
	
		// LOG
		Log.d("wtf", "------------------------------------------");
		Log.d("wtf", "COUNTRY_CODE : AU");
		Log.d("wtf", "OS_TYPE      : AOS");
		Log.d("wtf", "SERVER_TYPE  : REAL");
		Log.d("wtf", "------------------------------------------");
		Log.d("wtf", "------------------------------------------");
		Log.d("wtf", "APP_VER   : " + Constants.g_strAppVer);
		Log.d("wtf", "WEB_VER   : " + Constants.g_strWebVer);
		Log.d("wtf", "SER_VER   : " + Constants.g_strSerVer);
		Log.d("wtf", "PATCH_URL : " + Constants.g_strPatchUrl);
		Log.d("wtf", "------------------------------------------");
		
		try
		{
			// Both the server version and the built-in app version are parsed only to check that
			// they are numeric. The values are discarded, and a non-numeric string fails the step.
			Float.parseFloat(Constants.g_strAppVer);
			Float.parseFloat(Constants.strAppVersion);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	private boolean downloadFList()
	{
		int count = 0;
		
		while(true)
		{
			count++;
			// Unlike downloadVList, this loop breaks out and returns false after the limit, and it
			// pauses one second after every failed attempt, including a missing body.
			if(count > Constants.MAX_RECONNECT_TIME)
				break;
			
			if(!checkNetwork())
			{
				Constants.DelayTime(1000);
				continue;
			}
			
			try
			{
				String fileServerUrl = EocServerDefine.getUpdateServerUrl(Constants.SERVER_TYPE);
				
				// The list is saved under the data path with the same name that
				// EocFileManager.setServerFileList opens.
				String strUrl = fileServerUrl + File.separator + Constants.NAME_S_FILELIST;
				
				File file = new File(Constants.getDataPath(), Constants.NAME_S_FILELIST);
				FileOutputStream fileOutput = new FileOutputStream(file);
				
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(strUrl);
				HttpResponse responseGet = client.execute(get);	
				HttpEntity resEntityGet = responseGet.getEntity();
				
				if (resEntityGet != null)
				{
					resEntityGet.writeTo(fileOutput);
					fileOutput.close();
					return true;
				}
				fileOutput.close();
			}
			catch(Exception e)
			{
				Log.e("eoc_log", "e : " + e.getMessage());
				e.printStackTrace();
			}	
			
			Log.d("wtf", "파일리스트 다운 재시도 : " + count + " / " + Constants.MAX_RECONNECT_TIME);
			
			Constants.DelayTime(1000);
		}
		
		return false;
	}
	
	private static boolean isInsideRoot(File file) throws IOException
	{
		// Both paths are made canonical, so ".." segments and symbolic links are resolved before
		// comparing. The separator is appended so that a root of "/a/b" does not accept "/a/bc/x";
		// the root path itself also fails the check.
		String root = new File(Constants.getEocRootPath()).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		return target.startsWith(prefix);
	}
	
	private boolean updateFiles()
	{
		int count = 0;
		// updateIndex marks the first file not yet written, so a retry resumes there instead of
		// starting the list over.
		int updateIndex = 0;
		
		retry:
		while(true)
		{
			count++;
			if(count > Constants.MAX_RECONNECT_TIME)
				break;
			
			if(!checkNetwork())
			{
				Log.d("wtf", "updateFiles 재시도 카운트 : " + count + " / " + Constants.MAX_RECONNECT_TIME);
				
				Constants.DelayTime(1000);
				continue;
			}
			
			try
			{
				// The denominator for progress is the list size at the start of this pass.
				int updateFileCount = EocFileManager.getInstance().mUpdateFileList.size();
				
				String fileServerUrl = EocServerDefine.getUpdateServerUrl(Constants.SERVER_TYPE);
				
				for(int i = updateIndex; i < EocFileManager.getInstance().mUpdateFileList.size(); i++)
				{
					EocFileInfo updateFile = EocFileManager.getInstance().mUpdateFileList.get(i);
					
					File file = new File(Constants.getEocRootPath() + updateFile.getFilePath());
					// A path that resolves outside the root is logged and skipped. It publishes no
					// progress and does not advance updateIndex, so a later retry pass checks it
					// again.
					if (!isInsideRoot(file))
					{
						Log.e("file update task", "skip path : " + updateFile.getFilePath());
						continue;
					}
					
					String strUrl = fileServerUrl + File.separator + updateFile.getFilePath();
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(strUrl);
					HttpResponse responseGet = client.execute(get);	
					HttpEntity resEntityGet = responseGet.getEntity();
					
					if (resEntityGet != null && responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{									
						// When the path has a separator after its first character, everything
						// before the last separator is created as directories, so the
						// FileOutputStream below can open the file.
						int lastIndex = updateFile.getFilePath().lastIndexOf(File.separator);
						
						File dfile;
						if (lastIndex > 0)
						{
							dfile = new File(Constants.getEocRootPath() + updateFile.getFilePath().substring(0, lastIndex));	
						}
						else
						{
							dfile = new File(Constants.getEocRootPath() + updateFile.getFilePath());		
						}
						
						if (!dfile.exists())
						{
							dfile.mkdirs();
						}
						
						FileOutputStream fileOutput = new FileOutputStream(file);
						resEntityGet.writeTo(fileOutput);
						fileOutput.close();
						
						// For example, with 4 files, finishing index 0 publishes 25 and finishing
						// index 3 publishes 100.
						int nProcess = (int)(((float)(i + 1) / updateFileCount) * 100);
						publishProgress(nProcess);	
						
						// Resetting count gives each file its own full retry budget, so only
						// consecutive failures exhaust it.
						count = 0;
						updateIndex = i + 1;
					}
					else
					{
						Log.d("wtf", "updateFiles 재시도 카운트 : " + count + " / " + Constants.MAX_RECONNECT_TIME);
						
						Constants.DelayTime(1000);
						// A missing body or a status other than 200 restarts the outer loop, which
						// resumes at updateIndex after a pause.
						continue retry;
					}
				}
				
				// 다 됐어 함 나가.
				return true;
			}
			catch(Exception e)
			{
				// An exception from the request or the file write also retries from updateIndex
				// and counts toward the limit.
				Log.e("file update task", "error : " + e.getMessage());
				e.printStackTrace();
				
				Log.d("wtf", "updateFiles 재시도 카운트 : " + count + " / " + Constants.MAX_RECONNECT_TIME);
				
				Constants.DelayTime(1000);
				continue;
			}	
		}
		
		return false;
	}
}
