package com.oblalia.eoceng.update;

/**
 * One line of a file list: name, path under the EOC root, size and last-modified time
 * (yyyyMMddHHmmss), all kept as the text read from the list.
 */
public class EocFileInfo
{
	private String mFileName = "";
	private String mFilePath = "";
	private String mFileSize = "";
	private String mFileLastModified = "";

	public String getFileName() { return mFileName; }
	public void setFileName(String fileName) { mFileName = fileName; }

	public String getFilePath() { return mFilePath; }
	public void setFilePath(String filePath) { mFilePath = filePath; }

	public String getFileSize() { return mFileSize; }
	public void setFileSize(String fileSize) { mFileSize = fileSize; }

	public String getFileLastModified() { return mFileLastModified; }
	public void setFileLastModified(String fileLastModified) { mFileLastModified = fileLastModified; }
}
